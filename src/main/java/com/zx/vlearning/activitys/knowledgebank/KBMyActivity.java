/*
 * Shows a paged, pull-to-refresh list of the current user's own published items of one course
 * type, chosen by the "type" extra (default 1; KBMeView sends 1 to 3). onCreate reads the type and
 * then calls initViews, initEvents and loadData in that order, because the listeners and loadData
 * use the views and adapter that initViews creates. loadData sends a GET with the user id, circle
 * id, type and the inherited pageIndex and PAGE_SIZE, and its callbacks either replace or append
 * the adapter data and toggle the footer. The right button opens an add screen, and a result code
 * of 10 from that screen reloads the list from page one.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.adapters.KBAllAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBAllModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

public class KBMyActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	/**
	 * Sent as courseType in the query; the value 3 also marks the list as activities.
	 */
	private int mType = 1;
	private RefreshListView listView = null;
	private KBAllAdapter adapter = null;
	/**
	 * Set only for type 3 and handed to the adapter, so it must be decided before the adapter is
	 * built in initViews.
	 */
	private boolean isActivity = false;
	private CustomApplication application = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("type", 1);
		}
		application = (CustomApplication)getApplication();
		// pageIndex is inherited; starting at 1 makes loadData show the header spinner and replace
		// the data rather than append to it.
		pageIndex = 1;
		initViews();
		initEvents();
		loadData();
	}
	
	private void initViews(){
		
		btnLeft = (ImageButton)findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		tvTitle = (TextView)findViewById(R.id.tvTopTitle);
		// Types outside 1 to 3 leave the title text unchanged.
		if (mType == 1) {
			tvTitle.setText("文档");
		}else if (mType == 2) {
			tvTitle.setText("视频");
		}else if(mType == 3){
			isActivity = true;
			tvTitle.setText("活动");
		}
		
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		btnRight.setVisibility(View.VISIBLE);
		
		// 设置适配器
		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new KBAllAdapter(this, mType, false, true, true, isActivity);
		listView.setAdapter(adapter);
	}
	
	private void initEvents(){
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		// 设置刷新形式
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						// Pull-down restarts from the first page, so the success callback replaces
						// the whole list.
						pageIndex = 1;
						loadData();
					}
				});
		// 设置加载更多
		listView.setFooterClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Advanced before loading; if the request fails, fail() steps it back so
						// the next tap retries the same page.
						pageIndex = pageIndex + 1;
						loadData();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}else if (v == btnRight) {
			// Both branches show the same notice first and use request code 10: activities go to
			// AddActivityActivity with the current circle id, and other types go to
			// AddWordOrVideoActivity with the type.
			if (mType==3) {
				new AlertDialog.Builder(this).setMessage("如需同时发布配套测评问卷请先到我的-测评里上传相关测评")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(KBMyActivity.this, AddActivityActivity.class);
						intent.putExtra("circleId", application.getCircleListModel().getId());
						startActivityForResult(intent, 10);
					}
				}).create().show();
				
			}else {
				new AlertDialog.Builder(this).setMessage("如需同时发布配套测评问卷请先到我的-测评里上传相关测评")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(KBMyActivity.this, AddWordOrVideoActivity.class);
						intent.putExtra("type", mType);
						startActivityForResult(intent, 10);
					}
				}).create().show();
			}
		}
	}
	
	private void loadData(){
		// Page 1 shows the header loading indicator; later pages show the footer one.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		}else {
			listView.showFooterLoading();
		}
		UserModel userModel = application.getUserModel();
		CircleListModel circleModel = application.getCircleListModel();
		HttpParam httpParam = new HttpParam("GET");
		// The query combines the user id, study circle id, course type and paging; if PAGE_SIZE
		// were 10, pageIndex 2 would ask for the second block of ten.
		httpParam.setUrl("http://www.learning-service.example/bankCourse/bankCourseService.jws?myList&userId=" + userModel.getId()
				+"&studyCircle=" + circleModel.getId() + "&courseType=" + mType + "&page_no=" + pageIndex + "&page_size=" + PAGE_SIZE);
		 ModelTask httpTask = new ModelTask(httpParam, this, KBAllModel.class, 1);
		 httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				List<KBAllModel> datas = (List<KBAllModel>)value;
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(KBMyActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
				// A short page means there is no more data. With PAGE_SIZE 10, a page of 7 rows
				// hides the footer and marks the list over, while a page of exactly 10 keeps the
				// "more" footer even if the next page comes back empty.
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
					 listView.setOver(true);
				} else {
					listView.showFooterMore();
					 listView.setOver(false);
				}
			}
			
			@Override
			public void update(int value) {
				
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				// Undoes the increment from the footer click, so pageIndex still names the last
				// page that actually loaded.
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
					listView.showFooterMore();
				}
				Toast.makeText(KBMyActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		 httpTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the child screen returns result code 10; clearing empties the list at
		// once, before the page-one response replaces it.
		if(resultCode==10){
			pageIndex = 1;
			adapter.getDatas().clear();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
