/*
 * Pull-to-refresh list of one category (document, video or activity) of study items for the
 * current study circle, fetched ten at a time. The owning activity calls loadData for the first
 * page; afterwards the header refresh resets to page 1 and the footer click advances one page,
 * each calling loadData. Page 1 replaces the adapter's items while later pages append, and a short
 * page hides the footer to end paging.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.view.View;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.activitys.knowledgebank.adapters.KBStudyAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBStudyModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 知识钱库学习视图
 */
public class KBStudyView extends RefreshListView {

	/**
	 * Style codes sent to the server as courseType and handed to the adapter.
	 */
	public final static int WORD = 1;
	public final static int VIDEO = 2;
	public final static int ACTIVITY = 3;
	
	private BaseActivity mActivity = null;

	private int mType = KBStudyActivity.COLLECT;
	private int mStyle = WORD;
	
	/**
	 * One-based page number of the latest request; pageSize also serves as the full-page
	 * threshold.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private KBStudyAdapter adapter = null;
	
	/**
	 * Set by loadData and read by the activity to decide whether this page still needs its first
	 * load.
	 */
	private boolean isLoad = false;
	
	private CircleListModel circleModel = null;
	
	public KBStudyView(BaseActivity activity, int type, int style) {
		super(activity);

		mActivity = activity;
		mType = type;
		mStyle = style;
		
		circleModel = ((CustomApplication)mActivity.getApplication()).getCircleListModel();
		
		initializa();
	}

	private void initializa() {
		
		adapter = new KBStudyAdapter(mActivity, mType, mStyle);
		
		setDividerHeight(0);
		setCacheColorHint(0);
		setAdapter(adapter);

		setHeaderRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refresh restarts at page 1 so the result replaces the list instead of appending.
				pageIndex = 1;
				loadData();
				
			}
		});

		setFooterClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Advance before loading; fail rolls this back if the page cannot be fetched.
				pageIndex++;
				loadData();
				
			}
		});
		
	}

	/**
	 * 获取是否已经执行加载
	 * @return true：已经加载，false：未加载
	 */
	public boolean isLoad(){
		return this.isLoad;
	}
	
	/**
	 * 加载当前页数据
	 */
	public void loadData() {

		isLoad = true;
		
		if (pageIndex == 1) {
			showHeaderLoading();
		} else {
			showFooterLoading();
		}

		String type = "collectList";
		if(mType == KBStudyActivity.RECOMMEND){
			type = "recommendList";
		}else if(mType == KBStudyActivity.MANAGE){
			type = "myRecommendList";
		}
		
		// Captures the page this request asked for, since pageIndex may change before the response
		// arrives.
		final int requestedPage = pageIndex;
		HttpParam httpParam = new HttpParam("GET");
        httpParam.setUrl("http://www.learning-portal.example/bankCourse/courseService.jws?" + type + "&studyCircle=" + circleModel.getId() + "&courseType=" + mStyle + "&page_no=" + pageIndex + "&page_size=" + pageSize);

        ModelTask httpTask = new ModelTask(httpParam, mActivity, KBStudyModel.class,
                1);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {

            	showHeaderDone();
    		    showFooterMore();
    			
                List<KBStudyModel> datas = (List<KBStudyModel>) value;
                
                // A page shorter than pageSize means nothing follows it: with pageSize 10,
                // receiving 7 items hides the footer, while 10 items keep it.
                if(datas.size() < pageSize){
            	   
                	hiddenFooter();
                
                }else{
                	
                	showFooterMore();
                	
                }
                
                // Reads the current pageIndex, not requestedPage, to choose between replacing and
                // appending.
                if(pageIndex == 1){
                	
                	if (datas.size() == 0) {

        				Toast.makeText(mActivity, "暂无数据",
        						Toast.LENGTH_SHORT).show();

        			} 

                	adapter.changeDatas(datas);
                	
                }else{
        				
                	adapter.addDatas(datas);
                	
                }
                
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {

            	// Undo the footer's increment only when this request was for a later page and
            	// nothing has moved pageIndex since; a failed page 3 sets pageIndex back to 2, so
            	// the next click asks for page 3 again.
            	if (requestedPage > 1 && pageIndex == requestedPage) {
            		pageIndex--;
            	}

            	showHeaderDone();
    		    showFooterMore();
    			
            	Toast.makeText(mActivity, e.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
            	
            }
        });

        httpTask.execute();
		
	}
	
}
