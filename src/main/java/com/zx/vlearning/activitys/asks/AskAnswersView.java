/*
 * Paged pull-to-refresh list of questions in the current study circle, where the NEW or HOT type
 * is sent as the request's type parameter. pageIndex and keyWord are shared by the header refresh,
 * the footer click and loadKeyWordData, and every path ends in loadData, which posts the page
 * request and then either replaces the rows for page 1 or appends them for later pages.
 */
package com.zx.vlearning.activitys.asks;

import android.view.View;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.activitys.asks.adapters.AskAnswersAdapter;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 新帖，热帖列表
 * 
 */
public class AskAnswersView extends RefreshListView {

	public static final int NEW = 1;
	public static final int HOT = 2;

	/**
	 * Page number counted from 1: a refresh or a new keyword resets it to 1, a footer click raises
	 * it, and a failed request lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private BaseActivity mActivity = null;

	private int mType = 1;
	private AskAnswersAdapter adapter = null;

	/**
	 * Set as soon as loadData starts, even if that request later fails; the host activity reads it
	 * to avoid reloading the hot list.
	 */
	private boolean isLoad = false;

	/**
	 * Kept across requests, so refreshing and paging keep using the last searched keyword.
	 */
	private String keyWord = "";

	public AskAnswersView(BaseActivity activity, int type) {
		super(activity);

		mActivity = activity;
		mType = type;
		this.initializa();
	}

	/**
	 * 初始化控件
	 */
	private void initializa() {
		adapter = new AskAnswersAdapter(mActivity, mType);
		this.setDividerHeight(0);
		this.setCacheColorHint(0);
		this.setAdapter(adapter);
		this.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Only the page is reset; the current keyword stays in effect.
				pageIndex = 1;
				loadData();
			}
		});

		this.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raised before the request so loadData asks for the next page; fail() takes it
				// back if the request fails.
				pageIndex++;
				loadData();
			}
		});
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void loadKeyWordData(String keyWord) {
		this.keyWord = keyWord;
		this.pageIndex = 1;
		this.loadData();
	}

	/**
	 * 发送网络请求
	 */
	public void loadData() {
		isLoad = true;

		CustomApplication application = (CustomApplication) mActivity.getApplication();
		CircleListModel circleModel = application.getCircleListModel();
		// Page 1 shows the loading state in the header, later pages show it in the footer.
		if (pageIndex == 1) {
			// 下拉刷新
			showHeaderLoading();
		} else {
			showFooterLoading();
		}

		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.learning.example/problem/problemService.jws?list");
		httpParam.setParam("type", String.valueOf(mType));
		httpParam.setParam("studyCircle", circleModel.getId());
		httpParam.setParam("searcherStr", keyWord);
		httpParam.setParam("page_no", String.valueOf(pageIndex));
		httpParam.setParam("page_size", String.valueOf(pageSize));

		ModelTask httpTask = new ModelTask(httpParam, mActivity, AskAnswerModel.class, 1);
		// No blocking dialog, since the list shows its own loading indicator.
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				showHeaderDone();
				showFooterMore();

				List<AskAnswerModel> datas = (List<AskAnswerModel>) value;
				// A page shorter than pageSize means nothing more to fetch; for example 7 rows
				// against a size of 10 hides the footer.
				if (datas.size() < pageSize) {
					// 判断是否需要隐藏尾部
					hiddenFooter();
				} else {
					showFooterMore();
				}
				// Page 1 replaces whatever was shown, so a refresh or new search does not pile
				// onto old rows.
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(mActivity, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Rolls the page back so the next footer click retries it; for example a failed
				// page 3 resets to 2 and the next click asks for 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				showHeaderDone();
				showFooterMore();
				Toast.makeText(mActivity, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

}
