/*
 * Decides where the app goes on launch by comparing the current app version name with the value
 * saved under "localVersionCode" in the "ZXVlearning" preferences. A match opens
 * FlashScreenActivity at once; a mismatch waits one second and opens LaunchGuideViewActivity. This
 * screen finishes itself in both cases.
 */
package com.zx.vlearning.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;

/**
 * 
 * @ClassName: FristStartViewActivity
 * @Description: 首次启动页面
 */
public class FristStartViewActivity extends BaseActivity {
	private SharedPreferences sharedPreferences = null;
	private String versionCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPreferences = getSharedPreferences("ZXVlearning",
				Context.MODE_PRIVATE);
		try {
			// 获取程序版本号
			versionCode = DeviceUtil.getAppVesionName(this);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, versionCode keeps its initial value and the comparison below
			// still runs.
			LogUtil.e("FristStartViewActivity", e.getMessage());
		}
		String localVersionCode = sharedPreferences
				.getString("localVersionCode", "");
		if (localVersionCode.equals(versionCode)) {

			Intent intent = new Intent(FristStartViewActivity.this,
					FlashScreenActivity.class);
			startActivity(intent);
			this.finish();

		} else {
			// The 1000 ms delay keeps this screen visible before the guide opens; the Handler
			// posts back to the thread that created it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(FristStartViewActivity.this,
							LaunchGuideViewActivity.class);
					startActivity(intent);
					FristStartViewActivity.this.finish();
				}
			}, 1000);
		}
	}
}
