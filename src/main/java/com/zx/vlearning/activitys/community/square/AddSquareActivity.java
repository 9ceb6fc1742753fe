/*
 * Composes and posts an entry to the current study circle: text with inline emoticons, @-mentions
 * of followed users, and up to nine photos from the album or camera. The photos live in the static
 * list Properties.photoInfos, which GridAdapter displays and which both SelectPhotoActivity and
 * the camera result feed. This activity clears that list when it leaves, either by going back or
 * after a successful post. submitData scales and rotates each photo, attaches it as a bitmap
 * parameter, and sends everything in one POST together with the comma-joined mention ids from
 * atMap.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.CustomGridView;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;
import com.zx.vlearning.components.photoAlbum.adapter.GridAdapter;
import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;
import com.zx.vlearning.components.photoAlbum.util.BitmapUtil;
import com.zx.vlearning.model.AttentionUserModel;
import com.zx.vlearning.utils.Bimp;
import com.zx.vlearning.utils.Properties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddSquareActivity extends BaseActivity implements View.OnClickListener, AttentionUserView.Lisenter {

	private static final String TAG = "AddSquareActivity";
	private static final int TAKE_PICTURE = 1;
	
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private EditText etContent = null;
	private CustomGridView gridView = null;
	private GridAdapter adapter = null;
	private LinearLayout llBottom = null;
	private ImageButton ibtnPhoto = null;
	private ImageButton ibtnCamera = null;
	private ImageButton ibtnAt = null;
	private ImageButton ibtnFace = null;
	private FaceView faceView = null;
	
	private InputMethodManager imm = null;
	private CustomApplication application = null;
	private HashMap<String, String> atMap = null;
	/**
	 * Output file of the pending camera capture. It is saved in onSaveInstanceState and restored
	 * in onCreate because the activity can be recreated while the camera app is in front, and
	 * onActivityResult needs the path.
	 */
	private Uri uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_square);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		application = (CustomApplication) getApplication();
		atMap = new HashMap<String, String>();
		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("uri");
		}
		initViews();
		initEvents();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText(application.getCircleListModel().getName());

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setText("| 发送");

		etContent = (EditText) findViewById(R.id.et_content);

		gridView = (CustomGridView) findViewById(R.id.gv_add_square);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter holds the shared static photo list itself, so photos added elsewhere appear
		// only after notifyDataSetChanged.
		adapter = new GridAdapter(this, Properties.photoInfos);
		gridView.setAdapter(adapter);

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

		ibtnPhoto = (ImageButton) findViewById(R.id.ibtn_photo);
		ibtnCamera = (ImageButton) findViewById(R.id.ibtn_camera);
		ibtnAt = (ImageButton) findViewById(R.id.ibtn_at);
		ibtnFace = (ImageButton) findViewById(R.id.ibtn_face);

		faceView = (FaceView) findViewById(R.id.face_view);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		ibtnPhoto.setOnClickListener(this);
		ibtnCamera.setOnClickListener(this);
		ibtnAt.setOnClickListener(this);
		ibtnFace.setOnClickListener(this);

		etContent.setOnClickListener(this);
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
			public void onSelect(FaceView view, String str) {
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				// No selection (-1) or a cursor at the end appends the image span. Otherwise it is
				// inserted at the cursor: cursor 3 in "hello" places it between "hel" and "lo".
				if (index < 0 || index >= editable.length()) {
					editable.append(FaceView.formatImage("[" + str + "]",
							AddSquareActivity.this));
				} else {
					editable.insert(index, FaceView.formatImage("[" + str
							+ "]", AddSquareActivity.this));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			back();
		} else if (v == btnRight) {
			// Only the trimmed text is checked for emptiness, while submitData sends the untrimmed
			// text.
			String contentStr = etContent.getText().toString().trim();
			if (StringUtil.isEmpty(contentStr)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "发布内容不能为空！");
			} else {
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				submitData();
			}
		} else if (v == ibtnPhoto) {
			// Nine is the photo cap for both the album and camera buttons; the camera result
			// checks it again before adding.
			if (Properties.photoInfos.size() == 9) {
				AlertDialogUtil.showDialog(this, "温馨提示", "最多只能选择9张图片");
			} else {
				Intent photoIntent = new Intent();
				photoIntent.setClass(this, SelectPhotoActivity.class);
				startActivityForResult(photoIntent, 10);
			}
		} else if (v == ibtnCamera) {
			if (Properties.photoInfos.size() == 9) {
				AlertDialogUtil.showDialog(this, "温馨提示", "最多只能选择9张图片");
			} else {
				photo();
			}
		} else if (v == ibtnAt) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			AttentionUserView attentionUserView = new AttentionUserView(this,false);
			attentionUserView.setLisenter(this);
			attentionUserView.show();
		} else if (v == ibtnFace) {
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
			faceView.setVisibility(View.VISIBLE);
		} else if (v == etContent) {
			// Tapping the field hides the emoticon panel only when the window's soft input mode is
			// unspecified.
			if(this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED) { 
				faceView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSelect(AttentionUserView attentionUserView,
			List<AttentionUserModel> datas) {
		for (AttentionUserModel model : datas) {
			etContent.append("@" + model.getName() + " ");
			atMap.put(model.getId(), model.getName());
		}
	}
	
	public void photo(){
		// The file name is the current time in milliseconds inside the app image directory.
		// Request code 1 equals TAKE_PICTURE, so the result lands in that case.
		uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this) + System.currentTimeMillis() + ".png"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 拍照返回的图片
		case TAKE_PICTURE:
			if(Properties.photoInfos.size() < 9 && resultCode == RESULT_OK){
				PhotoInfo cameraPhoto = new PhotoInfo();
				cameraPhoto.setPath_file("file://"+uri.getPath());
				cameraPhoto.setPath_absolute(uri.getPath());
				Properties.photoInfos.add(cameraPhoto);
			}
		// The camera case falls through to here, so both the camera (1) and album (10) requests
		// refresh the grid.
		case 10:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * Clearing the static list keeps photos from a discarded draft out of the next compose screen.
	 */
	private void back() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		Properties.photoInfos.clear();
		finish();
	}

	private void submitData() {
		Set<String> set = atMap.keySet();
		Iterator<String> it = set.iterator();
		StringBuffer idSB = new StringBuffer();
		while (it.hasNext()) {
			// Joins the ids with commas, adding the separator only before non-first entries: ids a
			// and b give "a,b". HashMap iteration decides the order.
			idSB.append(idSB.length() > 0 ? "," : "").append(it.next());
		}

		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.learning-service.example/sns/snsService.jws?add");
		param.setParam("studyCircle", application.getCircleListModel().getId());
		param.setParam("content", etContent.getText().toString());
		// imgCount is the full list size. A photo whose read throws IOException is logged and
		// stops the submit.
		param.setParam("imgCount", String.valueOf(Properties.photoInfos.size()));
		for (int i = 0; i < Properties.photoInfos.size(); i++) {
			Bitmap bitmap;
			try {
				bitmap = Bimp.revitionImageSize(Properties.photoInfos
						.get(i).getPath_absolute());
				bitmap = BitmapUtil.reviewPicRotate(bitmap, Properties.photoInfos
						.get(i).getPath_absolute());
				param.setParam("imgFile" + (i + 1), bitmap);
			} catch (IOException e1) {
				LogUtil.e(TAG, e1.toString());
				AlertDialogUtil.showDialog(this, "温馨提示", "图片读取失败");
				return;
			}
		}

		param.setParam("location", "");
		param.setParam("original", "true");
		param.setParam("userIds", idSB.toString());

		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "发布成功",
						Toast.LENGTH_SHORT).show();
				// Result code 10 tells the caller a post was made. The photo list is cleared
				// before finishing, the same as in back().
				setResult(10);
				Properties.photoInfos.clear();
				finish();
				application.setTabBarStatus(0, true);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
}
