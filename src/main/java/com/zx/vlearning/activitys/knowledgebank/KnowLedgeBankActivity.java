/*
 * Hosts three swipeable pages for the current study circle under three tab buttons and a sliding
 * indicator line: two KnowledgebankView pages (modes 1 and 2) and a KBMeView. Tab clicks and page
 * swipes both pass through changeTab, which moves the line, marks one button selected, and loads
 * the second page the first time it is shown. Only the first page loads at creation. An activity
 * result with result code 10 switches to the second page and reloads it.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;

/**
 * 类描述：知识银行
 */
public class KnowLedgeBankActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	/**
	 * onClick parses each tab button's view tag as a number from 1 to 3.
	 */
	private Button btnTabAll = null,btnTabStudy=null,btnTabMe=null;//tab的三个按钮
	private TextView tvSelectLine = null;//选择条线
	private ViewPager viewPager = null;
	private ArrayList<View> viewList = null;
	private CustomApplication application = null;
	private KnowledgebankView kbAllView = null,kbStudyView=null;
	private KBMeView kbMeView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_bank);
		application = (CustomApplication) getApplication();
		initViews();
		initEvents();
		changeTab(0);
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews(){
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setImageResource(R.drawable.public_top_nav_index_btn_nomal);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		// The title is the name of the circle held by the application, so that model must already
		// be set.
		tvTitle.setText(application.getCircleListModel().getName());
		btnTabAll = (Button) findViewById(R.id.btn_tab_all);btnTabAll.setSelected(true);
		btnTabStudy = (Button) findViewById(R.id.btn_tab_study);
		btnTabMe = (Button) findViewById(R.id.btn_tab_me);
		tvSelectLine = (TextView) findViewById(R.id.tv_select_line);
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// The line is one third of the screen wide; e.g. 1080 px gives 360 px.
		lineParams.width = DeviceUtil.getScreenPixels(this).widthPixels/3;
		tvSelectLine.setLayoutParams(lineParams);
		viewList = new ArrayList<View>();
		// Only this page fetches its data now; the second loads lazily in changeTab.
		kbAllView =new KnowledgebankView(this, 1);kbAllView.execData();
		viewList.add(kbAllView);
		kbStudyView = new KnowledgebankView(this, 2);viewList.add(kbStudyView);
		kbMeView = new KBMeView(this);viewList.add(kbMeView);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Page order matches tab order, so page index and tab index are the same (0, 1, 2).
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(this);
	}
	
	private void initEvents(){
    	ibtnLeft.setOnClickListener(this);
    	btnTabAll.setOnClickListener(this);
    	btnTabStudy.setOnClickListener(this);
    	btnTabMe.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			finish();
		}else{
			// Any view other than the back button must carry a numeric string tag; e.g. tag "2"
			// selects page index 1.
			int tag = Integer.parseInt((String)v.getTag());
			// setCurrentItem normally also fires onPageSelected, so changeTab can run twice for
			// one click; for page 1 the second call is guarded by isLoad.
			viewPager.setCurrentItem(tag-1);
			changeTab(tag-1);
		}
		
	}
	
	/**
	 * Tab改变
	 * @param index
	 */
	private void changeTab(int index){
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine.getLayoutParams();
		// The margin is width times index; e.g. 360 px times index 2 moves the line to 720 px.
		lineParams.leftMargin = lineParams.width*index;
		tvSelectLine.setLayoutParams(lineParams);
		// Clearing all three buttons first leaves exactly one selected.
		btnTabAll.setSelected(false);
		btnTabStudy.setSelected(false);
		btnTabMe.setSelected(false);
		switch (index) {
			case 0:btnTabAll.setSelected(true);break;
			case 1:btnTabStudy.setSelected(true);
				KnowledgebankView knowledgebankView = (KnowledgebankView) viewList.get(1);
				// Loads the second page on its first visit only, judged by its isLoad flag.
				if(!knowledgebankView.isLoad()){knowledgebankView.execData();}
				break;
			case 2:btnTabMe.setSelected(true);break;
		}
	}

	@Override public void onPageScrollStateChanged(int arg0) {}
	@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int index) {
		changeTab(index);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child returning 10 triggers the switch and
		// reload, whatever the request code.
		if (resultCode == 10) {
			viewPager.setCurrentItem(1);
			changeTab(1);
			kbStudyView.execData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
