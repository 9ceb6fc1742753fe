/*
 * Reads a list of image URLs and a start position from the intent and builds one full-screen
 * ImageView per URL. Each view starts loading its image through BitmapManage, and all the views go
 * into a ViewPager opened at the requested page. Every view and load is created up front in
 * onCreate rather than page by page.
 */
package com.zx.vlearning.activitys.community.square;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.utils.BitmapManage;
import com.zx.vlearning.R;

/**
 * 大图浏览: full-screen pager over the "image_urls" extra (absolute URLs), opened at "image_index".
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager viewPager = null;
	private BitmapManage bitmapManage = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView so the layout is laid out full screen from
		// the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_pager);
		bitmapManage = BitmapManage.getInstance(this);
		// The extra must be an ArrayList<String> put as a Serializable; the caller must supply it,
		// since the loop below reads urls.size().
		ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		// Defaults to the first page when the caller gives no index.
		int index = getIntent().getIntExtra("image_index", 0);

		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ScaleType.FIT_CENTER);
			// Loading is started for every URL at once, not only for the visible page.
			bitmapManage.get(urls.get(i), imageView);
			views.add(imageView);
		}
		viewPager = (ViewPager) findViewById(R.id.vp_image_pager);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		// Called after setAdapter so the pager has pages to move to.
		viewPager.setCurrentItem(index);
	}
}
