/*
 * Manages the current study circle's recommendations as three swipeable pages: documents, videos
 * and activities. Each tab label also shows a count. onCreate takes the circle from the
 * application object, builds the three KBRecommendView pages and starts the count request. Only
 * the document page loads at once; the other two load on their first selection. Tab taps and
 * swipes both end in changeTab, which moves the underline, sets the selected button and triggers
 * that lazy load. Leaving by the back button or back key sets result code 10 before finishing.
 */
package com.zx.vlearning.activitys.knowledgebank;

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
 * 推荐管理列表
 *
 */
public class KBRecommendActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private final String TAG = KBRecommendActivity.class.getSimpleName();

	/**
	 * 控件
	 */
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnTabWord = null;
	private Button btnTabVideo = null;
	private Button btnTabActivity = null;
	/**
	 * One third of the screen wide; changeTab shifts it by setting its left margin.
	 */
	private TextView tvSelectLine = null;   //选中项得下划线说明

	private ViewPager viewPager = null;

	private ArrayList<View> viewList = null;

	/**
	 * Taken from the application object; its id filters the count request.
	 */
	private CircleListModel circleModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb_study);
		circleModel = ((CustomApplication) getApplication()).getCircleListModel();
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
		tvTitle.setText("推荐管理");
		btnTabWord = (Button) findViewById(R.id.btn_tab_word);
		// Matches the pager's initial page 0.
		btnTabWord.setSelected(true);
		btnTabVideo = (Button) findViewById(R.id.btn_tab_video);
		btnTabActivity = (Button) findViewById(R.id.btn_tab_activity);
		tvSelectLine = (TextView) findViewById(R.id.tv_select_line);
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine
				.getLayoutParams();
		// On a 1080-pixel-wide screen the underline is 360 px wide, so tab index 2 gives it a left
		// margin of 720.
		lineParams.width = DeviceUtil.getScreenPixels(this).widthPixels / 3;
		tvSelectLine.setLayoutParams(lineParams);

		viewList = new ArrayList<View>();
		KBRecommendView wordStudyView = new KBRecommendView(this,
				KBRecommendView.WORD); //文档
		viewList.add(wordStudyView);
		// Only the document page loads here; changeTab loads the video and activity pages on first
		// selection.
		wordStudyView.loadData();
		KBRecommendView videoStudyView = new KBRecommendView(this,
				KBRecommendView.VIDEO);  //视频
		viewList.add(videoStudyView);
		KBRecommendView activityStudyView = new KBRecommendView(this,
				KBRecommendView.ACTIVITY); //活动
		viewList.add(activityStudyView);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The insertion order fixes the page indices 0, 1 and 2 that changeTab's cases rely on.
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnTabWord.setOnClickListener(this);
		btnTabVideo.setOnClickListener(this);
		btnTabActivity.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			// Same result code as the back-key path.
			setResult(10);
			finish();
		} else {
			// Each tab button's tag must be a numeric string and is 1-based, so tag "2" selects
			// page 1.
			int tag = Integer.parseInt((String) v.getTag());
			// When the page changes, setCurrentItem also fires onPageSelected, so changeTab may
			// run twice. That is harmless because it only resets state, and isLoad prevents a
			// second load.
			viewPager.setCurrentItem(tag - 1);
			changeTab(tag - 1);
		}
	}

	/**
	 * 改变TAB
	 */
	private void changeTab(int index) {
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) tvSelectLine
				.getLayoutParams();
		// Index times the one-third width, e.g. index 1 gives a margin equal to one tab width.
		lineParams.leftMargin = lineParams.width * index;
		tvSelectLine.setLayoutParams(lineParams);

		// Clears every tab before selecting one, so exactly one button stays selected for indices
		// 0 to 2.
		btnTabWord.setSelected(false);
		btnTabVideo.setSelected(false);
		btnTabActivity.setSelected(false);

		switch (index) {
		case 0:
			btnTabWord.setSelected(true);
			break;
		case 1:
			btnTabVideo.setSelected(true);
			KBRecommendView videoStudyView = (KBRecommendView) viewList.get(1);
			// isLoad turns true on the first loadData call even if that load fails, so later
			// reloads come only from the page's own pull-refresh. Case 0 needs no check because
			// that page loaded in initViews.
			if (!videoStudyView.isLoad()) {
				videoStudyView.loadData();
			}
			break;
		case 2:
			btnTabActivity.setSelected(true);
			KBRecommendView activityStudyView = (KBRecommendView) viewList.get(2);
			if (!activityStudyView.isLoad()) {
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
		changeTab(position);
	}

	/**
	 * 加载各个推荐管理的统计数
	 */
	private void loadCountData() {
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.kb-server.example/bankCourse/"
				+ "courseService.jws?myRecommendStatis&&studyCircle="
				+ circleModel.getId());
		// With no model class, success receives the raw response string, which is parsed by hand
		// below.
		ModelTask httpTask = new ModelTask(httpParam, this, null,
				3);
		httpTask.setNeedShowDialog(false); // 不显示加载框
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					// Expects {"obj":{"docCount":…, "videoCount":…, "activityCount":…}}. A missing
					// key throws JSONException, which leaves the labels as they were and shows a
					// toast.
					JSONObject objJson = new JSONObject((String) value)
							.getJSONObject("obj");
					int docCount = objJson.getInt("docCount");
					int videoCount = objJson.getInt("videoCount");
					int activityCount = objJson.getInt("activityCount");
					btnTabWord.setText("文档 " + docCount);
					btnTabVideo.setText("视频 " + videoCount);
					btnTabActivity.setText("活动 " + activityCount);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					Toast.makeText(KBRecommendActivity.this, "解析数据错误！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(KBRecommendActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the result too; the key event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
