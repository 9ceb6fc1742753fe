/*
 * Application object that holds state shared across screens: the current user, the study circle,
 * another user's model, the tab bar, a handler and a free value slot. onCreate sets up logging and
 * the HX SDK helper, starts AppService and configures the shared ImageLoader. Screens reach this
 * state by casting getApplication(), as AttentionUserView does for the circle model. Methods that
 * forward to the handler, the tab bar or the user model need those to be set first.
 */
package com.zx.vlearning.components;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.cyberway.frame.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.OtherUserModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.im.DemoHXSDKHelper;
import com.zx.vlearning.model.UserModel;
import com.zx.vlearning.services.AppService;

public class CustomApplication extends Application {
	/**
	 * Static, so one helper instance exists for the process; it is initialized in onCreate.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private final String TAG = CustomApplication.class.getSimpleName();// 本类的标记
	private Handler handler = null;
	private TabBar tabBar = null;// 导航栏
	private UserModel userModel = null;
	private CircleListModel circleListModel = null;
	private OtherUserModel otherUserModel = null;
	private Object value;//临时存储一些value对象
	private boolean isNoNet = false;//用于判断用户是否处于断网状态
	/** 自定义全局异常处理 */
	private GlobalException globalException = null;

	/**
	 * Message codes sent to the handler; closeMain sends OPEN_OR_CLOSE_MENU.
	 */
	public class Events {
		public final static int OPEN_OR_CLOSE_MENU = 101;
		public final static int FINISH = 102;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initConfig();
		hxSDKHelper.onInit(this);

		// Starts AppService when the application process is created.
		startService(new Intent(this, AppService.class));

		// 初始化ImageLoader框架
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.build();
		// The disk cache is limited to 50 MB (50 * 1024 * 1024 bytes) and 100 files. Empty or
		// failed image URIs fall back to the launcher icon, and images are also cached in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 配置log工具类
	 */
	private void initConfig() {
		// Debug logging is fixed on here.
		boolean isDebugLog = true;
		LogUtil.isDebug = isDebugLog;
		LogUtil.setContext(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Sends an empty message with the given code; setHandler must have run first, since handler
	 * starts as null.
	 */
	public void setHandlerCode(int handlerCode) {
		handler.sendEmptyMessage(handlerCode);
	}

	public TabBar getTabBar() {
		return tabBar;
	}

	public void setTabBar(TabBar tabBar) {
		this.tabBar = tabBar;
	}

	/**
	 * 返回是否处于断网状态
	 */
	public boolean isNoNet() {
		return isNoNet;
	}

	/**
	 * 设置是否处于断网状态
	 * 
	 * @param isNoNet
	 */
	public void setNoNet(boolean isNoNet) {
		this.isNoNet = isNoNet;
	}

	/**
	 * Shows or hides the alert mark on the given tab index; setTabBar must have run first.
	 */
	public void setTabBarStatus(int pageIndex, boolean isShowAlert) {
		tabBar.setAlertViewVisibility(pageIndex, isShowAlert ? View.VISIBLE
				: View.GONE);
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	/**
	 * This setter and the two below change fields on the stored user model in place, so
	 * setUserModel must come first.
	 */
	public void setUserFollower(String followerNum) {
		userModel.setFollowerNum(followerNum);
	}

	public void setUserFollowing(String followingNum) {
		userModel.setFollowingNum(followingNum);
	}

	public void setUserPoint(String point) {
		userModel.setPoint(point);
	}

	public CircleListModel getCircleListModel() {
		return circleListModel;
	}

	public void setCircleListModel(CircleListModel circleListModel) {
		this.circleListModel = circleListModel;
	}

	public void closeMain() {
		// Like setHandlerCode, this needs a handler to have been set.
		handler.sendEmptyMessage(Events.OPEN_OR_CLOSE_MENU);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public OtherUserModel getOtherUserModel() {
		return otherUserModel;
	}

	public void setOtherUserModel(OtherUserModel otherUserModel) {
		this.otherUserModel = otherUserModel;
	}
}
