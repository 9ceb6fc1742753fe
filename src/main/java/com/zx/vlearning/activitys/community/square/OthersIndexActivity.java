/*
 * Shows another user's profile page, where the user is named by the "userId" extra, and routes
 * taps to that user's lists, to chat and to labeling. onCreate binds the views and makes this
 * activity the click listener for all of them. It then starts two independent asynchronous GET
 * requests: one fetches the profile, which is kept in otherUserModel and on the application object
 * and drawn by loadDatas; the other fetches per-category counts, which updateNumUI draws. Both
 * results arrive later and in either order. Until the profile arrives, click paths that need its
 * fields return early or fall back to an empty title.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.me.MyFavoriteActivity;
import com.zx.vlearning.activitys.community.model.OtherUserModel;
import com.zx.vlearning.activitys.community.other.HisAsksActivity;
import com.zx.vlearning.activitys.community.other.HisDocActivity;
import com.zx.vlearning.activitys.community.other.HisMClassActivity;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;

public class OthersIndexActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "OthersIndexActivity";

	private ImageButton ibtnBack = null;

	private TextView tvTitle = null;

	private BitmapManage bitmapManage = null;

	/**
	 * Holds the most recently loaded intro text; only loadDatas writes it.
	 */
	private String userIntro = null;

	private CircularImage imgUserHead = null;

	private ImageView imgIsVip = null;

	private TextView tvUserName = null;

	private TextView tvUserInfo = null;

	private ImageButton ibtnNext = null;

	private Button btnAddLabel = null;

	private Button btnChat = null;

	private RelativeLayout rlSquare = null;

	private RelativeLayout rlLiveclass = null;

	private RelativeLayout rlAsk = null;

	private RelativeLayout rlDocument = null;

	private RelativeLayout rlVideo = null;

	private RelativeLayout rlActivity = null;

	private TextView tvSquareCount = null;
	private TextView tvLiveClassCount = null;
	private TextView tvAskCount = null;
	private TextView tvDocumentCount = null;
	private TextView tvVideoCount = null;
	private TextView tvActivityCount = null;

	/**
	 * Id of the user being viewed. It is joined into every request URL and put into every
	 * child-screen Intent, so it must be set before initDetailData and loadNum run.
	 */
	private String userId = "";
	/**
	 * Stays null until the profile request succeeds; onClick and intent() check it before reading
	 * any field.
	 */
	private OtherUserModel otherUserModel = null;
	private CustomApplication application;

	/**
	 * Cuts any text longer than 30 characters to its first 30 plus "...", so a 40-character intro
	 * shows as 33 characters. Returning null tells the framework to keep the input unchanged.
	 */
	private InputFilter mInputFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int dstart, int dend) {
			CharSequence str = null;
			if (source.length() > 30) {
				str = source.subSequence(0, 30) + "...";

			}
			return str;
		};
	};
	/**
	 * Applies the same rule as mInputFilter with a 12-character limit for the name, so a
	 * 15-character name shows as its first 12 characters plus "...".
	 */
	private InputFilter userNameFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int dstart, int dend) {
			CharSequence str = null;
			if (source.length() > 12) {
				str = source.subSequence(0, 12) + "...";
			}
			return str;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_index);
		application = (CustomApplication) getApplication();
		bitmapManage = BitmapManage.getInstance(this);
		userId = getIntent().getExtras().getString("userId");
		// initView must come first: it fills the view fields that initEvent attaches listeners to
		// and that both request callbacks write into.
		initView();
		initEvent();
		// The profile request and the counts request do not depend on each other, so their
		// callbacks may run in either order.
		initDetailData();
		loadNum();
	}

	/** 初始化控件 */
	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("TA的个人中心");

		imgUserHead = (CircularImage) findViewById(R.id.iv_other_index_user_img);

		imgIsVip = (ImageView) findViewById(R.id.img_other_index_user_vip);
		tvUserName = (TextView) findViewById(R.id.tv_other_index_user_name);
		tvUserInfo = (TextView) findViewById(R.id.tv_other_user_user_info);

		ibtnNext = (ImageButton) findViewById(R.id.ibtn_other_index_next);
		btnAddLabel = (Button) findViewById(R.id.btn_other_index_user_add_label);
		btnChat = (Button) findViewById(R.id.btn_other_index_user_chat);

		rlSquare = (RelativeLayout) findViewById(R.id.rl_other_index_user_square);
		rlLiveclass = (RelativeLayout) findViewById(R.id.rl_other_index_user_liveclass);
		rlAsk = (RelativeLayout) findViewById(R.id.rl_other_index_user_ask);
		rlDocument = (RelativeLayout) findViewById(R.id.rl_other_index_user_documents);
		rlVideo = (RelativeLayout) findViewById(R.id.rl_other_index_user_video);
		rlActivity = (RelativeLayout) findViewById(R.id.rl_other_index_user_activity);
		tvSquareCount = (TextView) findViewById(R.id.tv_other_index_user_square_count);
		tvLiveClassCount = (TextView) findViewById(R.id.tv_other_index_user_liveclass_count);
		tvAskCount = (TextView) findViewById(R.id.tv_other_index_user_ask_count);
		tvDocumentCount = (TextView) findViewById(R.id.tv_other_index_user_doc_count);
		tvVideoCount = (TextView) findViewById(R.id.tv_other_index_user_video_count);
		tvActivityCount = (TextView) findViewById(R.id.tv_other_index_user_activity_count);

	}

	/** 初始化详情数据 */
	private void initDetailData() {
		HttpParam params = new HttpParam("GET");
		// The viewed user's id is appended directly to the query string.
		params.setUrl("http://www.campus-app.example/user/userService.jws?get&&id=" + userId);
		ModelTask task = new ModelTask(params, this, OtherUserModel.class,
				2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				OtherUserModel model = (OtherUserModel) value;
				// The model is kept locally for the click handlers and also on the application
				// object.
				otherUserModel = model;
				application.setOtherUserModel(model);
				loadDatas(model);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// A failed request leaves otherUserModel null, so taps on the head image and the
				// chat button stay inert.
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.execute();
	}

	private void loadDatas(OtherUserModel model) {
		// The avatar field holds a path, which is joined to the server host before BitmapManage
		// loads it into the round header image.
		bitmapManage.get("http://www.campus-app.example" + model.getAvatar(), imgUserHead);
		userIntro = model.getIntro();
		// The filters are set before setText so that the text passes through them when it is
		// assigned.
		tvUserInfo.setFilters(new InputFilter[] { mInputFilter });
		tvUserInfo.setText(userIntro);
		tvUserName.setFilters(new InputFilter[] { userNameFilter });
		tvUserName.setText(model.getFullName());
		// The VIP badge is shown only when the vip value's string form is exactly "1"; any other
		// value hides it.
		if ("1".equals(model.getVip().toString())) {
			imgIsVip.setVisibility(View.VISIBLE);
		} else {
			imgIsVip.setVisibility(View.GONE);
		}
	}

	/**
	 * All clickable views share this activity as their listener; onClick tells them apart by
	 * comparing references.
	 */
	private void initEvent() {
		ibtnBack.setOnClickListener(this);
		imgUserHead.setOnClickListener(this);
		btnAddLabel.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		rlSquare.setOnClickListener(this);
		rlLiveclass.setOnClickListener(this);
		rlActivity.setOnClickListener(this);
		rlDocument.setOnClickListener(this);
		rlVideo.setOnClickListener(this);
		rlAsk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == imgUserHead) {
			// Opening profile details needs the loaded model, so the tap does nothing until the
			// model is set.
			if (otherUserModel == null) {
				return;
			}
			Intent intent = new Intent(OthersIndexActivity.this,
					OtherUserInfoActivity.class);
			startActivity(intent);
		} else if (v == btnAddLabel) {
			// Adding a label needs only userId, so this tap works before the profile has loaded.
			Intent intent = new Intent(OthersIndexActivity.this,
					OtherIndexAddLabelActivity.class);
			intent.putExtra("otherUserId", userId);
			startActivity(intent);
		} else if (v == btnChat) {
			// Chat needs the login name and id from the loaded profile, so the tap is ignored
			// until the profile arrives.
			if (otherUserModel == null) {
				return;
			}
			Intent intent = new Intent(this, MessageDetailsActivity.class);
			intent.putExtra("targetName", otherUserModel.getLoginName());
			intent.putExtra("targetId", otherUserModel.getId());
			intent.putExtra("targetType", "1");
			startActivity(intent);
		} else if (v == rlActivity) {
			// The activity, document and video rows all open HisDocActivity and differ only in
			// type: activity is 3, document is 1 and video is 2. The ask and live-class rows pass
			// type 1 to their own screens, and the square row opens MyFavoriteActivity with type
			// 0.
			intent(HisDocActivity.class, 3);
		} else if (v == rlAsk) {
			intent(HisAsksActivity.class, 1);
		} else if (v == rlDocument) {
			intent(HisDocActivity.class, 1);
		} else if (v == rlLiveclass) {
			intent(HisMClassActivity.class, 1);
		} else if (v == rlSquare) {
			intent(MyFavoriteActivity.class, 0);
		} else if (v == rlVideo) {
			intent(HisDocActivity.class, 2);
		}
	}

	/**
	 * Starts a list screen for the viewed user and passes userId, the type code and the full name
	 * as the title. If the profile has not loaded yet, the title is "".
	 */
	private void intent(Class<?> cls, int type) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		intent.putExtra("title", otherUserModel != null ? otherUserModel.getFullName() : "");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result code 10 for the caller and then finishes; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(10);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 取消关注 */
	private void removeConcern() {
		// Sends a follow request with action=0 for this user in the current study circle, which is
		// read from the application. A progress dialog shows while it runs, and a toast reports
		// the outcome.
		HttpParam params = new HttpParam();
		params.setType("GET");
		params.setUrl("http://www.campus-app.example/sns/snsService.jws?follow&&userId="
				+ userId + "&studyCircle="
				+ application.getCircleListModel().getId() + "&action=0");
		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "已成功取消关注！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/** 添加关注 */
	private void addConcern() {
		// Makes the same follow request as removeConcern but with action=1; only the action value
		// and the success text differ.
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.campus-app.example/sns/snsService.jws?follow&&userId="
				+ userId + "&studyCircle="
				+ application.getCircleListModel().getId() + "&action=1");
		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "已成功添加关注！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/** 加载TA的信息数量 */
	private void loadNum() {
		// Requests the viewed user's per-category counts; unlike the profile request, it shows a
		// progress dialog.
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.campus-app.example/"
				+ "common/commonService.jws?subjectList&&userId=" + userId);
		ModelTask task = new ModelTask(param, this, OtherUserNumModel.class,
				2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				OtherUserNumModel model = (OtherUserNumModel) value;
				updateNumUI(model);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * Each count is written, and its view made visible, only when the returned string is not
	 * empty; otherwise the view keeps its layout visibility. The blog count goes to the square
	 * row, the problem count to the ask row and the live count to the live-class row.
	 */
	private void updateNumUI(OtherUserNumModel model) {
		if (!StringUtil.isEmpty(model.getDocNum())) {
			tvDocumentCount.setVisibility(View.VISIBLE);
			tvDocumentCount.setText(model.getDocNum());
		}
		
		if (!StringUtil.isEmpty(model.getVideoNum())) {
			tvVideoCount.setVisibility(View.VISIBLE);
			tvVideoCount.setText(model.getVideoNum());
		}
		
		if (!StringUtil.isEmpty(model.getActivityNum())) {
			tvActivityCount.setVisibility(View.VISIBLE);
			tvActivityCount.setText(model.getActivityNum());
		}
		
		if (!StringUtil.isEmpty(model.getLiveNum())) {
			tvLiveClassCount.setVisibility(View.VISIBLE);
			tvLiveClassCount.setText(model.getLiveNum());
		}
		
		if (!StringUtil.isEmpty(model.getProblemNum())) {
			tvAskCount.setVisibility(View.VISIBLE);
			tvAskCount.setText(model.getProblemNum());
		}
		
		if (!StringUtil.isEmpty(model.getBlogNum())) {
			tvSquareCount.setVisibility(View.VISIBLE);
			tvSquareCount.setText(model.getBlogNum());
		}

	}

}
