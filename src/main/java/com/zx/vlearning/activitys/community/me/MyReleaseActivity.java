/*
 * Shows the logged-in user's own posts in a paged list under a header with the user's unit name
 * and avatar. onCreate builds the views and header, wires refresh and footer listeners, then loads
 * page 1. loadDatas sends a POST to the sns list service with the current circle id and user id
 * taken from the application, and parses the result as SquareModel items. Success replaces the
 * adapter data on page 1 or appends it otherwise and hides the footer on a short page, while
 * failure steps a later page back so it can be retried.
 */
package com.zx.vlearning.activitys.community.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.adapter.SquareAdapter;
import com.zx.vlearning.activitys.community.model.SquareModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 
 * @ClassName: MyReleaseActivity
 * @Description: 我发布的
 */
public class MyReleaseActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyReleaseActivity";

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private TextView tvHeaderName = null;
	private CircularImage imgHeaderIcon = null;

	private SquareAdapter adapter = null;
	private CustomApplication application = null;
	private BitmapManage bitmapManage = null;

	/**
	 * 1-based page number sent as page_no; reset by refresh, advanced by the footer and rolled
	 * back on a failed later page.
	 */
	private int pageIndex = 1;
	/**
	 * Items asked for per page; fewer returned means no more pages.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_at_me);

		initViews();
		initEvents();

		loadDatas();
	}

	private void initViews() {
		// The application and bitmap manager are fetched first because the header needs the user
		// model.
		application = (CustomApplication) getApplication();
		bitmapManage = BitmapManage.getInstance(MyReleaseActivity.this);

		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("我发布的");

		listView = (RefreshListView) findViewById(R.id.rfl_listview);
		tvHeaderName = (TextView) findViewById(R.id.tv_my_release_header_name);
		tvHeaderName.setText(application.getUserModel().getUnitName());
		imgHeaderIcon = (CircularImage) findViewById(R.id.iv_my_release_header_icon);
		// The avatar path from the user model is prefixed with the service host and loaded into
		// the circular image.
		bitmapManage.get("http://www.study-circle.example" + application.getUserModel().getAvatar(), imgHeaderIcon);
		adapter = new SquareAdapter(MyReleaseActivity.this, 0, "");
		// Measures the list with both specs 0, which is MeasureSpec UNSPECIFIED, before the
		// adapter is attached.
		listView.measure(0, 0);
		listView.setAdapter(adapter);

		listView.showHeaderLoading();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadDatas();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex++;
				loadDatas();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		}
	}

	private void loadDatas() {
		// The first page shows the header spinner and later pages show the footer spinner.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.study-circle.example/sns/snsService.jws?list");
		// The circle comes from the application's current circle model and the user id from the
		// logged-in user; numbers are sent as strings.
		param.setParam("studyCircle", application.getCircleListModel().getId());
		param.setParam("wd", "");
		param.setParam("page_no", pageIndex + "");
		param.setParam("page_size", pageSize + "");
		param.setParam("type", "2");
		param.setParam("userId", application.getUserModel().getId());
		ModelTask task = new ModelTask(param, this, SquareModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				// The footer is reset to "more" first, and the count check below hides it again on
				// a short page.
				listView.showFooterMore();

				List<SquareModel> squareModels = (List<SquareModel>) value;

				if (pageIndex == 1) {
					if (squareModels.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无数据",
								Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(squareModels);
				} else {
					adapter.addDatas(squareModels);
				}

				// Example: 4 items with pageSize 10 hide the footer and set over, while 10 items
				// leave it showing "more".
				if (squareModels.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Only a failed later page restores the footer and undoes the increment, so the
				// next click requests the same page.
				if (pageIndex > 1) {
					listView.showFooterMore();
					pageIndex--;
				}
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 from a started activity reloads the list from page 1.
		if(resultCode==10){
			pageIndex = 1;
			loadDatas();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
