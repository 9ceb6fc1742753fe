/*
 * Shows a paged list of community posts in one of three modes chosen by the "type" extra: 1 for
 * favorites, 2 for posts where the user was @-mentioned, and 0 for a user's community feed.
 * onCreate reads the extras, builds the title and adapter for the mode, then loads page 1.
 * Pull-to-refresh resets pageIndex to 1 and a footer click advances it, and both call loadData
 * again. loadData builds a GET URL and a ModelTask that parses into a model class per mode, and
 * the success callback turns every result into SquareModel items for the shared adapter. pageIndex
 * is shared by the listeners, the task callbacks and onActivityResult.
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
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.adapter.SquareAdapter;
import com.zx.vlearning.activitys.community.model.FavoriteModel;
import com.zx.vlearning.activitys.community.model.PraiseModel;
import com.zx.vlearning.activitys.community.model.SquareModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: MyFavoriteActivity
 * @Description: 我收藏的，@我的，社区动态
 */
public class MyFavoriteActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MyFavoriteActivity";

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private SquareAdapter adapter = null;
	private CustomApplication application = null;

	/**
	 * 1-based page number sent as page_no; reset to 1 on refresh, incremented by the footer, and
	 * stepped back when a later page fails.
	 */
	private int pageIndex = 1;
	/**
	 * Items asked for per page; a page with fewer items than this marks the end of the list.
	 */
	private int pageSize = 10;

	private List<FavoriteModel> favoriteModels = null;
	private List<SquareModel> squareModels = null;

	private String userId = "";
	private String userName = "";//个人姓名
	/**
	 * Mode from the "type" extra, default 0; it picks the title, adapter tag, URL, model class and
	 * success branch.
	 */
	private int type = 0;
	/**
	 * Read from the "enityType" extra key, spelled as the sender writes it; only the favorites URL
	 * sends it.
	 */
	private String entityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// Extras must be read before initViews, because the title and adapter depend on type and
		// userName.
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("title");
			type = intent.getIntExtra("type", 0);
			entityType = intent.getStringExtra("enityType");
		}

		application = (CustomApplication) getApplication();

		initViews();
		initEvents();

		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		if (type == 1) {
			tvTitle.setText("我收藏的");
		}else if(type==2){
			tvTitle.setText("@");
		} else {
			// userName comes from the "title" extra, so an empty title gives a bare "的社区" heading.
			tvTitle.setText(userName + "的社区");
		}
		listView = (RefreshListView) findViewById(R.id.list_view);
		// The @ mode gets the "at" tag on its adapter and every other mode passes an empty tag.
		if (type == 2) {
			adapter = new SquareAdapter(MyFavoriteActivity.this, 1, "at");
		} else {
			adapter = new SquareAdapter(MyFavoriteActivity.this, 1, "");
		}
		listView.setAdapter(adapter);

		listView.showHeaderLoading();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 1 makes the success callback replace the adapter contents
				// instead of appending.
				pageIndex = 1;
				loadData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The increment is undone in fail, so a retry asks for the same page again.
				pageIndex++;
				loadData();
			}
		});
	}

	private void loadData() {
		HttpParam param = new HttpParam("GET");
		String url="";
		// Query values are joined by plain concatenation, e.g. pageIndex 2 and pageSize 10 give
		// page_no=2&page_size=10.
		if (type == 1) {//收藏
			url = "http://www.study-circle.example/common/commonService.jws?listMyGoodsByType" + "&&" 
					+ "userId=" + userId + "&" 
					+ "page_no=" + pageIndex + "&" 
					+ "page_size=" + pageSize + "&" 
					+ "recordType=Favorite&" 
					+ "entityType=" + entityType;
		}else if(type==2){//@
			url = "http://www.study-circle.example/common/commonService.jws?listMyGoods" + "&" 
					+ "userId=" + userId + "&" 
					+ "entityType=1&" 
					+ "recordType=At&"  
					+ "page_no=" + pageIndex + "&" 
					+ "page_size=" + pageSize;
		}else {//社区动态
			url = "http://www.study-circle.example/sns/snsService.jws?list" + "&&"
					+ "studyCircle=" + "" + "&" 
					+ "wd=" + "" + "&" 		
					+ "page_no=" + pageIndex + "&" 
					+ "page_size=" + pageSize + "&" 
					+ "type=2&" 
					+ "userId=" +userId;
		}
		param.setUrl(url);
		ModelTask task=null;
		
		
		// Favorites parse as FavoriteModel, @ entries as PraiseModel and the feed directly as
		// SquareModel; each is unwrapped to SquareModel below.
		if(type==1)
			task = new ModelTask(param, this, FavoriteModel.class, 1);
		else if(type==0){
			task = new ModelTask(param, this, SquareModel.class, 1);
		}else if(type==2){
			task = new ModelTask(param, this, PraiseModel.class, 1);
		}
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// The header spinner is stopped before any branch, whatever the mode.
				listView.showHeaderDone();
				if (type == 1) {
					favoriteModels = new ArrayList<FavoriteModel>();
					favoriteModels = (List<FavoriteModel>) value;
					squareModels = new ArrayList<SquareModel>();
					// Each favorite is unwrapped to its SquareModel so the adapter always receives
					// one item type.
					for (int i = 0; i < favoriteModels.size(); i++) {
						squareModels.add(favoriteModels.get(i).getSquareModels());
					}

					// Page 1 replaces the list and shows "暂无数据" when empty; later pages are
					// appended without a toast.
					if (pageIndex == 1) {
						if (squareModels.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						adapter.changeDatas(squareModels);
					} else {
						adapter.addDatas(squareModels);
					}

					// The end check uses the raw count: 7 of 10 hides the footer and sets over,
					// while exactly 10 shows "more" even if the next page turns out empty.
					if (favoriteModels.size() < pageSize) {
						listView.hiddenFooter();
						listView.setOver(true);
					} else {
						listView.showFooterMore();
						listView.setOver(false);
					}
				} else if (type == 0) {
					squareModels = new ArrayList<SquareModel>();
					squareModels = (List<SquareModel>) value;

					if (pageIndex == 1) {
						if (squareModels.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						adapter.changeDatas(squareModels);
					} else {
						adapter.addDatas(squareModels);
					}

					if (squareModels.size() < pageSize) {
						listView.hiddenFooter();
						listView.setOver(true);
					} else {
						listView.showFooterMore();
						listView.setOver(false);
					}
				} else if (type == 2) {
					squareModels = new ArrayList<SquareModel>();

					List<PraiseModel> praiseModels = new ArrayList<PraiseModel>();
					praiseModels = (List<PraiseModel>) value;
					List<SquareModel> squareModel=new ArrayList<SquareModel>();
					// Each PraiseModel is unwrapped to its SquareModel into a local list, which
					// this branch uses for the adapter and the end check.
					for (int i = 0; i <praiseModels.size(); i++) {
						squareModel.add(praiseModels.get(i).getSquareModel());
					}
					if (pageIndex == 1) {
						if (squareModel.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
						adapter.changeDatas(squareModel);
					} else {
						adapter.addDatas(squareModel);
					}
					
					if (squareModel.size() < pageSize) {
						listView.hiddenFooter();
						listView.setOver(true);
					} else {
						listView.showFooterMore();
						listView.setOver(false);
					}
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Only a later page is rolled back, so pageIndex never drops below 1.
				if (pageIndex > 1) {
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
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 from any activity started from here triggers a reload from page 1.
		if(resultCode==10){
			pageIndex = 1;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
