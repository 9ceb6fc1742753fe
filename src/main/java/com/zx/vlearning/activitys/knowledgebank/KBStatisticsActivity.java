/*
 * Shows one course's user test results, with name, score and intro for each user, from the
 * test-list service. The course is chosen by the "courseId" string extra. onCreate sets pageIndex
 * to 1 and requests that page through loadData, which takes the page number as a parameter.
 * initEvents wires only the back button, so page 1 is the only page this class requests. Success
 * replaces the rows for page 1, appends them for any other page, and shows or hides the footer by
 * result size.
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
import com.zx.vlearning.activitys.knowledgebank.models.StatisticsModel;

import java.util.List;

/**
 * 统计管理列表
 *
 */
public class KBStatisticsActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "KBUserActivity"; 
	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private Adapter adapter = null;
	private String courseId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
		}
		// Resets the pageIndex inherited from BaseActivity to 1 before it is passed to loadData.
		pageIndex = 1;
		initViews();
		initEvents();
		loadData(pageIndex);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("统计");
		
		listView = (RefreshListView) findViewById(R.id.list_view);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.addFooter();
		listView.hiddenFooter();
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		btnLeft.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}
	}

	/**
	 * 加载数据
	 * @param pageIndex
	 */
	private void loadData(final int pageIndex){
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.kb-server.example/bankCourse/testService.jws?getUserTestList&courseId=" + courseId  + "&pageNo=" + pageIndex + "&pageSize=" + PAGE_SIZE);
		ModelTask httpTask = new ModelTask(httpParam, this, StatisticsModel.class, 1);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				List<StatisticsModel> datas = (List<StatisticsModel>) value;
				// Page 1 stops the header spinner and replaces all rows; other pages append.
				if (pageIndex == 1) {
					listView.showHeaderDone();
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
				// Fewer rows than PAGE_SIZE hide the footer; with a page size of 10, a full page
				// of 10 shows "more".
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
				}else {
					listView.showFooterMore();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Failure only shows the server's message; rows and footer stay as they were.
				Toast.makeText(KBStatisticsActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	private class Adapter extends CommonListAdapter {
		
		private LayoutInflater layoutInflater = null;
		private HolderView holderView = null;
		
		public Adapter() {
			layoutInflater = LayoutInflater.from(KBStatisticsActivity.this);
		}
		
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Reuses a row only if it carries a holder tag; otherwise a new row is inflated and
			// tagged.
			if(convertView == null || convertView.getTag() == null) {
				holderView = new HolderView();
				convertView = layoutInflater.inflate(R.layout.item_statistics_list, null);
				holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
				holderView.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				// Unlike the recommended-user screen, score and description stay visible here.
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			StatisticsModel model = (StatisticsModel) list.get(position);
			holderView.tvName.setText(model.getUserFullName());                                 //姓名
			// The score is converted with StringUtil.toInt and followed by the "分" unit.
			holderView.tvScore.setText(String.valueOf(StringUtil.toInt(model.getScore())) + "分"); //得分
			holderView.tvDesc.setText(model.getUserIntro());                             //描述
			convertView.setOnClickListener(new Lisenter(model));
			return convertView;
		}
		
		private class HolderView {
			TextView tvName = null;
			TextView tvScore = null;
			TextView tvDesc = null;
		}
		
		private class Lisenter implements View.OnClickListener {

			private StatisticsModel model = null;
			
			public Lisenter(StatisticsModel model) {
				this.model = model;
			}
			
			@Override
			public void onClick(View v) {
				
			}
			
		}
	}
	
	
}
