/*
 * Shows the current user's points records, ten per page, in a pull-to-refresh list. onCreate sets
 * the inherited pageIndex to 1, builds the views, wires the listeners and loads the first page.
 * Pull-down resets pageIndex to 1, a footer click raises it, and loadData requests whatever
 * pageIndex holds. Each request captures its page, so a response or failure changes the list and
 * pageIndex only while it still matches the page currently wanted.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.IntegralGoalsModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 类说明：积分记录
 */
public class IntegralGoalRecordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "IntegralGoalRecordActivity";
	
	private CustomApplication application = null;
	
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;
	
	private RefreshListView listView = null;
	
	/**
	 * 功能描述:适配器
	 */
	private Adapter adapter = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list);
		// Kept so loadData can read the logged-in user's id for the request.
		application = (CustomApplication) getApplication();
		
		pageIndex = 1;
		
		initView();
		initEvent();

		loadData();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分记录");
		
		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
	}

	/** 
	 * 功能描述:加载数据
	 */
	private void loadData() {
		
		if(pageIndex == 1)
    	{
			listView.showHeaderLoading();
    	}
    	else
    	{
    		listView.showFooterLoading();
    	}
		
		// Captured before the asynchronous request so the callbacks can compare it with pageIndex,
		// which may change while the request runs.
		final int requestPage = pageIndex;
		HttpParam params = new HttpParam("GET");
		// The query carries the page number, a fixed page size of 10 and the id of the user held
		// by the application.
		params.setUrl("http://www.edu-portal.example/point/pointService.jws?pointList&&page_no="+pageIndex+"&page_size=10&userId="+application.getUserModel().getId());
		
		ModelTask task = new ModelTask(params, this, IntegralGoalsModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object backData) {
				// Drops a response that is no longer wanted: after two quick footer clicks
				// pageIndex is 3, so the reply for page 2 arrives with requestPage 2 and is
				// ignored, leaving the list state to the page-3 reply.
				if(requestPage != pageIndex)
				{
					return;
				}
				listView.showHeaderDone();
				
				List<IntegralGoalsModel> model = (List<IntegralGoalsModel>)backData;
				
				// The page captured when the request was made decides the result. Page 1 replaces
				// the list and later pages append to it.
				if(requestPage == 1)
				{
					adapter.changeDatas(model);
				}
				else
				{
					adapter.addDatas(model);
				}
				
				// Fewer than 10 rows marks the end and hides the footer; exactly 10 keeps the
				// "more" footer for the next page.
				if(model.size()<10)
			    {
			    	listView.hiddenFooter();
			    	listView.setOver(true);
			    }
			    else
			    {
			    	listView.showFooterMore();
			    	listView.setOver(false);
			    }
				
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				// Steps pageIndex back only when the failed page is the latest one and not page 1,
				// so a failed page 3 returns pageIndex to 2 and the next footer click retries page
				// 3.
				if(requestPage != 1 && requestPage == pageIndex)
				{
					pageIndex--;
				}
				listView.showHeaderDone();
				
				Toast.makeText(IntegralGoalRecordActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
		task.execute();
	}

	private void initEvent() {
		
		ibtnBack.setOnClickListener(this);
		
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});
		
		listView.setFooterClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageIndex++;
				loadData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == ibtnBack)
		{
			finish();
		}
	}
	
	private class Adapter extends CommonListAdapter
	{
		private LayoutInflater mInflater = null;
		private Context mContext;
		
		private Adapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null || convertView.getTag() == null)
			{
				holder = new ViewHolder();
				
				// Inflated against the parent without attaching, so the row keeps the layout
				// params from its XML.
				convertView = mInflater.inflate(R.layout.item_goal_record, parent,false);
				holder.time = (TextView) convertView.findViewById(R.id.Time_GoalsRecord);
				holder.title = (TextView) convertView.findViewById(R.id.record_detail_title);
				holder.content = (TextView) convertView.findViewById(R.id.record_detail_content);
				
				convertView.setTag(holder);
				
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			IntegralGoalsModel model = (IntegralGoalsModel)list.get(position);
			
			// Shows only the first 11 characters of the creation time, so the time string must be
			// at least that long.
			holder.time.setText(model.getCreateTime().substring(0, 11));
			// Title and point value are joined with no separator.
			holder.title.setText(model.getTitle()+ model.getPoint());
			holder.content.setText(model.getDesc());
			return convertView;
		}
	}

	class ViewHolder
	{
		TextView time;
		TextView title;
		TextView content;
	}
	
}
