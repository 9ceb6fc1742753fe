/*
 * Lists the current user's live courses page by page from a POST request. onCreate takes the user
 * from the application, sets page 1 and a page size of 10, builds the list and its listeners, and
 * loads the first page. Here pageIndex advances only after a full page arrives, so the footer
 * reloads whatever page is next and a failed request needs no rollback.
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

/**
 * 
 * 我的直播
 * 
 */
public class MyLiveActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageButton back;
	private UserModel user;
	private MyLiveListViewAdapter adapter;
	private RefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		user = ((CustomApplication) getApplication()).getUserModel();
		pageIndex = 1;
		PAGE_SIZE = 10;
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// The first page shows the header spinner, and every later page shows the footer spinner
		// instead.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		HttpParam p = new HttpParam("POST");
		p.setUrl("http://www.server.example/"
				+ "course/liveCourseService.jws?"
				+ "listLiveCourcePage");
		// userId comes from the application's user model, which must be available when the screen
		// opens.
		p.setParam("userId", user.getId());
		p.setParam("page_size", PAGE_SIZE + "");
		p.setParam("page_no", pageIndex + "");
		ModelTask t = new ModelTask(p, this, LiveCircleModel.class, 1);
		t.setDialogText("正在获取数据");
		t.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
			@SuppressWarnings("unchecked")
			public void success(Object value) {
				listView.showHeaderDone();
				List<LiveCircleModel> list = (List<LiveCircleModel>) value;
				if (pageIndex == 1) {
					adapter.changeDatas(list);
				}else{
					adapter.addDatas(list);
				}
				// A full page means more data may follow. With PAGE_SIZE 10, receiving 10 items
				// moves pageIndex from 1 to 2 and shows the footer, while receiving 7 hides the
				// footer and ends paging.
				if (list.size() == PAGE_SIZE) {
					pageIndex++;
					listView.showFooterMore();
				}else{
					listView.hiddenFooter();
					listView.setOver(true);
				}
			}
			// Nothing is rolled back here, because pageIndex changes only on success.
			public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				showToastShort(exception.getErrorMessage());
			}
		});
		t.execute();
	}

	private void initEvent() {
		back.setOnClickListener(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tvTopTitle);
		title.setText("我的直播");
		back = (ImageButton) findViewById(R.id.ibtnLeft);
		back.setVisibility(View.VISIBLE);
		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new MyLiveListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pageIndex = 1;
				// Clears the over flag that was set when the last page was reached, so paging can
				// start again from page 1.
				listView.setOver(false);
				initData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The footer leaves pageIndex unchanged, because the success callback has already
				// advanced it to the next page.
				listView.showFooterLoading();
				initData();
			}
		});
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}
}
