/*
 * Hosts the app's five main tab screens inside one ActivityGroup and keeps the tab badges current
 * by polling the server. A click on the TabBar goes to onClick, which shows that tab's activity
 * through start() and then asks for badge data with loadRedPoint(). loadRedPoint posts the last
 * known server date, stores the date the server sends back, sets each tab's badge from the counts,
 * and restarts a 20-second timer whose onFinish polls again. The handler and tab bar are put on
 * the application object so other code can switch tabs or close this screen.
 */
package com.zx.vlearning.activitys;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.AskAnswersActivity;
import com.zx.vlearning.activitys.community.square.SquareActivity;
import com.zx.vlearning.activitys.knowledgebank.KnowLedgeBankActivity;
import com.zx.vlearning.activitys.live.LiveActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.TabBar;
import com.zx.vlearning.utils.Properties;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是主Activity
 * 负责切换tab显示
 */
public class MainActivityGroup extends ActivityGroup implements TabBar.OnClickTabBarListener {

	private final static String TAG = "MainActivityGroup";

	private LinearLayout contentLayout = null;

	private TabBar tabBar = null;

	private HashMap<String, View> activityMap = null;

	private int clickCount;// 点击次数

	private SharedPreferences sharedPreferences = null;

	/**
	 * Version code of the installed app as text. It stays empty if the package lookup fails, and
	 * it is compared with the server's androidVersion to decide the badge on tab 4.
	 */
	private String versinCode = "";

	// 创建handler
	private Handler mHandler = new Handler() {
		// Codes 1 to 4 are ignored, 101 closes this screen, 4097 selects tab 2 and 65552 selects
		// tab 0. Any other code selects tab what - 2, so 5 selects tab 3 and 6 selects tab 4.
		public void handleMessage(Message msg) {
			if (msg.what > 0 && msg.what < 5) {
				return;
			} else if (msg.what == 101) {
				finish();
			} else if (msg.what == 4097) {
				tabBar.selectIndex(2);
			} else if (msg.what == 65552) {
				tabBar.selectIndex(0);
			} else {
				tabBar.selectIndex(msg.what - 2);
			}
		};
	};

	/**
	 * 每20秒刷新一次小红点
	 */
	CountDownTimer timer = new CountDownTimer(20000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		// Each response, good or bad, restarts this timer, so badges are polled again about 20
		// seconds after each reply.
		@Override
		public void onFinish() {
			loadRedPoint("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_tab_activity);
		activityMap = new HashMap<String, View>();
		// The application keeps the handler and tab bar so that code outside this activity can
		// post tab-switch or close messages to mHandler.
		CustomApplication customdApp = (CustomApplication) getApplication();
		initViews();
		customdApp.setHandler(mHandler);
		customdApp.setTabBar(tabBar);
		// 获取点击次数
		sharedPreferences = getSharedPreferences("ZXVLearning", 0);
		// Mode 0 is MODE_PRIVATE. The same "ZXVLearning" file is written by RegisterActivity after
		// login.
		clickCount = sharedPreferences.getInt("clickCount", 0);
		// 分享第三方初始化
		ShareSDK.initSDK(this);
		try {
			versinCode = DeviceUtil.getAppVesionCode(this) + "";
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		// First badge poll with an empty type. Its reply starts the polling timer.
		loadRedPoint("");
	}

	// 初始化所有控件
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		tabBar = (TabBar) findViewById(R.id.footer_layout);
		tabBar.setOnClickTabBarListener(this);
		// Icon order sets the tab indices that onClick, the handler and the badge code use: 0
		// square, 1 ask, 2 bank, 3 live, 4 myself.
		int[] normal = new int[] { R.drawable.public_bottom_navbtn_square_normal,
				R.drawable.public_bottom_navbtn_ask_normal, R.drawable.public_bottom_navbtn_bank_normal,
				R.drawable.public_bottom_navbtn_live_normal, R.drawable.public_bottom_navbtn_myself_normal };
		int[] press = new int[] { R.drawable.public_bottom_navbtn_square_hover,
				R.drawable.public_bottom_navbtn_ask_hover, R.drawable.public_bottom_navbtn_bank_hover,
				R.drawable.public_bottom_navbtn_live_hover, R.drawable.public_bottom_navbtn_myself_hover };

		tabBar.addItem(normal, press);
		tabBar.selectIndex(0);
	}

	/**
	 * 启动Activity
	 * 
	 * @param id
	 *            缓存视图所用的键
	 * @param clazz
	 *            要启动的Activity
	 */
	public void start(String id, Class<?> clazz) {
		// Each view is cached under the id, so a later click on the same tab shows the same view
		// instead of starting the activity again.
		Intent intent = new Intent(this, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityMap.get(id);
		// "MainActivity" 每次都重新启动
		if (view == null || id.equals("MainActivity")) {
			// 启动activity
			String activityId = UUID.randomUUID().toString();
			// A random UUID is used as the LocalActivityManager key, so each call that gets here
			// starts a new activity instance, even for an id already in the map.
			view = getLocalActivityManager().startActivity(activityId, intent).getDecorView();
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			activityMap.put(id, view);
		}
		// Only one tab view is kept in the content layout at a time.
		contentLayout.removeAllViews();// 移除布局内容
		contentLayout.addView(view);
	}

	@Override
	public void onClick(View view, int selectIndex) {
		// Each tab index maps to a cache key and activity, and the badge request sends index + 1
		// as its type. For example, tab 2 opens KnowLedgeBankActivity and sends "3". Any other
		// index does nothing.
		switch (selectIndex) {
		case 0:
			start("SquareActivity", SquareActivity.class);
			loadRedPoint("1");
			break;
		case 1:
			start("AsksActivity", AskAnswersActivity.class);
			loadRedPoint("2");
			break;
		case 2:
			start("KnowLedgeBankActivity", KnowLedgeBankActivity.class);
			loadRedPoint("3");
			break;
		case 3:
			start("LiveActivity", LiveActivity.class);
			loadRedPoint("4");
			break;
		case 4:
			start("UserCenterActivity", UserCenterActivity.class);
			loadRedPoint("5");
			break;
		}
	}

	// 加载点亮小红点数据
	private void loadRedPoint(String selectIndex) {
		// Sends the date returned by the previous reply as dateStr, which starts out as whatever
		// Properties.sysDate holds.
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.learnapp.example/common/commonService.jws?tipList");
		param.setParam("dateStr", Properties.sysDate);
		param.setParam("type", selectIndex);
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object o) {
				try {
					JSONObject jo = new JSONObject(o.toString());
					jo = jo.getJSONObject("obj");
					// Saves the server date so the next poll sends it back.
					Properties.sysDate = jo.getString("sysDate");
					// getJSONObject throws JSONException when "list" is missing, and that goes to
					// the catch block, which still restarts the timer.
					jo = jo.getJSONObject("list");
					if (jo != null) {
						// Each badge is set visible when any of its counts is above zero and
						// hidden otherwise, so every poll fully resets badges 0 to 4.
						if (jo.getInt("blogGiftNum") > 0 || jo.getInt("blogCommentNum") > 0) {
							// 哪个页面有新动态直接赋值
							tabBar.setAlertViewVisibility(0, View.VISIBLE);
						} else {
							tabBar.setAlertViewVisibility(0, View.GONE);
						}
						if (jo.getInt("problemAtNum") > 0 || jo.getInt("unReadNum") > 0) {
							tabBar.setAlertViewVisibility(1, View.VISIBLE);
						} else {
							tabBar.setAlertViewVisibility(1, View.GONE);
						}
						if (jo.getInt("liveGiftNum") > 0 || jo.getInt("liveCommentNum") > 0) {
							tabBar.setAlertViewVisibility(3, View.VISIBLE);
						} else {
							tabBar.setAlertViewVisibility(3, View.GONE);
						}
						// Tab 4 shows a badge for points, for private chats, or when the server's
						// androidVersion string differs from this app's version code.
						if (jo.getInt("pointNum") > 0
								|| !(versinCode.equals(jo.getString("androidVersion")))
								|| jo.getInt("privateChatCount") > 0) {
							tabBar.setAlertViewVisibility(4, View.VISIBLE);
						} else {
							tabBar.setAlertViewVisibility(4, View.GONE);
						}
						if (jo.getInt("knowledgeCount") > 0) {
							tabBar.setAlertViewVisibility(2, View.VISIBLE);
						} else {
							tabBar.setAlertViewVisibility(2, View.GONE);
						}
					}
					timer.start();
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					timer.start();
				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				timer.start();
			}
		});
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further timed polls after this screen is gone.
		timer.cancel();
	}
}
