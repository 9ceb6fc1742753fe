/*
 * Shows a swipeable guide whose pages are built in code, one coloured page per entry of TITLES,
 * with a start button added only to the last page. onCreate must run first, because it creates
 * btnStart, and onClick identifies the button by comparing against that field. Pressing the button
 * stores the app's version name under "localVersionCode" in the "ZXVlearning" preferences, opens
 * FlashScreenActivity and finishes this screen.
 */
package com.zx.vlearning.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: LaunchGuideViewActivity
 * @Description: 首次启动引导页，离开时记录当前版本并进入启动页
 */
public class LaunchGuideViewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * TITLES and COLORS are read with the same index, so COLORS needs at least as many entries as
	 * TITLES; the page count follows TITLES.length.
	 */
	private static final String[] TITLES = { "欢迎来到童学圈", "加入学习圈，一起学习",
			"问答、知识库、直播课堂" };
	private static final int[] COLORS = { 0xff3a7bd5, 0xff2e9e6b, 0xffe0862b };
	private ViewPager viewPager = null;
	private Button btnStart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch_guide);
		viewPager = (ViewPager) findViewById(R.id.vp_launch_guide);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < TITLES.length; i++) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[i]);
			TextView tvTitle = new TextView(this);
			tvTitle.setText(TITLES[i]);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTextSize(24);
			page.addView(tvTitle);
			// With three titles only i == 2 passes, so btnStart is created once, on the final
			// page.
			if (i == TITLES.length - 1) {
				btnStart = new Button(this);
				btnStart.setText("立即体验");
				btnStart.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Converts 40 dp to pixels for the gap between the title and the button.
				params.topMargin = DeviceUtil.dip2px(this, 40);
				page.addView(btnStart, params);
			}
			pages.add(page);
		}
		// With 3 pages the limit is 2, so no page is ever detached while swiping and each view
		// built above stays alive.
		viewPager.setOffscreenPageLimit(pages.size() - 1);
		viewPager.setAdapter(new ViewPagerAdapter(pages));
	}

	@Override
	public void onClick(View v) {
		if (v == btnStart) {
			SharedPreferences sp = getSharedPreferences("ZXVlearning",
					Context.MODE_PRIVATE);
			try {
				// Stores the version name string returned by DeviceUtil.getAppVesionName; commit
				// writes it synchronously before the next screen starts.
				sp.edit().putString("localVersionCode",
						DeviceUtil.getAppVesionName(this)).commit();
			} catch (PackageManager.NameNotFoundException e) {
				// If the version lookup fails, nothing is stored, but the flow still continues to
				// the splash screen.
				LogUtil.e("LaunchGuideViewActivity", e.getMessage());
			}
			startActivity(new Intent(this, FlashScreenActivity.class));
			// Finishing removes the guide from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	}
}
