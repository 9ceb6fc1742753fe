/*
 * Shows the current user's avatar, name and point total, and sends each tappable row to another
 * screen. onCreate looks up the application and the image loader, finds the views and registers
 * this activity as the one click listener. onResume rereads the user from the application every
 * time the page appears, and onClick matches the tapped view by identity to pick the target
 * activity.
 */
package com.zx.vlearning.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.utils.BitmapManage;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.integralmall.IntegralMeActivity;
import com.zx.vlearning.activitys.user.personal.MyConcernActivity;
import com.zx.vlearning.activitys.user.personal.MyFansActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;
import com.zx.vlearning.utils.Properties;

/**
 * 类描述：个人中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private LinearLayout llUserInfo = null;//我的档案
	private CircleImageView imgAvatar = null;
	private TextView tvName = null;
	private TextView tvPoint = null;
	private TextView tvConcern = null, tvFans = null, tvBlackList = null;
	private TextView tvPrivateChat = null, tvInterative = null;
	private TextView tvIntegralMall = null, tvIntegralMe = null;
	private TextView tvZxingCode = null, tvDownLoad = null;
	private TextView tvFeedback = null, tvAbout = null;
	/**
	 * Source of the shared user model, read in onResume and again when the code row is tapped, so
	 * both see the current user.
	 */
	private CustomApplication application = null;
	/**
	 * Fetched once in onCreate and reused for every avatar load in onResume.
	 */
	private BitmapManage bitmapManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// Both must be set here, because onResume always runs after onCreate and uses them at
		// once.
		application = (CustomApplication) getApplication();
		bitmapManage = BitmapManage.getInstance(this);
		initViews();
		initEvents();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		// Only the image changes; a tap on this button still just calls finish().
		ibtnLeft.setImageResource(R.drawable.public_top_nav_index_btn_nomal);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("个人中心");
		llUserInfo = (LinearLayout) findViewById(R.id.ll_user_center_info);
		imgAvatar = (CircleImageView) findViewById(R.id.iv_user_center_avatar);
		tvName = (TextView) findViewById(R.id.tv_user_center_name);
		tvPoint = (TextView) findViewById(R.id.tv_user_center_point);
		tvConcern = (TextView) findViewById(R.id.tv_user_center_concern);
		tvFans = (TextView) findViewById(R.id.tv_user_center_fans);
		tvBlackList = (TextView) findViewById(R.id.tv_user_center_blacklist);
		tvPrivateChat = (TextView) findViewById(R.id.tv_user_center_private_chat);
		tvInterative = (TextView) findViewById(R.id.tv_user_center_interative);
		tvIntegralMall = (TextView) findViewById(R.id.tv_user_center_integral_mall);
		tvIntegralMe = (TextView) findViewById(R.id.tv_user_center_integral_me);
		tvZxingCode = (TextView) findViewById(R.id.tv_user_center_zxing_code);
		tvDownLoad = (TextView) findViewById(R.id.tv_user_center_download);
		tvFeedback = (TextView) findViewById(R.id.tv_user_center_feedback);
		tvAbout = (TextView) findViewById(R.id.tv_user_center_about);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		llUserInfo.setOnClickListener(this);
		tvConcern.setOnClickListener(this);
		tvFans.setOnClickListener(this);
		tvBlackList.setOnClickListener(this);
		tvPrivateChat.setOnClickListener(this);
		tvInterative.setOnClickListener(this);
		tvIntegralMall.setOnClickListener(this);
		tvIntegralMe.setOnClickListener(this);
		tvZxingCode.setOnClickListener(this);
		tvDownLoad.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
	}

	/**
	 * 显示当前用户（积分在充值、兑换后会变化，所以每次回到页面都刷新）
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserModel userModel = application.getUserModel();
		// The avatar URL is SERVER_URL with the stored path appended and no separator added, so a
		// path of "/upload/a.png" lands directly after the base.
		bitmapManage.get(Properties.SERVER_URL + userModel.getAvatar(), imgAvatar);
		tvName.setText(userModel.getFullName());
		// String concatenation turns a null total into the visible text "null".
		tvPoint.setText("积分：" + userModel.getTotalPoint());
	}

	/**
	 * Opens a screen with no extras; rows that need data build their own Intent, as the code row
	 * does.
	 */
	private void intent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so each branch matches only the exact field found in
		// initViews; a registered view with no branch here does nothing when tapped.
		if (v == ibtnLeft) {
			finish();
		} else if (v == llUserInfo) {
			intent(UserInfoActivity.class);
		} else if (v == tvConcern) {
			intent(MyConcernActivity.class);
		} else if (v == tvFans) {
			intent(MyFansActivity.class);
		} else if (v == tvBlackList) {
			intent(BlackListActivity.class);
		} else if (v == tvPrivateChat) {
			intent(PrivateChatActivity.class);
		} else if (v == tvInterative) {
			intent(InterativeActivity.class);
		} else if (v == tvIntegralMall) {
			intent(IntegralMallActivity.class);
		} else if (v == tvIntegralMe) {
			intent(IntegralMeActivity.class);
		} else if (v == tvZxingCode) {
			// Reads the user again at tap time and passes id, avatar, full name and business type
			// as extras under these exact keys, which the receiving screen has to read with the
			// same names.
			UserModel userModel = application.getUserModel();
			Intent intent = new Intent(this, MyZxingCodeActivity.class);
			intent.putExtra("id", userModel.getId());
			intent.putExtra("avatar", userModel.getAvatar());
			intent.putExtra("fullName", userModel.getFullName());
			intent.putExtra("businessType", userModel.getBusinessType());
			startActivity(intent);
		} else if (v == tvDownLoad) {
			intent(DowLoadListActivity.class);
		} else if (v == tvFeedback) {
			intent(FeedbackActivity.class);
		} else if (v == tvAbout) {
			intent(AboutMeActivity.class);
		}
	}
}
