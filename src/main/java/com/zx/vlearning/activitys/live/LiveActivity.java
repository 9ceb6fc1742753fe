/*
 * Hosts the live-circle section as a three-page ViewPager. The pages are the joined-circle list,
 * the other-circle list (both CircleListView, built with 0 and 1) and a CircleLiveMeView page. The
 * tab buttons move the pager, and every page change runs changeTab, which marks one tab selected,
 * slides the indicator line and hides the search bar on the third page. Releasing Enter in the
 * search box sends its text to the list page currently shown. The title comes from the
 * application's CircleListModel, and the top-right button opens ApplyCourseStart.
 */
package com.zx.vlearning.activitys.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.view.CircleListView;
import com.zx.vlearning.activitys.live.view.CircleLiveMeView;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton home;
	private Button edit;

	private TextView title;

	private Button joinedCirlce, otherCirlce, my;

	private ViewPager viewPager;

	/**
	 * Taken from the application; only its name is used here, as the screen title.
	 */
	private CircleListModel model;

	private LinearLayout searchLayout;

	private TextView tvSelectLine = null;

	private CircleListView myCircle = null, otherCircle = null;

	/**
	 * The order fixes the page indices: 0 is joined, 1 is other and 2 is me. Both the search
	 * handler and changeTab rely on this.
	 */
	private List<View> showViews = new ArrayList<View>();

	private EditText search;

	private InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_live);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		model = ((CustomApplication) getApplication()).getCircleListModel();
		initView();
		initEvent();
	}

	private void initEvent() {
		home.setOnClickListener(this);
		edit.setOnClickListener(this);

		joinedCirlce.setOnClickListener(this);
		otherCirlce.setOnClickListener(this);
		my.setOnClickListener(this);
	}

	private void initView() {
		home = (ImageButton) findViewById(R.id.ibtnLeft);
		home.setVisibility(View.VISIBLE);
		home.setImageResource(R.drawable.public_top_nav_index_btn_nomal);
		edit = (Button) findViewById(R.id.btnRight);
		edit.setVisibility(View.VISIBLE);
		edit.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		title = (TextView) findViewById(R.id.tvTopTitle);
		title.setText(model.getName());
		search = (EditText) findViewById(R.id.live_search);
		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP makes one Enter press run one search, not one for down
				// and one for up.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					final String keyWord = search.getText().toString();
					imm.hideSoftInputFromWindow(search.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					int coun = viewPager.getCurrentItem();
					// Only the first two pages are CircleListView; casting the third page would
					// fail.
					if (coun == 0 || coun == 1) {
						CircleListView view = (CircleListView) showViews
								.get(coun);
						view.search(keyWord);
					}
				}
				// Returning false leaves the key event to the EditText's normal handling as well.
				return false;
			}
		});
		searchLayout = (LinearLayout) findViewById(R.id.live_ll_search);

		joinedCirlce = (Button) findViewById(R.id.live_btn_tab_joined_cirlce);
		otherCirlce = (Button) findViewById(R.id.live_btn_tab_other_cirlce);
		my = (Button) findViewById(R.id.live_btn_tab_me);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		myCircle = new CircleListView(this, 0);
		showViews.add(myCircle);
		otherCircle = new CircleListView(this, 1);
		showViews.add(otherCircle);
		showViews.add(new CircleLiveMeView(this));

		viewPager.setAdapter(new ViewPagerAdapter(showViews));
		// 页面切换事件
		viewPager.setOnPageChangeListener(new PageChangeAdapter());
		viewPager.setAnimationCacheEnabled(true);

		tvSelectLine = (TextView) findViewById(R.id.tv_select_line);
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// The indicator is one third of the screen width, one slot per tab.
		lineParams.width = DeviceUtil.getScreenPixels(this).widthPixels / 3;
		tvSelectLine.setLayoutParams(lineParams);
	}

	@Override
	public void onClick(View v) {
		if (v == joinedCirlce) {
			// setCurrentItem leads to onPageSelected, which updates the tab states, so a tab that
			// is already selected is skipped.
			if (!joinedCirlce.isSelected()) {
				viewPager.setCurrentItem(0);
			}
		} else if (v == otherCirlce) {
			if (!otherCirlce.isSelected()) {
				viewPager.setCurrentItem(1);
			}
		} else if (v == my) {
			if (!my.isSelected()) {
				viewPager.setCurrentItem(2);
			}
		} else if (v == edit) {
			Intent i = new Intent(this, ApplyCourseStart.class);
			startActivity(i);
		} else if (v == home) {
			finish();
		}
	}

	class PageChangeAdapter implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			changeTab(arg0);
		}

	}

	private void changeTab(int index) {
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// The margin is the slot width times the index; for example, on a 1080-pixel screen the
		// width is 360, so index 2 moves the line to 720.
		lineParams.leftMargin = lineParams.width * index;
		tvSelectLine.setLayoutParams(lineParams);

		joinedCirlce.setSelected(false);
		otherCirlce.setSelected(false);
		my.setSelected(false);
		// All tabs and the search bar are reset to the defaults first, then the selected index
		// applies its own state.
		searchLayout.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		switch (index) {
		case 0:
			joinedCirlce.setSelected(true);
			break;
		case 1:
			otherCirlce.setSelected(true);
			break;
		case 2:
			my.setSelected(true);
			searchLayout.setVisibility(View.GONE);
			break;
		}
	}

	public EditText getSearch() {
		return search;
	}

	public void setSearch(EditText search) {
		this.search = search;
	}
}
