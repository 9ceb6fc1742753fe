/*
 * Pages through live courses from the server into a refreshable list. The type passed in chooses
 * between courses in the user's study circle and other courses. Pull-down refresh resets to page
 * 1, and a footer click loads the next page. `search` sets a teacher-or-course filter and reloads
 * from page 1. On success, page 1 replaces the list and later pages are appended. A full page
 * moves `pageIndex` on and shows the footer; a short page hides it and marks the list as over.
 */
package com.zx.vlearning.activitys.live.view;

import android.view.View;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.asyTask.OnFinishTaskListenerAdaper;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.activitys.live.LiveActivity;
import com.zx.vlearning.activitys.live.adapter.CircleListViewAdapter;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 直播课程列表界面
 */
public class CircleListView extends RefreshListView {

	/**
	 * The next page to request; it advances only after a page comes back full.
	 */
	private int pageIndex = 1;    //当前页
	private int pageSize = 10;    //每页显示项数

	private BaseActivity mActivity = null;
	private int mType = 0;   //0：我圈内课程；1：其他课程；
	private CircleListViewAdapter adapter = null;    //列表项
	private CircleListModel model ;   //学习圈对象
	private LiveActivity context;
	public static final int joinedCircle = 0;    //我圈内课程
	public static final int otherCircle = 1;     //其他课程
	private String searchEdit;

	public CircleListView(LiveActivity activity,int type) {
		super(activity);
		this.setDividerHeight(0);
		this.setCacheColorHint(0);
		// The circle model comes from the application; its id is sent only for the joined-circle
		// type.
		CustomApplication m = (CustomApplication)activity.getApplication();
		this.model = m.getCircleListModel();
		this.context = activity;
		this.mType = type;
		this.adapter = new CircleListViewAdapter(activity);
		initEvent();
		initData();
		showHeaderLoading();
		this.setAdapter(adapter);
	}


	/**
	 * 初始化绑定个更新事件
	 */
	private void initEvent(){
		//下拉刷新
		setHeaderRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset to page 1 so the response replaces the list instead of appending to it.
				pageIndex = 1;
				showHeaderLoading();
				setOver(false);
				initData();
			}
		});
		//上拉加载更多
		setFooterClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});

	}

	public void search(String searchEdit) {
		this.searchEdit = searchEdit;

		pageIndex = 1;
		setOver(false);
		initData();

		// Runs after the request is built, so it only normalises the stored value; `isNotBlank`
		// already treats null and blank alike.
		if(StringUtil.isEmpty(this.searchEdit)){
			this.searchEdit = "";
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		HttpParam param = new HttpParam();
		param.setUrl("http://www.learning-host.example/course/liveCourseService.jws?listLiveCourcePage");
		param.setType("POST");
		param.setParam("type", mType+"");
		param.setParam("page_no", pageIndex+"");
		param.setParam("page_size", pageSize+"");

		// Only the joined-circle type limits results to the current study circle.
		if(mType == 0){
			param.setParam("studyCircle", model.getId());
		}
		// The filter is sent only when it has non-whitespace text, so an empty search lists every
		// course.
		if(StringUtils.isNotBlank(searchEdit)){
			param.setParam("teacherOrCno", searchEdit);
		}

		showHeaderLoading();
		ModelTask task = new ModelTask(param, context, LiveCircleModel.class, 1);
		task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
			@Override
			public void success(Object result) {
				showHeaderDone();

				@SuppressWarnings("unchecked")
				List<LiveCircleModel> models = (List<LiveCircleModel>)result;
				// With `pageSize` 10, a first reply of 10 items replaces the list and sets
				// `pageIndex` to 2. A second reply of 4 is appended, hides the footer and marks
				// the list over.
				if(pageIndex == 1){
					adapter.changeDatas(models);
				} else {
					adapter.addDatas(models);
				}
				if(models.size() == pageSize){
					pageIndex++;
					showFooterMore();
				} else {
					hiddenFooter();
					setOver(true);
				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				showHeaderDone();
				// On failure `pageIndex` is unchanged, so the next load retries the same page.
				Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
}
