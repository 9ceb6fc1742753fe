/*
 * Hosts a three-page ViewPager with the broadcast list, group chat and personal views, under a
 * title bar that shows the current study circle's name. Tab label taps, page swipes and returns
 * from child screens all go through changeTab, which highlights one tab, sets currentTab and shows
 * or hides the search bar. currentTab decides which view receives a search keyword and which
 * screen the right button opens. When a child screen returns, its result code decides which page
 * is reloaded.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.group.ChatView;
import com.zx.vlearning.activitys.community.group.CreatChatRoomActivity;
import com.zx.vlearning.activitys.community.me.SquareMeView;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;

/**
 * 
 * @类名:SquareActivity
 * @类说明:课堂广播
 *
 */
public class SquareActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	
	private ImageButton ibtnLeft = null;							//左边按钮
	private TextView tvTitle = null;								//标题
	private Button btnRight = null;									//右边按钮
	private TextView btnTabSquare = null;							//课堂广播标签
	private TextView btnTabChat = null;								//群聊标签
	private TextView btnTabMe = null;								//个人标签
	private RelativeLayout rlSearch = null;							//搜索布局
	private EditText etSearch = null;								//搜索输入框
	private ImageButton ibtnSearch = null;							//搜索按钮
	private ViewPager viewPager = null;								//切换标签管理器
	private SquareView squareView = null;							//课堂广播布局
	private ChatView chatView = null;								//群聊布局
	private SquareMeView squareMeView = null;						//个人布局
	private ArrayList<View> viewList = null;						//视图容器
	private TextView t1 = null;
	private TextView t2 = null;
	private TextView t3 = null;

	
	/**
	 * Holds the last submitted search text. It is read from etSearch on the keyboard search action
	 * or on a search button tap.
	 */
	private String keyWord = "";									//关键字
	/**
	 * Page index: 0 is broadcast, 1 is chat and 2 is personal. Only changeTab updates it. It
	 * starts at 0, matching the pager's first page.
	 */
	private int currentTab = 0;										//当前标签索引
	private InputMethodManager imm = null;			
	private CustomApplication application = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		// Must be assigned before initViews, which reads the circle model from it for the title.
		application = (CustomApplication) getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initViews must run first, because initEvents attaches listeners to the views that
		// initViews looks up.
		initViews();
		initEvents();
	}



	/**
	 * 方法名:initViews
	 * 描述:初始化界面控件
	 */
	private void initViews() {

		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		
		
		ibtnLeft.setImageResource(R.drawable.public_top_nav_index_btn_nomal);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		tvTitle.setText(application.getCircleListModel().getName());
		btnRight.setText("");
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		rlSearch = (RelativeLayout) findViewById(R.id.rfl_search);
		etSearch = (EditText) findViewById(R.id.et_square_search);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtn_square_search);
		
		btnTabSquare = (TextView) findViewById(R.id.btn_square_tab_square);
		btnTabChat = (TextView) findViewById(R.id.btn_square_tab_chat);
		btnTabMe = (TextView) findViewById(R.id.btn_square_tab_me);
		t1 = (TextView) findViewById(R.id.tvLine111);
		t2 = (TextView) findViewById(R.id.tvLine112);
		t3 = (TextView) findViewById(R.id.tvLine113);
		initialize();
		
	}
	
	
	/**
	 * 
	 * @方法名:initialize
	 * @描述:创建三个标签页面并绑定到ViewPager
	 * @返回:void
	 */
	private void initialize() {
		
		// The order of the adds fixes the page indices 0, 1 and 2 that changeTab and the tab tags
		// rely on.
		viewList = new ArrayList<View>();

		squareView = new SquareView(this);
		viewList.add(squareView);
		squareView.loadData();
		
		chatView = new ChatView(this);
		viewList.add(chatView);
		
		squareMeView= new SquareMeView(this);
		viewList.add(squareMeView);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		// Swipes reach changeTab through onPageSelected, so the tab labels follow the visible
		// page.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 方法名:initEvents
	 * 描述:初始化界面事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnTabSquare.setOnClickListener(this);
		btnTabChat.setOnClickListener(this);
		btnTabMe.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. On page 2 the keyword is stored but no view
				// reloads. Returning false leaves the event to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyWord = etSearch.getText().toString();
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if(currentTab == 1)
						chatView.loadKeyWordData(keyWord);
					else if(currentTab == 0)
						squareView.loadKeyWordData(keyWord);
						
				}
				return false;
			}
		});
	}


	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			finish();
		}else if(v == btnRight){
			// On the chat tab this opens chat room creation; on tabs 0 and 2 it opens
			// AddSquareActivity. Both use request code 10, and onActivityResult branches on the
			// result code only.
			if(currentTab == 1){
				Intent intent = new Intent(SquareActivity.this, CreatChatRoomActivity.class);
				startActivityForResult(intent, 10);
			}
			else{
				Intent intent = new Intent(SquareActivity.this, AddSquareActivity.class);
				startActivityForResult(intent, 10);
			}
		}else if(v == ibtnSearch){
			keyWord = etSearch.getText().toString();
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(currentTab == 1)
				chatView.loadKeyWordData(keyWord);
			else if(currentTab == 0)
				squareView.loadKeyWordData(keyWord);
		}else{
			// 标签按钮的tag为从1开始的页面序号
			int tag = Integer.parseInt((String)v.getTag());
			// Example: a tab whose tag is "2" calls changeTab(1) and shows page 1. setCurrentItem
			// can fire onPageSelected, which runs changeTab again with the same index and reaches
			// the same state.
			changeTab(tag-1);
			viewPager.setCurrentItem(tag-1);
		}
	}
	
	/**
	 * 
	 * @方法名:changeTab
	 * @描述:切换标签的选中状态及顶部按钮
	 * @param index
	 * @返回:void
	 */
	private void changeTab(int index) {
		
		// Every tab is first reset to the unselected colour and every underline is hidden, so the
		// switch only needs to highlight one. An index outside 0 to 2 leaves all tabs reset and
		// currentTab unchanged.
		btnTabSquare.setTextColor(Color.parseColor("#BCBDC1"));
		btnTabChat.setTextColor(Color.parseColor("#BCBDC1"));
		btnTabMe.setTextColor(Color.parseColor("#BCBDC1"));
		
		
		t1.setVisibility(View.GONE);
		t2.setVisibility(View.GONE);
		t3.setVisibility(View.GONE);
		
		switch (index) {
		case 0:
			btnTabSquare.setTextColor(Color.parseColor("#50C5CC"));
			btnRight.setText("");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
			currentTab = 0;
			t1.setVisibility(View.VISIBLE);
			rlSearch.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnTabChat.setTextColor(Color.parseColor("#50C5CC"));
			// Unlike cases 0 and 2, this case leaves the right button's text and background as
			// they were.
			btnRight.setVisibility(View.VISIBLE);
			currentTab = 1;
			t2.setVisibility(View.VISIBLE);
			rlSearch.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnTabMe.setTextColor(Color.parseColor("#50C5CC"));
			btnRight.setText("");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
			currentTab = 2;
			t3.setVisibility(View.VISIBLE);
			// The search bar is hidden here because the keyword only ever reaches pages 0 and 1.
			rlSearch.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		// Keeps the tab state in step with swipes as well as with taps.
		changeTab(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 10 moves the pager to the broadcast page and reloads it. Result code 8 marks
		// the chat tab and reloads chat without calling setCurrentItem. Any other code changes
		// nothing.
		if (resultCode == 10) { // 课堂广播
			changeTab(0);
			viewPager.setCurrentItem(0);
			// Resetting to page 1 makes loadData replace the list instead of appending to it.
			squareView.pageIndex = 1;
			squareView.loadData();
		}else if (resultCode == 8) { 	// 群聊
			changeTab(1);
			chatView.loadData();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
