/*
 * A pull-to-refresh list holding one category of the current study circle's recommended courses:
 * documents, videos or activities. The category is sent to the server as courseType and given to
 * KBRecommendAdapter. The view keeps its own page counter: header refresh resets it to 1, footer
 * click advances it, and both then call loadData. On failure loadData rolls the counter back.
 * isLoad records that loading has started so a host can load pages lazily.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.view.View;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.activitys.knowledgebank.adapters.KBRecommendAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBRecommendModel;
import com.zx.vlearning.activitys.knowledgebank.models.KBStudyModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 推荐管理，文档/视频/活动
 * 
 * 
 */
public class KBRecommendView extends RefreshListView {
	/**
	 * Sent as courseType in the request and passed to the adapter.
	 */
	public static final int WORD = 1;
	public static final int VIDEO = 2;
	public static final int ACTIVITY = 3;
	
	private BaseActivity mActivity = null;

	/**
	 * Page counter for this view only, separate from any page state of the hosting activity.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private int mStyle = WORD;

	private KBRecommendAdapter adapter = null;

	/**
	 * Becomes true on the first loadData call whatever its outcome.
	 */
	private boolean isLoad = false;

	private CircleListModel circleModel = null;

	public KBRecommendView(BaseActivity activity, int style) {
		super(activity);
		this.mActivity = activity;
		this.mStyle = style;
		circleModel = ((CustomApplication) mActivity.getApplication())
				.getCircleListModel();
		initializa();
	}

	private void initializa() {
		adapter = new KBRecommendAdapter(mActivity, mStyle);
		setDividerHeight(0);
		setCacheColorHint(0);
		setAdapter(adapter);

		setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});

		setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				loadData();
			}
		});
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void loadData() {
		// Set before the request, so a host checking isLoad never starts a second initial load.
		isLoad = true;
		if (pageIndex == 1) {
			showHeaderLoading();
		} else {
			showFooterLoading();
		}
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.kb-server.example/bankCourse/"
				+ "courseService.jws?myRecommendListCourse&&page_no=" + pageIndex
				+ "&courseType=" + mStyle + "&studyCircle="
				+ circleModel.getId() + "&page_size=" + pageSize);
		ModelTask httpTask = new ModelTask(httpParam, mActivity,
				KBRecommendModel.class, 1);
		httpTask.setNeedShowDialog(false); // 不显示加载框
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				// Clears both spinners, then picks the footer state by size: with pageSize 10, 10
				// rows show "more" and 4 rows hide the footer.
				showHeaderDone();
				showFooterMore();
				List<KBStudyModel> datas = (List<KBStudyModel>) value;
				if (datas.size() < pageSize) {
					hiddenFooter();
				} else {
					showFooterMore();
				}
				if (pageIndex == 1) {
					// An empty first page shows a toast and still clears the adapter through
					// changeDatas.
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
				showHeaderDone();
				showFooterMore();
				// Page 1 is never decremented. A failed page 3 leaves the counter at 2, so the
				// next footer click asks for page 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(mActivity, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
}
