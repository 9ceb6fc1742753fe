/*
 * Shows a paged list of another user's courses of one kind. The type extra picks both the title (1
 * documents, 2 videos, 3 activities, 4 assessments) and the courseType query value. onCreate reads
 * the extras, initViews sets the title and the inner Adapter, initEvents wires refresh and
 * load-more, and loadData fetches a page of DocModel rows that replace or extend the adapter. The
 * Adapter binds each DocModel to a row, and a click on a row's test area opens a new instance of
 * this screen with type 4 for the same user.
 */
package com.zx.vlearning.activitys.community.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.DocModel;

import java.util.List;

public class HisDocActivity extends BaseActivity implements View.OnClickListener {
	//top title
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	//listview
	private RefreshListView listView = null;
	
	private String userId = "";
	private String userName = "";
	/**
	 * Defaults to 0 when the extra is missing; 0 gets no title text but is still sent as
	 * courseType.
	 */
	private int type ;
	
	private int pageIndex = 1;
	private int pageSize = 10;
	
	/**
	 * Inner adapter that receives type once and keeps it for every row.
	 */
	private Adapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		Intent intent = getIntent();
		if(intent != null){
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("title");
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
		if(type == 1){
			tvTitle.setText(userName+"的文档");
		}else if(type == 2){
			tvTitle.setText(userName+"的视频");
		}else if(type == 3){
			tvTitle.setText(userName+"的活动");
		}else if (type == 4) {
			tvTitle.setText(userName+"的测评");
		}
		listView = (RefreshListView) findViewById(R.id.list_view);

		adapter = new Adapter(HisDocActivity.this, type);
		listView.setAdapter(adapter);
		listView.showHeaderLoading();
	}
	
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 so the result replaces the current rows.
				pageIndex = 1;
				loadData();
			}
		});
		
		listView.setFooterClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Advanced before loading; fail() rolls it back so the next click retries the same
				// page.
				pageIndex ++;
				loadData();
			}
		});
	}
	
	private void loadData() {
		if(pageIndex == 1){
			listView.showHeaderLoading();
		}else{
			listView.showFooterLoading();
		}
		
		HttpParam httpParam = new HttpParam("GET");
		// type is sent unchanged as courseType, while page_no and page_size come from the shared
		// paging fields.
		httpParam.setUrl("http://www.company.example/bankCourse/bankCourseService.jws?myList" + "&&userId="+userId+"&studyCircle=&page_no="+pageIndex+"&page_size="+pageSize+"&courseType="+type);
		ModelTask modelTask = new ModelTask(httpParam, HisDocActivity.this, DocModel.class, 1);
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {}
			
			@Override
			public void success(Object obj) {
				listView.showHeaderDone();
				listView.showFooterMore();
				@SuppressWarnings("unchecked")
				List<DocModel> docModels = (List<DocModel>) obj;
				// Example: with pageSize 10, a page of 4 rows hides the footer and marks the list
				// over; 10 rows keep load-more visible.
				if(docModels.size() < pageSize){
					listView.hiddenFooter();
					listView.setOver(true);
				}else{
					listView.showFooterMore();
					listView.setOver(false);
				}
				if(pageIndex == 1){
					if(docModels.size() == 0){
						// 无数据
						Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(docModels);
				}else{
					adapter.addDatas(docModels);
				}
				
				if(docModels.size() < pageSize){
					listView.setOver(true);
					listView.hiddenFooter();
				}else{
					listView.setOver(false);
					listView.showFooterMore();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Only pages after the first are rolled back, so a failed refresh leaves pageIndex
				// at 1.
				if(pageIndex > 1){
					pageIndex --;
				}
				listView.showHeaderDone();
				listView.showFooterMore();
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		modelTask.execute();
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			finish();
		}
	}
	
	private class Adapter extends CommonListAdapter{
		private Context mContext;
		private int type;

		private LayoutInflater layoutInflater;

		public Adapter(Context context, int type){
			this.mContext = context;
			this.type = type;
			
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is treated like a missing one and inflated
			// afresh.
			if(convertView == null || convertView.getTag() == null){
				holder = new ViewHolder();
				
				convertView = layoutInflater.inflate(R.layout.item_others_doc, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_other_doc_name);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_item_other_doc_desc);
				holder.tvWWW = (TextView) convertView.findViewById(R.id.tv_item_other_doc_www);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item_other_doc);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.ll_item_other_doc2);
				holder.llNote = (LinearLayout) convertView.findViewById(R.id.ll_item_other_doc_note);
				holder.llTest = (LinearLayout) convertView.findViewById(R.id.ll_item_other_doc_test);
				holder.llFeedback = (LinearLayout) convertView.findViewById(R.id.ll_item_other_doc_feedback);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are cast to DocModel, matching the model class that loadData gives ModelTask.
			DocModel docModel = (DocModel) list.get(position);
			holder.tvName.setText(docModel.getUserName());
			// HTML tags are stripped from the introduction and course name before display, and the
			// first line shows the poster's user name.
			holder.tvDesc.setText(StringUtil.clearHtmlTag(docModel.getCourseIntroduction()));
			holder.tvWWW.setText(StringUtil.clearHtmlTag(docModel.getCourseName()));
			// Because type is fixed for the adapter, every row makes the same choice, so a
			// recycled row never needs layout2 made visible again.
			if(type != 1){
				holder.layout2.setVisibility(View.GONE);
			}
			// Each ItemClick keeps this row's holder, so onClick can tell which of the four areas
			// was tapped by comparing the clicked view with the holder's fields.
			holder.layout.setOnClickListener(new ItemClick(holder));
			holder.llNote.setOnClickListener(new ItemClick(holder));
			holder.llTest.setOnClickListener(new ItemClick(holder));
			holder.llFeedback.setOnClickListener(new ItemClick(holder));

			return convertView;
		}
		
		class ItemClick implements View.OnClickListener{
			ViewHolder holder;
			
			public ItemClick(ViewHolder holder) {
				this.holder = holder;
			}
			
			@Override
			public void onClick(View v) {
				if(v == holder.llNote){
					
				}else if(v == holder.llTest){
					// The test area starts this activity again with type 4, which shows the
					// assessments title and requests courseType 4.
					Intent intent = new Intent(mContext, HisDocActivity.class);
					// userId and userName are the enclosing activity's fields, so the new screen
					// lists the same user.
					intent.putExtra("userId", userId);
					intent.putExtra("title", userName);
					intent.putExtra("type", 4);
					mContext.startActivity(intent);
				}else if(v == holder.llFeedback){
					
				}else if(v == holder.layout){

				}
			}
		}
		
		/**
		 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder{
			TextView tvName;
			TextView tvDesc;
			TextView tvWWW;
			LinearLayout layout;
			LinearLayout layout2;
			LinearLayout llNote;
			LinearLayout llTest;
			LinearLayout llFeedback;
		}
	}
}
