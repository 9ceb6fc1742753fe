/*
 * Composes a share post for a study circle and sends it. onCreate reads the shared item's target
 * id and type, circle id, image URL, name and content from the launching Intent. initViews then
 * shows that item as a preview, and initEvents wires the buttons and the face picker. The user
 * types a comment and may insert face emoticons through FaceView or @-mentions through
 * AttentionUserView; each chosen user is appended to the text and recorded in atMap. The right
 * title button runs share(), which posts the trimmed text, the target and the comma-joined
 * mentioned user ids, then closes on success or shows the error on failure.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.model.AttentionUserModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 分享到小组
 */
public class ShareToCircleActivity extends BaseActivity implements View.OnClickListener, AttentionUserView.Lisenter{
	private static final String TAG = "ShareToCircleActivity";
	
	// 控件ID
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private EditText etContent = null;
	private ImageView imgIcon = null;
	private TextView  tvName = null;
	private TextView  tvContent = null;
	private LinearLayout llBottom = null;
	private ImageButton ibtnAt = null;
	private ImageButton ibtnFace = null;
	private FaceView faceView = null;
	private AttentionUserView attentionUserView = null;
	/**
	 * Maps each mentioned user's id to name; onSelect fills it and share reads its keys, so a user
	 * picked twice is sent only once because map keys are unique.
	 */
	private HashMap<String, String> atMap = null;
	private InputMethodManager imm = null;
	private BitmapManage bitmapManage = null;
	
	/**
	 * 网站访问数据
	 */
	// 圈子ID
	private String studyCirleId = "";
	// 目标ID
	private String targetId;
	// 目标类型
	private String targetType;
	// 图片URL
	private String imgUrl;
	// 用户姓名
	private String userName;
	// 内容
	private String content = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_to_circle);

		// Used by onClick to hide the keyboard before the mention picker or face panel is shown.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bitmapManage = BitmapManage.getInstance(this);
		atMap = new HashMap<String, String>();
		
		// Extras are read before initViews because initViews fills the preview from imgUrl,
		// userName and content.
		Intent intent = getIntent();
		if (intent != null) {
			studyCirleId = intent.getStringExtra("studyCirleId");
			targetId = intent.getStringExtra("targetId");
			targetType = intent.getStringExtra("targetType");
			imgUrl = intent.getStringExtra("imgUrl");
			userName = intent.getStringExtra("userName");
			content = intent.getStringExtra("content");
		}
		
		initViews();
		// initEvents must follow initViews, since it attaches listeners to the views initViews
		// looks up.
		initEvents();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("分享");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("| 发布");
		etContent = (EditText) findViewById(R.id.et_share_to_circle);
		imgIcon = (ImageView) findViewById(R.id.iv_share_to_circle_icon);
		tvName = (TextView) findViewById(R.id.tv_share_to_circle_name);
		tvContent = (TextView) findViewById(R.id.tv_share_to_circle_content);
		
		bitmapManage.get(imgUrl, imgIcon);
		tvName.setText(userName);
		if (!StringUtil.isEmpty(content)) {
			// Content may contain bracketed face codes, so it goes through the same formatter used
			// when a face is inserted into the editor.
			tvContent.setText(FaceView.formatImage(content, this));
		} else {
			tvContent.setText("");
		}
		
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ibtnAt = (ImageButton) findViewById(R.id.ibtn_at);
		ibtnFace = (ImageButton) findViewById(R.id.ibtn_face);
		faceView = (FaceView) findViewById(R.id.face_view);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		ibtnAt.setOnClickListener(this);
		ibtnFace.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		// The bottom bar with the @ and face buttons is visible only while the editor has focus,
		// and the face panel is hidden on every focus change in either direction.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceView.setVisibility(View.GONE);
				if (hasFocus) {
					llBottom.setVisibility(View.VISIBLE);
				} else {
					llBottom.setVisibility(View.GONE);
				}
			}
		});
		
		faceView.setSelectLisenter(new FaceView.SelectLisenter() {
			
			@Override
			public void onSelect(FaceView faceView, String faceName) {
				// getSelectionEnd is the caret, or -1 with no selection; -1 or a caret at or past
				// the end appends, otherwise the face is inserted at the caret, e.g. text "ab"
				// with caret 1 puts it between a and b.
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				
				if (index < 0 || index >= editable.length()) {
					editable.append(FaceView.formatImage("[" + faceName + "]", ShareToCircleActivity.this));
				} else {
					editable.insert(index, FaceView.formatImage("[" + faceName + "]", ShareToCircleActivity.this));
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		} else if (v == ibtnAt) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			faceView.setVisibility(View.GONE);
			// The picker is built once, on first use, and reused; this activity is its listener,
			// so choices come back through onSelect below.
			if (attentionUserView == null) {
				attentionUserView = new AttentionUserView(this, false);
				attentionUserView.setLisenter(this);
			}
			attentionUserView.show();
		} else if (v == ibtnFace) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			faceView.setVisibility(View.VISIBLE);
		} else if (v == btnRight) {
			// 分享到小组
			share();
		}
	}
	
	@Override
	public void onSelect(AttentionUserView attentionUserView,
			List<AttentionUserModel> datas) {
		// Each chosen user is appended as "@name " at the end of the text, whatever the caret
		// position.
		for (AttentionUserModel model : datas) {
			etContent.append("@" + model.getName() + " ");
			atMap.put(model.getId(), model.getName());
		}
	}
	
	/**
	 * 分享到小组
	 */
	private void share() {
		
		// A comma is added only once the buffer is non-empty, so ids a and b give "a,b" and an
		// empty map gives ""; order follows HashMap iteration, not the order of selection.
		Iterator<String> iterator = atMap.keySet().iterator();
		StringBuffer idSB = new StringBuffer();
		while (iterator.hasNext()) {
			idSB.append(idSB.length() > 0 ? "," : "").append(iterator.next());
		}
		
		// Surrounding whitespace is trimmed before sending.
		String shareContent = etContent.getText().toString().trim();
		// 异步线程
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.service.example/sns/snsService.jws?add");
		param.setParam("studyCircle", studyCirleId);
		param.setParam("content", shareContent);
		param.setParam("imgCount", "");
		param.setParam("imgFile", "");
		param.setParam("original", "false");
		param.setParam("targetId", targetId);
		param.setParam("targetType", targetType);
		param.setParam("userIds", idSB.toString());
		
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				// On success the toast uses the application context, since this activity is
				// finished right after.
				Toast.makeText(getApplicationContext(), "分享成功...", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// On failure the screen stays open with the typed text, so the user can press
				// publish again.
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		task.setNeedShowDialog(true);
		task.execute();
	}

}
