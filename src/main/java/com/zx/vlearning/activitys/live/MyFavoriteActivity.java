/*
 * Shows a paged list of community posts in one of three modes chosen by the integer "type" intent
 * extra: 1 lists the user's favorites, 2 lists posts where the user was @-mentioned, and 0 (the
 * default) lists the posts of the current study circle. onCreate reads the extras, then initViews
 * picks the title and adapter, initEvents wires pull-to-refresh and the footer, and loadData
 * fetches one page. The shared pageIndex drives paging: refresh resets it to 1, the footer
 * advances it, and a failed later page rolls it back. Each mode's response is turned into
 * SquareModel items before reaching the same SquareAdapter.
 */
package com.zx.vlearning.activitys.live;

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

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "MyFavoriteActivity";
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private SquareAdapter adapter = null;
	private CustomApplication application = null;
	/**
	 * Requests send this as page_no, and the success callback replaces the list on page 1 but
	 * appends on any later page.
	 */
	private int pageIndex = 1;// 页码
	private int pageSize = 10;// 每页数量
	private List<FavoriteModel> favoriteModels = null;// 收藏的社区实体列表
	private List<SquareModel> squareModels = null;// 社区分享实体列表
	private String userId = "";
	private String userName = "";
	/**
	 * Read once in onCreate and checked by both initViews and loadData, so it must be set before
	 * either of them runs.
	 */
	private int type;//区分社区类型（0 圈子、1 收藏、2 @）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// 获取Intent传递参数
		Intent intent = this.getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("userId");// 人员Id
			userName = intent.getStringExtra("title");// 人员姓名
			type = intent.getIntExtra("type", 0);
		}

		// Circle mode reads the current circle id from this application object, so it must be
		// assigned before loadData builds the URL.
		application = (CustomApplication) getApplication();

		initViews();
		initEvents();
		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		if(type==1){
			tvTitle.setText("我收藏的");
		}else if(type==2){
			tvTitle.setText("@");
		}else{
			tvTitle.setText(userName + "的社区");
		}
		

		listView = (RefreshListView) findViewById(R.id.list_view);
		// Mention mode passes the "at" flag to the adapter, and the other modes pass an empty
		// string.
		if(type==2){
			adapter = new SquareAdapter(MyFavoriteActivity.this,1,"at");
		}else{
			adapter = new SquareAdapter(MyFavoriteActivity.this,1,"");
		}
		listView.setAdapter(adapter);
		// Shows the header spinner for the first load; both success and fail call showHeaderDone
		// to end it.
		listView.showHeaderLoading();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		// 头部下拉刷新
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes the success callback replace the adapter's data instead of
				// appending to it.
				pageIndex = 1;
				loadData();
			}
		});

		// 底部上拉刷新
		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is advanced before the request is sent, so fail has to undo this step.
				pageIndex += 1;// 加载分页中的下一页数据
				loadData();
			}
		});
	}

	private void loadData() {

		// 获取数据
		HttpParam param = new HttpParam();
		param.setType("GET");
		String url = "";
		if(type==1){//我收藏的
			// Each mode builds a GET query string with page_no and page_size; for example, page 2
			// of the favorites asks for page_no=2&page_size=10 with recordType=Favorite.
			url = "http://www.server.example/" + "common/commonService.jws?listMyGoods&"
					+ "&userId="+userId
					+"&page_no=" + pageIndex + "&page_size=" + pageSize
					+ "&recordType=" + "Favorite";
		}else if(type == 2){
			url = "http://www.server.example/"
					+ "common/commonService.jws?listMyGoods"
					+ "&userId=" + userId + "&entityType=1&recordType=At&"
					+ "page_no=" + pageIndex + "&page_size=" + pageSize;
		}else{//圈子
			url = "http://www.server.example/" + "sns/snsService.jws?list&"
					+ "&studyCircle=" + application.getCircleListModel().getId()
					+ "&wd=&page_no=" + pageIndex + "&page_size=" + pageSize
					+ "&type=2"+ "&userId="+userId;
		}
		param.setUrl(url);
		ModelTask task = null;
		// The model class must match the mode so that success can cast the result: FavoriteModel
		// for 1, SquareModel for 0 and PraiseModel for 2.
		if(type==1){
			task = new ModelTask(param, this, FavoriteModel.class, 1);
		}else if(type==0){
			task = new ModelTask(param, this, SquareModel.class, 1);
		}else if(type == 2){
			task = new ModelTask(param,this,PraiseModel.class , 1);
		}
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				if(type == 1){
					favoriteModels = new ArrayList<FavoriteModel>();
					squareModels = new ArrayList<SquareModel>();
					// Each favorite wraps one SquareModel, which is pulled out so that the adapter
					// receives only SquareModel items.
					favoriteModels = (List<FavoriteModel>) value;
					for (int i = 0; i < favoriteModels.size(); i++) {
						squareModels.add(favoriteModels.get(i).getSquareModels());
					}
					// 转换数据
					if (pageIndex == 1) {// 页码为1的时候
						adapter.changeDatas(squareModels);
					} else {
						adapter.addDatas(squareModels);
					}
					// 判断是否最后一页了（如果列表返回的数据量小于分页大小，就表示最后一页了）
					if (favoriteModels.size() < pageSize) {
						// 表示最后一页了
						listView.hiddenFooter();
						// Marking the list over stops further paging. For example, with pageSize
						// 10 a page of 4 favorites ends here, while a full page of 10 calls
						// setOver(false) instead.
						listView.setOver(true);
					} else {
						listView.setOver(false);
					}
				}else if(type==0){
					squareModels = new ArrayList<SquareModel>();
					squareModels = (List<SquareModel>) value;
					// 转换数据
					if (pageIndex == 1) {// 页码为1的时候
						adapter.changeDatas(squareModels);
					} else {
						adapter.addDatas(squareModels);

					}
					// 判断是否最后一页了（如果列表返回的数据量小于分页大小，就表示最后一页了）
					if (squareModels.size() < pageSize) {
						listView.hiddenFooter();
						listView.setOver(true);
					} else {
						listView.setOver(false);
					}
				}else if(type == 2){
					squareModels = new ArrayList<SquareModel>();
					// Mentions arrive as PraiseModel records, and each one is mapped to its
					// SquareModel before being shown.
					List<PraiseModel> praiseModels = (List<PraiseModel>)value;
					List<SquareModel> squarePraiseModels = new ArrayList<SquareModel>();
					for (int i = 0; i < praiseModels.size(); i++) {
						squarePraiseModels.add(praiseModels.get(i).getSquareModel());
					}
					// 转换数据
					if (pageIndex == 1) {// 页码为1的时候
						adapter.changeDatas(squarePraiseModels);
					} else {
						adapter.addDatas(squarePraiseModels);
					}
					// 判断是否最后一页了（如果列表返回的数据量小于分页大小，就表示最后一页了）
					if (squarePraiseModels.size() < pageSize) {
						// 表示最后一页了
						listView.hiddenFooter();
						listView.setOver(true);
					} else {
						listView.setOver(false);
					}
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				// Page 1 is never stepped back, so a failed refresh still leaves the index at 1.
				if (pageIndex > 1) {
					pageIndex -= 1;// 回退页码，下次点击重新请求该页
				}
				LogUtil.e(TAG, exception.getErrorMessage());
				// The server's error message is logged and also shown to the user as a short
				// toast.
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}

		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, and a tap on it closes
		// the screen.
		if (v == ibtnLeft) {
			finish();
		}
	}
}
