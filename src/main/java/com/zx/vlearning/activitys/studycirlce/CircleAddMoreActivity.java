/*
 * Shows a three-tab screen for finding more study circles, each tab backed by one page of a single
 * ViewPager. Tab clicks and page swipes both go through setSeclectedTab, which highlights the tab,
 * moves the pager and loads that tab's list the first time it is shown. loadData builds a
 * CirlcleListView on the current page, passing the typed keyword and the tab index plus one as the
 * list type. The search button and the keyboard search action reload the current tab with the
 * keyword. Both the back button and the back key set result code 9 before finishing.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习圈加入更多
 * 
 */
public class CircleAddMoreActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton ibtnBack = null;// 返回键
	private TextView tvTitle = null;// 标题
	private EditText etKeyword = null;// 关键字
	private ImageButton ibtnSearch = null;// 搜索按钮
	private String keyWord = "";// 搜索的关键字
	private ViewPager pager = null;// viewpage
	private List<View> viewLists;// 视图集合
	private TextView tvNew, tvHot, tvMe;// 最新,最热,我的
	private TextView tvLineNew, tvLineHot, tvLineMe;// 最新,最热,我的分隔线
	/**
	 * Index of the current tab and pager page, from 0 to 2. It picks which page view and which
	 * list type loadData uses.
	 */
	private int selectTopTabIndex = 0;// 初始选中是最新
	private CustomApplication application = null;
	/**
	 * One flag per tab, cleared after that tab's first load so later visits keep the list already
	 * shown instead of fetching it again.
	 */
	private boolean isFirstFresh = true;
	private boolean isSecondFresh = true;
	private boolean isThirdFresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_add_more);
		initViews();
		initEvents();
		// Set before the first tab is selected, because that selection calls loadData, which reads
		// the user id from it.
		application = (CustomApplication) getApplication();
		setSeclectedTab(selectTopTabIndex);
	}

	private void initViews() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("添加更多");
		etKeyword = (EditText) findViewById(R.id.et_circle_add_more_search);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtn_circle_add_more);
		tvNew = (TextView) findViewById(R.id.tv_circle_add_new);
		tvHot = (TextView) findViewById(R.id.tv_circle_add_hot);
		tvMe = (TextView) findViewById(R.id.tv_circle_add_me);
		tvLineNew = (TextView) findViewById(R.id.tv_circle_add_new_line);
		tvLineHot = (TextView) findViewById(R.id.tv_circle_add_hot_line);
		tvLineMe = (TextView) findViewById(R.id.tv_circle_add_me_line);
		// The tags hold each tab's index so onClick can pass it straight to setSeclectedTab.
		tvNew.setTag(0);
		tvHot.setTag(1);
		tvMe.setTag(2);
		pager = (ViewPager) findViewById(R.id.viewpage);
	}

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		tvMe.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		viewLists = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// One page per tab, all from the same layout. Each page later gets its own CirlcleListView
		// bound to its list.
		for (int i = 0; i < 3; i++) {
			View v = inflater.inflate(R.layout.view_study_add_more, null);
			viewLists.add(v);
		}
		pager.setAdapter(new ViewPagerAdapter(viewLists));
		pager.setOnPageChangeListener(new PageChangeClick());

		etKeyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadData();
				}
				// Returning false lets the editor's default handling of the action continue after
				// the search starts.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			setResult(9);
			finish();
		} else if (v == ibtnSearch) {
			loadData();
		} else {
			// Any other clicked view is one of the three tabs, whose tag is its index.
			setSeclectedTab((Integer) v.getTag());
		}
	}

	/** 左右滑动监听器 **/
	private class PageChangeClick implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int postion) {
			selectTopTabIndex = postion;
			setSeclectedTab(postion);
		}
	}

	/**
	 * Resets all three tabs to the normal colour with no underline, then highlights only the
	 * chosen one. If moving the pager changes the page, onPageSelected calls back in before the
	 * switch runs. That inner call does the first load and clears the flag, so the page still
	 * loads only once.
	 */
	private void setSeclectedTab(final int position) {
		tvNew.setTextColor(getResources().getColor(R.color.circle_add_normal));
		tvHot.setTextColor(getResources().getColor(R.color.circle_add_normal));
		tvMe.setTextColor(getResources().getColor(R.color.circle_add_normal));
		tvLineNew.setVisibility(View.GONE);
		tvLineHot.setVisibility(View.GONE);
		tvLineMe.setVisibility(View.GONE);
		selectTopTabIndex = position;
		pager.setCurrentItem(position);
		switch (position) {
		case 0:
			tvNew.setTextColor(getResources().getColor(R.color.login_text));
			tvLineNew.setVisibility(View.VISIBLE);
			if (isFirstFresh) {
				loadData();
				isFirstFresh = false;
			}
			break;
		case 1:
			tvHot.setTextColor(getResources().getColor(R.color.login_text));
			tvLineHot.setVisibility(View.VISIBLE);
			if (isSecondFresh) {
				loadData();
				isSecondFresh = false;
			}
			break;
		case 2:
			tvMe.setTextColor(getResources().getColor(R.color.login_text));
			tvLineMe.setVisibility(View.VISIBLE);
			if (isThirdFresh) {
				loadData();
				isThirdFresh = false;
			}
			break;
		}

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The keyword is read at each load, so a tab opened after typing is filtered by it too.
		// The new CirlcleListView replaces the adapter on that page's list; for example, tab 1
		// (hot) asks for type 2.
		keyWord = etKeyword.getText().toString();
		// 加载列表
		new CirlcleListView(this, viewLists.get(selectTopTabIndex),
				application.getUserModel().getId(), selectTopTabIndex + 1,
				keyWord);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gives the same result as the back button, and the event is still passed to
		// the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(9);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
