/*
 * Shows a paged list of another user's questions and answers or notes, chosen by the integer type
 * extra (1 for questions and answers, anything else for notes). onCreate reads the extras.
 * initViews then picks the title and adapter by type, initEvents wires refresh and load-more, and
 * loadData fetches the first page. pageIndex is shared state: refresh resets it to 1, the footer
 * click advances it, and a failed load rolls it back. Each response either replaces the adapter's
 * rows (page 1) or is appended to them.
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
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.adapters.AskAnswersAdapter;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;
import com.zx.vlearning.activitys.knowledgebank.adapters.KBNoteAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBNoteModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

public class HisAsksActivity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "MyFavoriteActivity";
	//top title
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	//listview
	private RefreshListView listView = null;
	
	private CustomApplication application = null;
	
	private String userId = "";
	private String userName = "";
	/**
	 * Defaults to 0 when the extra is missing, which selects the notes branch everywhere type is
	 * tested.
	 */
	private int type;
	
	/**
	 * 1-based page number sent as page_no; page 1 also means replace rather than append.
	 */
	private int pageIndex = 1;
	/**
	 * Rows requested per page; a shorter page is taken as the last one.
	 */
	private int pageSize = 10;
	
	/**
	 * Only the adapter matching type is created; the other stays null and is never reached,
	 * because every use sits behind the same type test.
	 */
	private AskAnswersAdapter askAnswersAdapter = null;
	private KBNoteAdapter kbNoteAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		application = (CustomApplication) getApplication();
		
		Intent intent = getIntent();
		if(intent != null){
			userId = intent.getStringExtra("userId");
			userName = intent.getStringExtra("title");
			type = intent.getIntExtra("type", type);
		}
		// type must be read before initViews, since both the title and the attached adapter depend
		// on it.
		initViews();
		initEvents();
		
		loadData();
	}
	
	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		
		listView = (RefreshListView) findViewById(R.id.list_view);

		if(type == 1){
			tvTitle.setText(userName+"的问答");
			askAnswersAdapter = new AskAnswersAdapter(HisAsksActivity.this, 0);
			listView.setAdapter(askAnswersAdapter);
		}else{
			tvTitle.setText(userName+"的笔记");
			kbNoteAdapter = new KBNoteAdapter(HisAsksActivity.this, false);
			listView.setAdapter(kbNoteAdapter);
		}
		listView.setDividerHeight(10);
		listView.showHeaderLoading();
	}
	
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down refresh restarts at the first page so the response replaces the list.
				pageIndex = 1;
				loadData();
			}
		});
		
		listView.setFooterClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Advanced before loading; fail() undoes this so a retry asks for the same page.
				pageIndex ++;
				loadData();
				
			}
		});
	}
	
	private void loadData() {
		// The first page shows the header spinner, later pages the footer spinner.
		if(pageIndex == 1){
			listView.showHeaderLoading();
		}else{
			listView.showFooterLoading();
		}
		String url = "";
		
		HttpParam httpParam = new HttpParam("GET");
		
		if(type == 1){// 问答
			url = "http://www.company.example/problem/problemService.jws?list"+"&&type=&searcherStr=&page_no="+pageIndex+"&page_size="+pageSize+"&userId="+userId+"&studyCircle=";
		}else{// 笔记
			url = "http://www.company.example/bankCourse/bankCourseService.jws?courseNoteList" + "&&userId="+userId+"&courseId=&courseType&page_no="+pageIndex+"&page_size="+pageSize;
		}
		
		httpParam.setUrl(url);
		ModelTask modelTask = null;
		// The model class given to ModelTask has to match the cast in success(); both are chosen
		// by the same type test.
		if(type == 1){
			modelTask = new ModelTask(httpParam, this, AskAnswerModel.class, 1);
		}else{
			modelTask = new ModelTask(httpParam, this, KBNoteModel.class, 1);
		}
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {
				
			}
			
			@Override
			public void success(Object obj) {
				listView.showHeaderDone();
				listView.showFooterMore();
				if(type == 1){
					@SuppressWarnings("unchecked")
					List<AskAnswerModel>  askAnswerModels = (List<AskAnswerModel>) obj;
					// Example: with pageSize 10, a page of 7 items hides the footer and marks the
					// list over, while exactly 10 keeps the load-more footer, so a final full page
					// costs one more request that returns fewer, possibly zero, items.
					if(askAnswerModels.size() < pageSize){
						listView.hiddenFooter();
						listView.setOver(true);
					}else{
						listView.showFooterMore();
						listView.setOver(false);
					}
					if(pageIndex == 1){
						// The toast appears only for an empty first page; an empty later page just
						// ends paging through the size check above.
						if(askAnswerModels.size() == 0){
							// 无数据
							Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						askAnswersAdapter.changeDatas(askAnswerModels);
					}else{
						askAnswersAdapter.addDatas(askAnswerModels);
					}
				}else{
					@SuppressWarnings("unchecked")
					List<KBNoteModel>  kbNoteModels = (List<KBNoteModel>) obj;
					if(kbNoteModels.size() < pageSize){
						listView.hiddenFooter();
						listView.setOver(true);
					}else{
						listView.showFooterMore();
						listView.setOver(false);
					}
					if(pageIndex == 1){
						if(kbNoteModels.size() == 0){
							// 无数据
							Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						kbNoteAdapter.changeDatas(kbNoteModels);
					}else{
						kbNoteAdapter.addDatas(kbNoteModels);
					}
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Example: a footer click moves 2 to 3, the request fails, and pageIndex returns
				// to 2, so the next click requests page 3 again; page 1 is never decremented.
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
}
