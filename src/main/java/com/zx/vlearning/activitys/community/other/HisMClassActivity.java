/*
 * Shows one user's live courses as a paged pull-to-refresh list filled through
 * CircleListViewAdapter. onCreate reads the user id, display name and type from the Intent, builds
 * the views, wires the listeners and starts the first load. Header refresh resets pageIndex to 1
 * and a footer click advances it. loadData requests that page, and its callbacks either replace or
 * append the adapter data depending on pageIndex, which is the only paging state the listeners and
 * callbacks share.
 */
package com.zx.vlearning.activitys.community.other;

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
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.adapter.CircleListViewAdapter;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.components.CustomApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HisMClassActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "HisMClassActivity";
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private CustomApplication application = null;
	private String userId = "";
	private String userName = "";
	private int type;

	/**
	 * Paging counter starting at 1: page 1 replaces the list and higher pages append to it.
	 * pageSize is both the requested page size and the threshold for spotting the last page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	private CircleListViewAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		application = (CustomApplication) getApplication();
		Intent intent = getIntent();
		if(intent!=null){
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("title");
			//获取Intent中带过来的type
			type = intent.getIntExtra("type", 0);	
		}
		initViews();
		initEvents();
		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		
		// type为1时显示微课，否则显示课程
		if(type==1){
			tvTitle.setText(userName+"的微课");
		}else{
			tvTitle.setText(userName + "的课程");
		}
		
		listView = (RefreshListView) findViewById(R.id.list_view);
		//设置适配器
		this.adapter = new CircleListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.showHeaderLoading();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});

		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pageIndex++;
				loadData();
			}
		});

	}

	private void loadData() {		
		// The loading indicator follows the direction of the load: the header spinner for page 1
		// and the footer spinner for later pages.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam param = new HttpParam("GET");
		

		// userId is URL-encoded so characters such as & or spaces cannot break the query string.
		param.setUrl("http://www.learning-service.example/course/liveCourseService.jws?listLiveCourcePage"
				+ "&&teacherOrCno=" + "&"
				+ "type=&page_no=" + pageIndex + "&page_size=" + pageSize
				+ "&userId=" + encodeParam(String.valueOf(userId)) + "&"
				+ "studyCircle=");


		ModelTask task = new ModelTask(param, this, LiveCircleModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				LogUtil.e(TAG, value.toString());

				List<LiveCircleModel> datas = (List<LiveCircleModel>) value;

				// A short page marks the end. With pageSize 10, a 7-item response hides the footer
				// and sets the list as over. Exactly 10 items keeps the "more" footer, even if the
				// next page turns out empty.
				if (datas.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}

				if (pageIndex == 1) {
					// An empty first page shows a toast but still calls changeDatas, so rows from
					// an earlier refresh are cleared.
					if (datas.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无数据",
								Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				// Undoes the footer's increment so the next footer click asks for the same page
				// again; page 1 is never decremented.
				if (pageIndex > 1) {
					pageIndex--;
				}
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

		});
		task.execute();
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
	 * expected in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		}
	}

}
