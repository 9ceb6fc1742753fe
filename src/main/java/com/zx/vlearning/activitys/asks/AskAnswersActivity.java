/*
 * Hosts a three-page ViewPager for the question-and-answer section of the current study circle: a
 * newest-questions list, a hot-questions list and a personal menu, switched either by swiping or
 * by the three tab buttons. Tab clicks and swipes both end in changeTab, which slides an underline
 * one third of the screen wide, marks the chosen button, shows or hides the search bar and loads
 * the hot list the first time it appears. The search box hands its keyword to whichever list page
 * is current, and keyWord is kept so a hot list loaded later starts with the last search.
 */
package com.zx.vlearning.activitys.asks;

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
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;

/**
 * 问答界面
 * 
 */
public class AskAnswersActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	private Button btnTabNew = null;
	private Button btnTabHot = null;
	private Button btnTabMe = null;
	private LinearLayout llSearch = null;
	private EditText etSearch = null;
	private TextView tvSelectLine = null;

	private ViewPager viewPager = null;
	private ArrayList<View> viewList = null;

	private InputMethodManager imm = null;

	/**
	 * Last text submitted with Enter in the search box; stays empty until a search is made, and
	 * changeTab reads it when the hot list loads for the first time.
	 */
	private String keyWord = "";

	private CustomApplication application = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asks);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The application holds the currently selected study circle; its name becomes the title
		// here and its id is sent by each list page.
		application = (CustomApplication) getApplication();

		this.initViews();
		this.initEvents();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnLeft.setImageResource(R.drawable.public_top_nav_index_btn_nomal);
		ibtnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText(application.getCircleListModel().getName());

		btnRight = (Button) this.findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);

		btnTabNew = (Button) this.findViewById(R.id.btn_tab_new);
		// The first tab starts selected because the pager opens on page 0, and changeTab is not
		// called until the user switches.
		btnTabNew.setSelected(true);
		btnTabHot = (Button) this.findViewById(R.id.btn_tab_hot);
		btnTabMe = (Button) this.findViewById(R.id.btn_tab_me);

		llSearch = (LinearLayout) this.findViewById(R.id.ll_search);
		etSearch = (EditText) this.findViewById(R.id.et_search);

		tvSelectLine = (TextView) this.findViewById(R.id.tv_select_line);
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// Three tabs share the width, so the underline is a third of the screen; changeTab
		// multiplies this width by the tab index to get its left margin.
		lineParams.width = DeviceUtil.getScreenPixels(this).widthPixels / 3;
		tvSelectLine.setLayoutParams(lineParams);

		// Only the newest list is loaded up front; the hot list waits for its first display
		// (checked through isLoad in changeTab), and the personal page needs no request.
		viewList = new ArrayList<View>();
		AskAnswersView newAsksView = new AskAnswersView(AskAnswersActivity.this, AskAnswersView.NEW);
		newAsksView.loadData();
		// The order of these adds fixes the page indexes 0, 1 and 2 that changeTab, the tab tags
		// and the search handler depend on.
		viewList.add(newAsksView);
		AskAnswersView hotAsksView = new AskAnswersView(AskAnswersActivity.this, AskAnswersView.HOT);
		viewList.add(hotAsksView);
		AskAnswersMeView asksMeView = new AskAnswersMeView(AskAnswersActivity.this);
		viewList.add(asksMeView);
		viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		viewPager.setAdapter(new ViewPagerAdapter((viewList)));
		// Swipes reach changeTab through onPageSelected, so swiping and tab clicks update the tabs
		// the same way.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {

		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnTabNew.setOnClickListener(this);
		btnTabHot.setOnClickListener(this);
		btnTabMe.setOnClickListener(this);

		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter triggers the search, so one press sends one request
				// instead of one for the down and one for the up event.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					keyWord = etSearch.getText().toString();
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The current page is cast to the list view type; pages 0 and 1 are list
					// views.
					AskAnswersView hotAsksView = (AskAnswersView) viewList.get(viewPager.getCurrentItem());
					hotAsksView.loadKeyWordData(keyWord);
				}
				// Returning false leaves the key event to the EditText's own handling as well.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v == ibtnLeft) {
			this.finish();
		} else if (v == btnRight) {
			// 提问
			Intent intent = new Intent(AskAnswersActivity.this, AddAskActivity.class);
			this.startActivity(intent);
		} else {
			// Any other clicked view must be a tab carrying a numeric String tag counted from 1;
			// for example tag "2" selects page 1, the hot list.
			int tag = Integer.parseInt((String) v.getTag());
			viewPager.setCurrentItem(tag - 1);
			// changeTab is also called directly because the pager fires no page-selected event
			// when the chosen page is already current.
			changeTab(tag - 1);
		}
	}

	/**
	 * 改变选项卡状态
	 * 
	 * @param index
	 *            选项卡序列号
	 */
	private void changeTab(int index) {
		// 改变选择状态
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// Example: on a 1080-pixel-wide screen the line is 360 wide, so index 2 moves it to a left
		// margin of 720.
		lineParams.leftMargin = lineParams.width * index;
		tvSelectLine.setLayoutParams(lineParams);

		// All three buttons are cleared first so exactly one is selected after the switch below.
		btnTabNew.setSelected(false);
		btnTabHot.setSelected(false);
		btnTabMe.setSelected(false);

		switch (index) {
		case 0:
			btnTabNew.setSelected(true);
			llSearch.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnTabHot.setSelected(true);
			llSearch.setVisibility(View.VISIBLE);
			AskAnswersView hotAsksView = (AskAnswersView) viewList.get(1);
			// The hot list is fetched only once from here; later visits keep its rows, and its own
			// pull-to-refresh reloads it.
			if (!hotAsksView.isLoad()) {
				// A keyword searched earlier on the newest tab carries over, so the hot list opens
				// already filtered by it.
				if (!StringUtil.isEmpty(keyWord)) {
					hotAsksView.loadKeyWordData(keyWord);
				} else {
					hotAsksView.loadData();
				}
			}
			break;
		case 2:
			btnTabMe.setSelected(true);
			// The personal page has nothing to search, so the bar is removed from the layout
			// there.
			llSearch.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// not need deal

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// not need deal

	}

	@Override
	public void onPageSelected(int position) {
		// Called for swipes and for setCurrentItem from tab clicks that change the page.
		changeTab(position);
	}

}
