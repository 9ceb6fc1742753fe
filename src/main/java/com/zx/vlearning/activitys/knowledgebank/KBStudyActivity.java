/*
 * Shows one of three study lists (collected, recommended, or recommendation management, chosen by
 * the intent's "type" extra), split into document, video and activity pages of a ViewPager.
 * onCreate reads the type and the study circle, builds the three KBStudyView pages, wires the tab
 * buttons and fetches per-category counts for the tab labels. Tab taps and page swipes both go
 * through changeTab, which moves the underline, marks the selected tab and loads the video or
 * activity page the first time it is shown. Only the document page loads at startup.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识钱库学习
 */
public class KBStudyActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private final String TAG = "KBStudyActivity";
	
	/**
	 * Values of mType, passed on to each page and used to pick the title and request names; any
	 * other value leaves the title unset and falls back to the collection requests.
	 */
	public static final int COLLECT = 1;
	public static final int RECOMMEND = 2;
	public static final int MANAGE = 3;
	
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;

	private Button btnTabWord = null;
	private Button btnTabVideo = null;
	private Button btnTabActivity = null;
	
	private TextView tvSelectLine = null;
	
	private ViewPager viewPager = null;
	private ArrayList<View> viewList = null;
	
	private int mType = 1;
	
	private CircleListModel circleModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb_study);
		
		Intent intent = this.getIntent();
		if(intent != null){
			mType = intent.getIntExtra("type", COLLECT);
		}
		
		// loadCountData reads this model's id for its studyCircle parameter, so it must be set
		// before that call.
		circleModel = ((CustomApplication)getApplication()).getCircleListModel();
		
		initViews();
		initEvents();
		
		loadCountData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		if(mType == COLLECT){
			tvTitle.setText("收藏学习");
		}else if(mType == RECOMMEND){
			tvTitle.setText("推荐学习");
		}else if(mType == MANAGE){
			tvTitle.setText("推荐管理");
		}
		
		btnTabWord = (Button) findViewById(R.id.btn_tab_word);
		// The document tab starts selected to match page 0, the ViewPager's initial page.
		btnTabWord.setSelected(true);
		btnTabVideo = (Button) findViewById(R.id.btn_tab_video);
		btnTabActivity = (Button) findViewById(R.id.btn_tab_activity);

		tvSelectLine = (TextView) findViewById(R.id.tv_select_line);
		// The underline is one third of the screen width, one per tab; changeTab later offsets it
		// by whole widths.
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams)tvSelectLine.getLayoutParams();	
		lineParams.width = DeviceUtil.getScreenPixels(this).widthPixels / 3;
		tvSelectLine.setLayoutParams(lineParams);
		
		viewList = new ArrayList<View>();

		// The order of viewList fixes the index mapping used by changeTab: 0 document, 1 video, 2
		// activity.
		KBStudyView wordStudyView = new KBStudyView(this, mType, KBStudyView.WORD);
		viewList.add(wordStudyView);
		// Only the document page loads now; the video and activity pages stay unloaded until
		// changeTab first selects them.
		wordStudyView.loadData();

		KBStudyView videoStudyView = new KBStudyView(this, mType, KBStudyView.VIDEO);
		viewList.add(videoStudyView);
		
		KBStudyView activityStudyView = new KBStudyView(this, mType, KBStudyView.ACTIVITY);
		viewList.add(activityStudyView);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));	
		viewPager.setOnPageChangeListener(this);		
	}

	/**
	 * 初始化控件事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);

		btnTabWord.setOnClickListener(this);
		btnTabVideo.setOnClickListener(this);
		btnTabActivity.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			
			// The same result code is returned here and from the back key.
			setResult(10);
			finish();
					
		}else {
		
			// Tab buttons carry a numeric string tag counted from 1; subtracting one gives the
			// page index, so a tag of "2" selects the video page at index 1.
			int tag = Integer.parseInt((String)v.getTag());
			// setCurrentItem also fires onPageSelected when the page changes, so changeTab can run
			// twice for one tap; the isLoad checks keep the second run from loading again.
			viewPager.setCurrentItem(tag - 1);
			changeTab(tag - 1);
			
		}
	}
	
	/**
	 * The left margin is the underline width times the index: on a 1080-pixel-wide screen the
	 * width is 360, so index 2 places it at 720.
	 */
	private void changeTab(int index){
		
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams)tvSelectLine.getLayoutParams();	
		lineParams.leftMargin = lineParams.width * index;
		tvSelectLine.setLayoutParams(lineParams);
		
		// Clear all three first so that only one tab shows as selected for indexes 0 to 2.
		btnTabWord.setSelected(false);
		btnTabVideo.setSelected(false);
		btnTabActivity.setSelected(false);
		switch (index) {
		case 0:
			btnTabWord.setSelected(true);
			break;
		case 1:
			btnTabVideo.setSelected(true);
			
			KBStudyView videoStudyView = (KBStudyView)viewList.get(1);
			// isLoad turns true as soon as loadData starts, so this path fetches a page at most
			// once even if that first request fails; later fetches come from the page's own
			// refresh and footer.
			if(!videoStudyView.isLoad()){
				videoStudyView.loadData();
			}
			
			break;
		case 2:
			btnTabActivity.setSelected(true);

			KBStudyView activityStudyView = (KBStudyView)viewList.get(2);
			if(!activityStudyView.isLoad()){
				activityStudyView.loadData();
			}
			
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
		// Swipes reach changeTab through here; taps reach it through onClick.
		changeTab(position);
	}
	
	/**
	 * 加载统计数据
	 */
	private void loadCountData(){
		
		// Picks the statistics request from mType, defaulting to the collection one; the result
		// only relabels the tabs and does not touch the page lists.
		String type = "collectCourseStatis"; 
		if(mType == RECOMMEND){
			type = "recommendCourseStatis";
		}else if(mType == MANAGE){
			type = "myRecommendStatis";
		}
		
		HttpParam httpParam = new HttpParam("GET");
        httpParam.setUrl("http://www.learning-portal.example/bankCourse/courseService.jws?" + type + "&studyCircle=" + circleModel.getId());

        // With no model class given, success receives the raw response text, which is parsed below
        // as JSON.
        ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {
            	
            	try{
            		
            		// The three counts are read from the "obj" object; a missing field or
            		// malformed text lands in the catch, which leaves the tab labels unchanged and
            		// shows a toast.
            		JSONObject objJson = new JSONObject((String) value).getJSONObject("obj");
            		
            		int docCount = objJson.getInt("docCount");
            		int videoCount = objJson.getInt("videoCount");
            		int activityCount = objJson.getInt("activityCount");
            		
            		btnTabWord.setText("文档 " + docCount);
                	btnTabVideo.setText("视频 " + videoCount);
                	btnTabActivity.setText("活动 " + activityCount);
            		
            	}catch(JSONException e){
        			LogUtil.e(TAG, e.getMessage());
        			
        			Toast.makeText(KBStudyActivity.this, "解析数据错误！",
                            Toast.LENGTH_SHORT).show();
        		}
            	
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {	
            	
            	Toast.makeText(KBStudyActivity.this, e.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
            	
            }
        });

        httpTask.execute();	
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
		
			// The back key sets the same result as the top-left button before the activity
			// finishes.
			setResult(10);
			finish();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
