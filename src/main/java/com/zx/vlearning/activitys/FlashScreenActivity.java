/*
 * Runs the splash screen. On a fresh launch it shows a full-screen layout, checks the version,
 * fetches ad data in the background and starts a timed thread that posts to the handler. The
 * handler then either shows a cached ad image and waits again, or moves on to login. With a
 * remembered password it logs into the chat service first and then posts the stored credentials to
 * the server, ending on the home screen on success or the login screen on failure. Shared
 * preferences hold the credentials, the remember flag and the cached ad file name, which links the
 * ad download to the startup decision.
 */
package com.zx.vlearning.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpManage;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;
import com.zx.vlearning.utils.CheckVersion;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.vudroid.document.utils.MD5StringUtil;

public class FlashScreenActivity extends BaseActivity {

	/**
	 * Log tag used by every LogUtil call here.
	 */
	private final String TAG = "FlashScreenActivity";
	// 广告地址
	private String advPath = null;
	/**
	 * Read from preferences in onCreate and sent by both the chat login and the server login.
	 */
	private String phone = "";
	private String password = "";
	/** 启动Handler */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Message codes: 1 leaves the splash toward login, 2 shows the ad, 1001 follows a chat
			// login success, and 256 follows a chat login failure; other codes are ignored.
			// Because the handler is created as a field, these branches run on the thread that
			// built the activity, even when the message is posted from the startup thread.
			if (msg.what == 1) {
				// sharedPreferences is assigned in onCreate before any thread starts, so it is set
				// whenever a message arrives.
				boolean isRememberPwd = sharedPreferences.getBoolean("isRememberPwd", false);
				if (isRememberPwd) {
					// 如果账号密码登录自动登录环信
					 loginEasemob();
				} else {
					Intent intent = new Intent(FlashScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (msg.what == 2) {
				String advFileName = sharedPreferences.getString("advImgName", "");
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so the sample size can be chosen
				// before any pixels are allocated.
				ops.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(advPath + "/" + advFileName, ops);
				// Caps the decoded image near 1024*1024 pixels; for example, a 2048x2048 file gets
				// sample size 2 and decodes to 1024x1024.
				ops.inSampleSize = computeInitialSampleSize(ops, -1, 1024 * 1024);
				ops.inJustDecodeBounds = false;
				Bitmap originalBitmap = BitmapFactory.decodeFile(advPath + "/" + advFileName, ops);
				ImageView advImgView = new ImageView(FlashScreenActivity.this);
				advImgView.setImageBitmap(originalBitmap);
				setContentView(advImgView);
				// Type 2 waits again and then always posts 1, so the ad is shown once before
				// login.
				new Thread(new StartupRunnable(2)).start();
			} else if (msg.what == 1001) {
				loginTask();
			} else if (msg.what == 256) {
				Toast.makeText(getApplicationContext(), "账号或密码错误!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(FlashScreenActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			return false;
		}
	});
	/** 写入配置文件 */
	private SharedPreferences sharedPreferences = null;

	/**
	 * 系统入口
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已被带到前台时不重复初始化
		Intent intent = getIntent();
		// When the activity is only brought to the front, none of the setup runs and no thread
		// starts.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			// 设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_flash_screen);
			// Must be assigned before the startup thread and the ad task start, since both read
			// it.
			sharedPreferences = getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
			phone = sharedPreferences.getString("login_name", "");
			password = sharedPreferences.getString("password", "");

			// 检查版本
			CheckVersion ck = new CheckVersion(this);
			ck.checkVersion(false);

			/** 广告地址 */
			advPath = FileUtils.getAppImageFilePath(this);
			// 加载广告数据
			LoadAdvDataTask();
			// 启动等待线程
			new Thread(new StartupRunnable(1)).start();
		}
	}

	/**
	 * 
	 * 修复图片OOM的问题.
	 * 
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */

	public int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = 1;
		if (maxNumOfPixels != -1) {
			// Gives the smallest factor that keeps width*height/factor² within the cap; for
			// example, 3000x2000 with cap 1048576 gives sqrt(5.72)=2.39, rounded up to 3.
			lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		int upperBound = 128;
		if (minSideLength != -1) {
			// Gives the largest factor that still leaves both sides at least minSideLength.
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}
		// When the two limits conflict, the pixel cap wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		// With both limits off there is no scaling; a side limit returns upperBound, and a pixel
		// cap alone returns lowerBound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength != -1) {
			return upperBound;
		}

		return lowerBound;
	}

	/** 加载广告数据线程 */
	private void LoadAdvDataTask() {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.app-server.example/advertisement/homePageService.jws?get");
		ModelTask httpTask = new ModelTask(httpParam, FlashScreenActivity.this, null, 3);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object result) {
				try {
					// Expects a JSON body whose "obj" holds a relative "imgUrl", which is joined
					// to the server address.
					JSONObject obj = new JSONObject((String) result);
					JSONObject objJson = obj.getJSONObject("obj");
					String advImgUrl = "http://www.app-server.example" + objJson.getString("imgUrl");
					// Naming the file by the MD5 of the URL means the same ad is downloaded once
					// and reused, while a new URL gets a new file.
					String fileName = MD5StringUtil.md5StringFor(advImgUrl) + ".png";
					// The name is saved before the download finishes; the startup thread also
					// checks that the file exists, so a pending download just skips the ad this
					// launch.
					sharedPreferences.edit().putString("advImgName", fileName).commit();
					File fileObj = new File(advPath + "/" + fileName);
					if (!fileObj.exists()) {
						LoadAdvImgTask loadAdvImgTask = new LoadAdvImgTask();
						loadAdvImgTask.execute(advImgUrl, fileName);
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					// Clearing the name makes the startup thread go straight to login.
					sharedPreferences.edit().putString("advImgName", "").commit();
				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				// On a failed request the saved ad name stays, so an earlier cached image can
				// still be shown.
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
		httpTask.execute();
	}

	/** 加载广告图片任务 */
	private class LoadAdvImgTask extends AsyncTask<String, Void, byte[]> {

		String advImgUrl = null;
		String fileName = null;

		@Override
		protected byte[] doInBackground(String... params) {
			advImgUrl = params[0];
			fileName = params[1];
			// Runs on a background thread; the bytes are written in onPostExecute on the UI
			// thread.
			return HttpManage.doHttpData(FlashScreenActivity.this, advImgUrl);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(advPath + "/" + fileName));
				out.write(result);
				out.flush();
			} catch (Exception e) {
				// Write failures, including a null result, are only logged.
				LogUtil.e(TAG, e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			}
		}
	}

	/** 启动等待线程：等待后显示广告或进入登录流程 */
	private class StartupRunnable implements Runnable {

		/**
		 * Type 1 is the first wait and may lead to the ad; type 2 is the wait after the ad.
		 */
		int type = 1;

		public StartupRunnable(int type) {
			super();
			this.type = type;
		}

		public void run() {
			// Both types wait 2000 ms.
			int sleepTime = 2000;
			if (type == 2) {
				sleepTime = 2000;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupted sleep is logged, and the decision is made early.
				LogUtil.e(TAG, e.getMessage());
			}
			String advImgName = sharedPreferences.getString("advImgName", "");

			// The ad is shown only on the first wait, and only when a name is saved and its file
			// is on disk.
			if (type == 1 && !StringUtil.isEmpty(advImgName)) {
				File fileObj = new File(advPath + "/" + advImgName);
				if (fileObj.exists()) {
					handler.sendEmptyMessage(2);
					return;
				}
			}
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 账号密码登录
	 */
	private void loginTask() {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.app-server.example/user/userService.jws?login");
		param.setParam("login_name", phone);
		param.setParam("password", password);
		// Passing UserModel.class lets success cast the result to UserModel.
		ModelTask task = new ModelTask(param, FlashScreenActivity.this, UserModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object result) {
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				UserModel userModel = (UserModel) result;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Stores the login name under both keys and sets the remember flag, so the next
				// launch logs in automatically.
				editor.putString("userId", userModel.getId());
				editor.putString("loginName", phone);
				editor.putString("password", password);
				editor.putString("login_name", phone);
				editor.putBoolean("isRememberPwd", true);
				editor.commit();
				// 初始用户数据
				CustomApplication appliction = (CustomApplication) FlashScreenActivity.this.getApplication();
				// The application object keeps the user for later screens.
				appliction.setUserModel(userModel);

				Intent intent = new Intent(FlashScreenActivity.this, StudyCircleHomeActivity.class);
				startActivity(intent);
				// finish removes the splash, so the back button does not return to it.
				finish();

			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				// Any server failure falls back to manual login.
				Intent intent = new Intent(FlashScreenActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		task.execute();
	}

	/**
	 * 环信登录
	 */
	private void loginEasemob() {
		// 隐藏密码登录
		String password = "EASEMOB_PASSWORD";
		// The local password shadows the field, so the chat login does not send the stored account
		// password; only success continues to the server login.
		EMChatManager.getInstance().login(phone, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtil.e(TAG, phone + "环信登录成功！");
				// Posting to the handler moves the server login onto the handler's thread.
				handler.sendEmptyMessage(1001);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				LogUtil.e(TAG, phone + "环信登录失败");
				Message msg = new Message();
				msg.what = 256;
				// Only msg.what is used; the Message object itself is never sent.
				handler.sendEmptyMessage(msg.what);
			}
		});
	}
}
