/*
 * Builds the study circle home screen: a list of live courses under a header that holds a search
 * box, three action buttons and a paged grid of circles, eight per page. onCreate starts three
 * requests. The first asks whether the user has created a circle and stores the answer in
 * checkCreated, which gates the create button. The second loads the circle list and rebuilds the
 * ViewPager pages and their dot indicator. The third loads a page of live courses into the list
 * adapter. Pull-to-refresh, search and a child result code of 9 re-run these loads, and Back asks
 * for confirmation before ending the app process.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.CustomLayout;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.components.ViewPagerAdapter;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.AlumniBookMainActivity;
import com.zx.vlearning.activitys.live.adapter.CircleListViewAdapter;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyCircleHomeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "StydyCircleHomeActivity";
	private Button btnRight = null;
	private TextView tvTitle = null;
	private LinearLayout llHeaderView = null;
	private Button btnHeaderSc = null;
	private Button btnHeaderAdd = null;
	private Button btnHeaderEdit = null;
	private ImageButton ibtnHeaderSearch = null;
	private EditText etHeaderSearch = null;
	private LayoutInflater layoutInflater = null;
	private RefreshListView listView = null;
	private CircleListViewAdapter adapter = null;
	private CustomLayout myLayout = null;
	private ViewPager viewPager = null;
	private ViewPagerAdapter myViewPagerAdapter = null;
	private LinearLayout pointLayout = null;
	/**
	 * Holds the circles from the latest circle load. The page count, dot count and showBottom all
	 * derive from its size divided by 8, rounded up.
	 */
	private List<CircleListModel> circleLists = null;
	private ArrayList<View> array;
	/**
	 * Index of the page whose dot is drawn as current. It is updated on page change and is not
	 * reset when circles reload.
	 */
	private int flipperFlag = 0;
	/**
	 * Sent as page_no, and set back to 1 whenever a non-blank search is sent.
	 */
	private int pageIndex = 1;
	private CustomApplication application = null;
	private InputMethodManager imm = null;
	private int deviceWidth = 0;
	private int height = 0;
	/**
	 * A value of 1 means the user may create a circle. It starts at 1 and is overwritten by the
	 * checkCreated reply, so until that reply arrives the create button opens the application
	 * form.
	 */
	private int checkCreated = 1;
	/**
	 * Page count as last computed by initFlipper.
	 */
	private int MAX_VIEW = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stydy_circle_home);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		application = (CustomApplication) getApplication();
		circleLists = new ArrayList<CircleListModel>();
		deviceWidth = DeviceUtil.getScreenPixels(this).widthPixels;
		// Height of one grid row: a quarter of the width left after dip2px(20) of padding and
		// three 10px column gaps, plus 40px and dip2px(30). With width 1080, dip2px(20)=60 and
		// dip2px(30)=90, this gives (1080-60-30)/4 = 247, then 247+40+90 = 377 px.
		height = (deviceWidth - DeviceUtil.dip2px(this, 20) - 10 * 3) / 4 + 20 * 2 + DeviceUtil.dip2px(this, 30);
		// Views must exist before initEvents binds listeners to them and before the load callbacks
		// touch the list, pager and dot layout.
		initViews();
		initEvents();
		checkIfCreated();
		loadCircleDatas();
		loadLiveData(null);
	}

	private void initViews() {
		layoutInflater = LayoutInflater.from(this);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("童学圈");

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.public_bottom_navbtn_myself);

		llHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.study_home_header_view, null);
		btnHeaderSc = (Button) llHeaderView.findViewById(R.id.btn_study_home_header_sc);
		btnHeaderAdd = (Button) llHeaderView.findViewById(R.id.btn_study_home_header_add);
		btnHeaderEdit = (Button) llHeaderView.findViewById(R.id.btn_study_home_header_edit);
		etHeaderSearch = (EditText) llHeaderView.findViewById(R.id.et_study_home_header_search);
		ibtnHeaderSearch = (ImageButton) llHeaderView.findViewById(R.id.ibtn_study_home_header_search);

		// measure(0,0) uses an unspecified spec, which gives the header its natural size before it
		// joins the list.
		llHeaderView.measure(0, 0);

		myLayout = (CustomLayout) llHeaderView.findViewById(R.id.mylayout);
		// The pager area is full width and two rows tall, which fits a page of eight circles in
		// four columns and two rows.
		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(deviceWidth, height * 2);
		myLayout.setLayoutParams(parm);
		viewPager = (ViewPager) llHeaderView.findViewById(R.id.viewPager);
		pointLayout = (LinearLayout) llHeaderView.findViewById(R.id.point_layout);
		myLayout.setChild_viewpager(viewPager);

		listView = (RefreshListView) findViewById(R.id.listview);
		adapter = new CircleListViewAdapter(this);
		// The header scrolls with the live-course rows as the list's first item.
		listView.addHeaderView(llHeaderView);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setDivider(null);

		// 添加
		View footer = getLayoutInflater().inflate(R.layout.stydy_circle_footer, null);
		footer.measure(0, 0);
		listView.addFooterView(footer);
		
		listView.setFooterDividersEnabled(false);

	}

	private void initEvents() {
		btnRight.setOnClickListener(this);
		btnHeaderAdd.setOnClickListener(this);
		btnHeaderEdit.setOnClickListener(this);
		btnHeaderSc.setOnClickListener(this);
		ibtnHeaderSearch.setOnClickListener(this);
		listView.hiddenFooter();
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads the circles and reapplies the current search text to the live
				// list. An empty box sends no filter.
				loadCircleDatas();
				loadLiveData(etHeaderSearch.getText().toString());
			}
		});

		etHeaderSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					imm.hideSoftInputFromWindow(etHeaderSearch.getWindowToken(), 0);
					loadLiveData(etHeaderSearch.getText().toString());
				}
				// Returning false leaves the keyboard action's default handling in place.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == btnRight) {
			intent(UserCenterActivity.class);
		} else if (v == btnHeaderAdd) {
			intent = new Intent(this, CircleAddMoreActivity.class);
			// All three child screens use request code 10. onActivityResult ignores the request
			// code and reacts only to result code 9.
			this.startActivityForResult(intent, 10);
		} else if (v == btnHeaderEdit) {
			// Creating is allowed only while checkCreated is 1. Any other value from the server
			// shows a notice that each account may create only one circle.
			if (checkCreated == 1) {
				intent = new Intent(this, ApplyForCircleActivity.class);
				this.startActivityForResult(intent, 10);
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "您已创建过童学圈，每个账户只能创建一个童学圈");
			}
		} else if (v == ibtnHeaderSearch) {
			// Runs the same search as the keyboard action: hide the keyboard, then reload with the
			// typed text.
			imm.hideSoftInputFromWindow(etHeaderSearch.getWindowToken(), 0);
			loadLiveData(etHeaderSearch.getText().toString());
		} else if (v == btnHeaderSc) {
			intent = new Intent(this, AlumniBookMainActivity.class);
			this.startActivityForResult(intent, 10);
		}
	}

	private void intent(Class<?> c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
	}

	private void loadCircleDatas() {
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.studycircle.example/studyCircle/studyCircleService.jws?indexList");

		listView.showHeaderDone();

		ModelTask task = new ModelTask(param, this, CircleListModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				// A fresh list replaces the old one before parsing, so circles from an earlier
				// load don't linger. If parsing fails partway, the list keeps only the entries
				// read so far and the pager is not rebuilt.
				circleLists = new ArrayList<CircleListModel>();
				try {
					// Expects a JSON object whose "obj" object holds the circles in a "list"
					// array. Each element fills one CircleListModel through setDatas.
					JSONObject obj = new JSONObject(value.toString()).getJSONObject("obj");

					JSONArray jsonArray = obj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						CircleListModel circleListModel = new CircleListModel();
						circleListModel.setDatas(jsonArray.getJSONObject(i));
						circleLists.add(circleListModel);
					}

					// Eight circles per page, rounded up: 17 circles give ceil(2.125) = 3 pages,
					// and 0 circles give no pages.
					int PageCount = (int) Math.ceil(circleLists.size() / 8.0); // 需要的页数
					array = new ArrayList<View>();
					for (int i = 0; i < PageCount; i++) {
						GridView gridView = new GridView(StudyCircleHomeActivity.this);
						// Each page receives the whole list together with its page index and a
						// page size of 8.
						gridView.setAdapter(new GirdAdapter(StudyCircleHomeActivity.this, circleLists, i, 8));
						gridView.setNumColumns(4);
						gridView.setScrollbarFadingEnabled(false);
						gridView.setCacheColorHint(0); //  设置拖动背景色
						gridView.setVerticalSpacing(35);
						gridView.setHorizontalSpacing(20);
						array.add(gridView);
					}
					// A new pager adapter replaces the old one on each load, so the pager shows
					// only pages built from this response.
					myViewPagerAdapter = new ViewPagerAdapter(array);
					viewPager.setAdapter(myViewPagerAdapter);
					// The dots are built after the pages, so both use the same circleLists size.
					initFlipper();

				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	private void initFlipper() {
		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		fillParams.leftMargin = 10;

		// Dots from an earlier load are cleared before the new ones are added.
		pointLayout.removeAllViews();

		MAX_VIEW = (int) Math.ceil(circleLists.size() / 8.0);
		if (MAX_VIEW > 0) {
			// A single page gets no dots. Two or more pages get one dot each, and the dot at
			// flipperFlag is drawn as current.
			if (MAX_VIEW != 1) {
				for (int i = 0; i < MAX_VIEW; i++) {
					ImageView pointView = new ImageView(this);
					if (flipperFlag == i) {
						// 轮播图索引，当前选中样式
						pointView.setImageResource(R.drawable.learninggroug_icon_index_current);
					} else {
						// 轮播图索引，未被选中样式
						pointView.setImageResource(R.drawable.learninggroug_icon_index_normal);
					}
					pointView.setLayoutParams(fillParams); // 使用同样的填充参数
					pointLayout.addView(pointView);
				}
			}
			// The listener keeps flipperFlag and the dots in step with swiping.
			viewPager.setOnPageChangeListener(new PageChangeClick());
		}

	}

	private class PageChangeClick implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			viewPager.setCurrentItem(arg0);
			// Stored so that showBottom, and any later initFlipper, mark this page.
			flipperFlag = arg0;
			showBottom();

		}
	}

	private void showBottom() {
		// 轮播图索引
		// 动态控制轮播图下面对应的点
		viewPager.setCurrentItem(flipperFlag);
		// Every dot is reset to normal first, so only the dot at flipperFlag ends up marked.
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.learninggroug_icon_index_normal);
		}

		// Same page count as initFlipper uses.
		int count = (int) Math.ceil(circleLists.size() / 8.0);
		if (circleLists != null && count > 0) {
			// 切换轮播
			((ImageView) pointLayout.getChildAt(flipperFlag)).setImageResource(R.drawable.learninggroug_icon_index_current);
		}
	}

	/**
	 * POSTs for one page of live courses, ten per page, with flag 1. Text that is not null, empty
	 * or whitespace adds teacherOrCno and restarts paging at 1. Null or blank text, as sent from
	 * onCreate, requests the list unfiltered.
	 */
	private void loadLiveData(String searchEdit) {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.studycircle.example/course/liveCourseService.jws?listLiveCourcePage");
		param.setParam("page_no", pageIndex + "");
		param.setParam("page_size", "10");
		param.setParam("flag","1");

		if (StringUtils.isNotBlank(searchEdit)) {
			param.setParam("teacherOrCno", searchEdit);
			pageIndex = 1;
			param.setParam("page_no", pageIndex + "");
		}

		// ModelTask is given LiveCircleModel for this reply, and success passes the returned List
		// to the adapter.
		ModelTask task = new ModelTask(param, this, LiveCircleModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				adapter.changeDatas((List) value);
			}

			@Override
			public void update(int process) {
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
	private void checkIfCreated() {
		HttpParam param = new HttpParam("GET");
		// The user id is appended to the request, so application.getUserModel() must be set before
		// this screen opens.
		param.setUrl("http://www.studycircle.example/studyCircle/studyCircleService.jws?checkCreated" + "&&userId=" + application.getUserModel().getId());
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void success(Object value) {
				try {
					JSONObject obj = new JSONObject(value.toString());
					// The reply's "obj" integer becomes checkCreated. On a parse error or a failed
					// request the earlier value, 1 at start, stays.
					checkCreated = obj.getInt("obj");
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
			@Override
			public void update(int process) {
			}
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		// Unlike the other two requests, this one does not call setNeedShowDialog(true).
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns result code 9 reloads the circle pager. The request code isn't
		// checked, and the live list isn't reloaded.
		if (resultCode == 9) {
			loadCircleDatas();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling doesn't close the activity;
		// only confirming the dialog exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            
            builder.setMessage("确定要退出吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeApp();
				}
            });
            // The null listener means the negative button only dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.show();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Calls finishAll and then kills this process, so the whole app stops rather than just this
	 * screen.
	 */
	private void closeApp() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}


}
