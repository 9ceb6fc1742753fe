/*
 * Shows the current user's live-course applications in a pull-to-refresh list loaded page by page
 * from the course service. initData sends a GET for pageIndex and pageSize and parses the reply as
 * LiveCircleModel items. Pulling down resets pageIndex to 1, and the footer adds one, before each
 * calls initData again. Page 1 replaces the adapter's rows and later pages append, and a short
 * page marks the list as finished.
 */
package com.zx.vlearning.activitys.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.asyTask.OnFinishTaskListenerAdaper;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.adapter.MyLiveListViewAdapter;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

public class MyApplyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton back;

	private TextView title;

	private UserModel user;

	private RefreshListView listView;

	/**
	 * A 1-based page number, changed by the refresh and footer handlers just before initData runs.
	 */
	private int pageIndex = 1;

	private int pageSize = 10;

	private MyLiveListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list);
		user = ((CustomApplication) getApplication()).getUserModel();
		initView();
		initEvent();
		initData();

	}

	private void initData() {
		// The first page shows the header spinner and later pages show the footer one.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam p = new HttpParam("GET");
		p.setUrl("http://www.course-portal.example"
				+ "/course/liveCourseService.jws?listMyApplyLiveCourse&&userId="
				+ user.getId() + "&page_no=" + pageIndex + "&page_size="
				+ pageSize);
		ModelTask task = new ModelTask(p, this, LiveCircleModel.class, 1);
		task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				@SuppressWarnings("unchecked")
				List<LiveCircleModel> va = (List<LiveCircleModel>) value;
				// Replacing on page 1 makes a refresh drop old rows instead of repeating them.
				if (pageIndex == 1) {
					adapter.changeDatas(va);
				} else {
					adapter.addDatas(va);
				}
				// Fewer rows than pageSize means the last page. For example, 7 of 10 hides the
				// footer, while exactly 10 keeps "more" showing even if nothing follows.
				if (va.size() < pageSize) {
					listView.setOver(true);
					listView.hiddenFooter();
				} else {
					listView.setOver(false);
					listView.showFooterMore();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// This undoes the increment from the footer click, so the next tap asks for the
				// same page again.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				showToastShort(e.getErrorMessage());
			}
		});
		task.execute();
	}

	private void initEvent() {
		back.setOnClickListener(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tvTopTitle);
		title.setText("我的报名");
		back = (ImageButton) findViewById(R.id.ibtnLeft);
		back.setVisibility(View.VISIBLE);

		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new MyLiveListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				initData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex++;
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}
}
