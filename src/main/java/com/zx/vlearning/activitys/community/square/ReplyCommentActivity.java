/*
 * Lets the user write a reply to a comment and post it. onCreate reads the reply target from
 * Intent extras: entityId, entityType, parentId and level. The text box can receive face images
 * picked in FaceView and "@name " mentions chosen in AttentionUserView through onSelect. Tapping
 * send trims the text, rejects it if empty, stores it in content, and then send() posts it with
 * the study circle id taken from the application. On success the screen sets result 10 and closes;
 * on failure it stays open.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.model.AttentionUserModel;

import java.util.List;

/**
 * 功能：回复评论
 */
public class ReplyCommentActivity extends BaseActivity implements
		View.OnClickListener, AttentionUserView.Lisenter {

	private static final String TAG = "ReplyCommentActivity";

	private ImageButton ibtnBack = null;

	private TextView tvTitle = null;

	private Button btnRight = null;

	private EditText etContent = null;

	private LinearLayout llBottom = null;

	private ImageButton ibtnFace = null;

	private ImageButton ibtnAt = null;

	private FaceView faceView = null;

	private CustomApplication application = null;
	
	private InputMethodManager imm = null;
	
	/**
	 * These defaults survive only when there is no Intent. getStringExtra returns null for a
	 * missing key, so absent string extras become null, while entityType falls back to 1.
	 */
	private String entityId = "";	// 实体ID,缺省值为空
	private int entityType = 1;		// 实体类型,缺省值为 1
	private String parentId = "";
	private String level = "";
	/**
	 * onClick fills this just before calling send(), and send() reads it, so send must not run
	 * before it is set.
	 */
	private String content;// 评论内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		application = (CustomApplication) getApplication();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			entityId = intent.getStringExtra("entityId");
			entityType = intent.getIntExtra("entityType", 1);
			parentId = intent.getStringExtra("parentId");
			level = intent.getStringExtra("level");
		}
		initViews();
		initEvents();
	}

	/** 初始化控件 */
	private void initViews() {
		// 初始化标题栏
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("回复评论");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("| 发送");

		etContent = (EditText) findViewById(R.id.et_reply_coment_content);
		llBottom = (LinearLayout)findViewById(R.id.ll_bottom);
		ibtnFace = (ImageButton) findViewById(R.id.ibtn_face);
		ibtnAt = (ImageButton) findViewById(R.id.ibtn_at);
		faceView = (FaceView) findViewById(R.id.face_view);
	}

	/** 初始化事件 */
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		ibtnFace.setOnClickListener(this);
		ibtnAt.setOnClickListener(this);
		etContent.setOnClickListener(this);
		// Any focus change hides the face panel; the bottom toolbar shows only while the text box
		// has focus.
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
				// The face is inserted at the cursor when the cursor lies inside the text;
				// otherwise it is appended. For example, with text of length 5, a cursor at 2
				// inserts at position 2, while a cursor at 5 (the end) or at -1 appends.
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				if (index >= 0 && index < editable.length()) {
					editable.insert(index, FaceView.formatImage("[" + faceName+ "]", ReplyCommentActivity.this));
				} else {
					editable.append(FaceView.formatImage("[" + faceName + "]",ReplyCommentActivity.this));
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			// The soft keyboard is toggled with HIDE_NOT_ALWAYS before the screen closes.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		} else if (v == btnRight) {
			// The text is trimmed first, so input made only of whitespace counts as empty and is
			// rejected with a toast.
			content = etContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			send();
		} else if (v == ibtnFace) {
			// The keyboard is hidden first, and the face panel is then shown in its place.
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			faceView.setVisibility(View.VISIBLE);
		} else if (v == ibtnAt) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			// AttentionUserView lets the user pick people to mention; the choices come back
			// through onSelect.
			AttentionUserView attentionUserView = new AttentionUserView(this, false);
			attentionUserView.setLisenter(this);
			attentionUserView.show();
		} else if (v == etContent) {
			// Tapping the text box hides the face panel only when the window's soft input mode is
			// SOFT_INPUT_STATE_UNSPECIFIED.
			if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				faceView.setVisibility(View.GONE);
			}
		}
	}

	private void send() {
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.campus-app.example/common/commonService.jws?comment");
		// The study circle id is read from the application at send time, alongside the target
		// fields taken from the Intent.
		param.setParam("studyCircle", application.getCircleListModel().getId());
		param.setParam("entityId", entityId);
		param.setParam("entityType", String.valueOf(entityType));
		param.setParam("content", content);
		param.setParam("parentId", parentId);
		param.setParam("level", level);
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "回复成功",
						Toast.LENGTH_SHORT).show();
				// Result code 10 is set before finishing so that the caller receives it.
				setResult(10);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// On failure the screen stays open with the text intact, so the user can tap send
				// again.
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在发送");
		task.execute();
	}

	@Override
	public void onSelect(AttentionUserView attentionUserView,
			List<AttentionUserModel> datas) {
		// Each selected user adds "@name " at the end of the text, wherever the cursor is. Picking
		// users A and B adds "@A @B ".
		for (AttentionUserModel model : datas) {
			etContent.append("@" + model.getName() + " ");
		}
	}
}
