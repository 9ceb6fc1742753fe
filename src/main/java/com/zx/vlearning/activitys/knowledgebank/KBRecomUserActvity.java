/*
 * Shows a paged list of users who took one course's tests, and opens either a test screen or a
 * feedback screen when a row is tapped. The "type" extra chooses between the two. onCreate reads
 * the type, style and course extras, builds the title and list, wires header refresh and footer
 * click, then loads page 1. Both listeners change the pageIndex inherited from BaseActivity before
 * calling loadData, which reads it. loadData snapshots the page so its callbacks can choose
 * between replacing and appending rows, and can roll the counter back on failure. loadData
 * dereferences courseModel, so the "course" extra is required.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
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
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.models.KBStudyModel;
import com.zx.vlearning.activitys.knowledgebank.models.StatisticsModel;

import java.util.List;

/**
 * 推荐人程序测评或者发送反馈
 *
 */
public class KBRecomUserActvity extends BaseActivity implements View.OnClickListener{
	/**
	 * Accepted values of the "type" extra: they pick the title and which screen a row tap opens;
	 * any other value leaves the title unset and makes row taps do nothing.
	 */
	public final static int TEST = 1;
	public final static int FEEK_BACK = 2;
	
	private final String TAG = KBRecomUserActvity.class.getSimpleName();
	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private Adapter adapter =  null;
	
	private int type = TEST;                  //列表类型。
	/**
	 * Forwarded to the test screen as the string "courseType".
	 */
	private int mStyle = 1;                   //课程类型
	/**
	 * Read from the "course" extra; its nested course model gives the courseId for the request URL
	 * and the exam fields for the test screen.
	 */
	private KBStudyModel courseModel = null;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Intent intent = getIntent();
		if(intent != null) {
			// TEST and style 1 are used when the extras are absent.
			type = intent.getIntExtra("type", TEST);
			mStyle = intent.getIntExtra("style", 1);
			courseModel = (KBStudyModel) intent.getSerializableExtra("course");
		}
		initViews();
		initEvents();
		loadData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		if (type == TEST) {
			tvTitle.setText("测评");
		} else if (type == FEEK_BACK) {
			tvTitle.setText("反馈");
		}
		
		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// The footer exists from the start but stays hidden until a page arrives with at least
		// PAGE_SIZE rows.
		listView.addFooter();
		listView.hiddenFooter();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents(){
		btnLeft.setOnClickListener(this);
		
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the success callback replace the adapter contents instead
				// of appending.
				pageIndex = 1;
				loadData();
			}
		});
		
		listView.setFooterClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Advanced before the request; the fail callback steps it back if the load fails.
				pageIndex ++;
				loadData();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		} 
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Snapshot of the requested page, because pageIndex may be changed by a refresh or footer
		// click before this request's callback runs.
		final int page = pageIndex;
		if (page == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.kb-server.example/bankCourse/testService.jws?getUserTestList&courseId=" + courseModel.getCourseModel().getCourseId() + "&pageNo=" + pageIndex + "&pageSize="
				+ PAGE_SIZE);
		ModelTask httpTask = new ModelTask(httpParam, this, StatisticsModel.class, 1);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				List<StatisticsModel> datas = (List<StatisticsModel>) value;
				
				// Page 1 stops the header spinner and replaces all rows; later pages append, and
				// the footer call below replaces the footer's loading state.
				if (page == 1) {
					listView.showHeaderDone();
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
				// A short page means the end: with a page size of 10, 7 rows hide the footer,
				// while exactly 10 rows show "more", and a following empty page then hides it.
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
				} else {
					listView.showFooterMore();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Failure clears the spinner, steps back to the failed page and shows the server's error message.
				if (page == 1) {
					listView.showHeaderDone();
				} else {
					listView.showFooterMore();
					// Rolls back only if no newer request moved the counter. If a refresh set it
					// to 1 meanwhile, decrementing would corrupt it.
					if (pageIndex == page) {
						pageIndex--;
					}
				}
				Toast.makeText(KBRecomUserActvity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	@SuppressWarnings("rawtypes")
	private class Adapter extends CommonListAdapter {
		private LayoutInflater layoutInflater = null;
		private HolderView holderView = null;
		
		public Adapter() {
			layoutInflater = LayoutInflater.from(KBRecomUserActvity.this);
		}
		
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if(convertView == null || convertView.getTag() == null) {
				holderView = new HolderView();
				convertView = layoutInflater.inflate(R.layout.item_statistics_list, null);
				holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
				holderView.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				// This screen shows only the name; score and description are still filled below
				// but stay hidden.
				holderView.tvScore.setVisibility(View.GONE);
				holderView.tvDesc.setVisibility(View.GONE); 
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			StatisticsModel model = (StatisticsModel) list.get(position);
			holderView.tvName.setText(model.getUserFullName());                     //姓名
			holderView.tvScore.setText(String.valueOf(StringUtil.toInt(model.getScore())) + "分"); //得分
			holderView.tvDesc.setText(model.getUserIntro());                        //描述
			// A new listener on each bind makes a recycled row act on its current model.
			convertView.setOnClickListener(new Lisenter(model));
			
			
			return convertView;
		}
		
		private class HolderView {
			TextView tvName = null;
			TextView tvScore = null;
			TextView tvDesc = null;
		}
		
		/**
		 * In TEST mode a tap uses only the screen's course, not the row's model; in FEEK_BACK mode
		 * it passes the row's user id and record id.
		 */
		private class Lisenter implements View.OnClickListener {
			private StatisticsModel model = null;
			
			public Lisenter(StatisticsModel model) {
				this.model = model;
			}
			
			@Override
			public void onClick(View v) {
				if (type == TEST) {  //测评
					Intent intent = new Intent(KBRecomUserActvity.this, KBTestActivity.class);
					intent.putExtra("courseId", courseModel.getCourseModel().getCourseId()); //课程唯一id
					intent.putExtra("courseType", String.valueOf(mStyle));  
					intent.putExtra("examId", courseModel.getCourseModel().getExamId());
					intent.putExtra("testType", courseModel.getCourseModel().getExamType());
					intent.putExtra("canChoice", true);
					startActivity(intent);
				} else if (type == FEEK_BACK) { //反馈
					Intent intent = new Intent(KBRecomUserActvity.this, KBFeekBackActivity.class);
					intent.putExtra("createUserId", model.getUserId());
					intent.putExtra("entityId", model.getId());
					startActivity(intent);
				}
			
			}
			
		}
		
	}
}
