/*
 * Lists the user's questions, answers or questions mentioning them in the current study circle,
 * chosen by the int "type" extra with values 1 to 3. For types 1 and 2 a header of three filter
 * buttons (all, resolved, unresolved) sets problemState and shows counts from a separate
 * statistics request; type 3 has no header. execTask is the single entry point used by onCreate,
 * pull-to-refresh, the footer and the filter buttons, fetching statistics when there is a header
 * and then a page of rows. pageIndex and PAGE_SIZE are inherited from BaseActivity.
 */
package com.zx.vlearning.activitys.asks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.adapters.MyAskAnswerAdapter;
import com.zx.vlearning.activitys.asks.models.AnswerModel;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问和回答
 * 
 */
public class MyAskAnswerActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "MyAskActivity";

	/** 我的提问 */
	public static final int MY_ASK = 1;
	/** 我的回答 */
	public static final int MY_ANSWER = 2;
	/** @我的 */
	public static final int AT_ME = 3;

	/**
	 * Falls back to MY_ASK when the starting intent carries no type extra.
	 */
	private int type = 1;

	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private MyAskAnswerAdapter adapter = null;

	private Button btnAllAsk = null;
	private TextView tvAllAskNum = null;
	private Button btnOverAsk = null;
	private TextView tvOverAskNum = null;
	private Button btnWattingAsk = null;
	private TextView tvWattingAskNum = null;

	private CircleListModel circleModel = null;

	/**
	 * Filter sent with the user's own lists: empty for all, "1" for the resolved button and "0"
	 * for the unresolved one.
	 */
	private String problemState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Intent intent = this.getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", MY_ASK);
		}
		// Reset before the first request so the first load replaces rows and uses the header
		// loading state.
		this.pageIndex = 1;
		circleModel = ((CustomApplication) this.getApplication()).getCircleListModel();

		this.initViews();
		this.initEvents();

		problemState = "";
		this.execTask();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 侧边栏控件初始化
		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);

		// The mentions list also holds questions, so it reuses the adapter's MY_ASK layout,
		// matching the model class chosen in loadData.
		adapter = new MyAskAnswerAdapter(MyAskAnswerActivity.this, (type == AT_ME ? MY_ASK : type));
		listView = (RefreshListView) this.findViewById(R.id.list_view);
		// Without a header the filter buttons and count views stay null, which is why initEvents
		// and execTask skip them for this type.
		if (type == AT_ME) {
			tvTitle.setText("@我的问题");
		} else {
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(initHeaderView());
			if (type == MY_ASK) {
				tvTitle.setText("我的提问");
			} else if (type == MY_ANSWER) {
				tvTitle.setText("我的回答");
			}
		}
		listView.setAdapter(adapter);
	}

	/**
	 * 控件Header控件
	 */
	private View initHeaderView() {
		View llHeader = LayoutInflater.from(this).inflate(R.layout.view_my_ask_top, null);
		btnAllAsk = (Button) llHeader.findViewById(R.id.btn_all_ask);
		tvAllAskNum = (TextView) llHeader.findViewById(R.id.tv_all_ask_num);
		btnOverAsk = (Button) llHeader.findViewById(R.id.btn_over_ask);
		tvOverAskNum = (TextView) llHeader.findViewById(R.id.tv_over_ask_num);
		btnWattingAsk = (Button) llHeader.findViewById(R.id.btn_watting_ask);
		tvWattingAskNum = (TextView) llHeader.findViewById(R.id.tv_watting_ask_num);
		btnAllAsk.setSelected(true);
		// Both own-list types relabel header buttons here: questions get resolved/unresolved
		// labels, answers only rename the all button.
		if (type == MY_ASK) {
			tvTitle.setText("我的提问");
			btnOverAsk.setText("已解决");
			btnWattingAsk.setText("未解决");
		} else if (type == MY_ANSWER) {
			btnAllAsk.setText("所有回答");
		}

		return llHeader;
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		if (type != AT_ME) {
			btnAllAsk.setOnClickListener(this);
			btnOverAsk.setOnClickListener(this);
			btnWattingAsk.setOnClickListener(this);
		}

		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				execTask();
			}
		});

		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				execTask();
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			this.finish();
		} else {
			// Reached only by the three filter buttons, which have listeners only when the header
			// exists.
			btnAllAsk.setSelected(false);
			btnOverAsk.setSelected(false);
			btnWattingAsk.setSelected(false);

			if (v == btnAllAsk) {
				btnAllAsk.setSelected(true);
				this.pageIndex = 1;
				problemState = "";
			} else if (v == btnOverAsk) {
				btnOverAsk.setSelected(true);
				this.pageIndex = 1;
				problemState = "1";
			} else if (v == btnWattingAsk) {
				btnWattingAsk.setSelected(true);
				this.pageIndex = 1;
				problemState = "0";
			}
			// Both the counts and the list are fetched again for each filter click.
			execTask();
		}
	}

	@Override
	public void execTask() {
		super.execTask();

		// The mentions list has no header, so it has nowhere to show counts.
		if (type == MY_ASK || type == MY_ANSWER)
			loadDataStatistics();
		loadData();
	}

	/**
	 * 获取数据统计
	 */
	private void loadDataStatistics() {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		// The counts depend only on type and circle, not on problemState, so they stay the same
		// whichever filter is selected.
		httpParam.setUrl("http://www.learning.example/problem/problemService.jws?statistics&type=" + type
				+ "&studyCircle=" + circleModel.getId());

		// With no model class the result arrives as the raw response String, parsed below as JSON
		// with an "obj" holding three integer counts.
		ModelTask httpTask = new ModelTask(httpParam, MyAskAnswerActivity.this, null, 3);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					JSONObject objJSON = new JSONObject((String) value).getJSONObject("obj");
					int totalCount = objJSON.getInt("totalCount");
					int acceptedCount = objJSON.getInt("acceptedCount");
					int unacceptedCount = objJSON.getInt("unacceptedCount");

					tvAllAskNum.setText(String.valueOf(totalCount));
					tvOverAskNum.setText(String.valueOf(acceptedCount));
					tvWattingAskNum.setText(String.valueOf(unacceptedCount));

				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					Toast.makeText(MyAskAnswerActivity.this, "解析数据错误！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(MyAskAnswerActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * 发送请求接口
	 */
	@SuppressWarnings("unchecked")
	private void loadData() {
		if (pageIndex == 1) {
			// 下拉刷新
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		// Example: type 2 on page 3 with the all filter sends problemState empty and page_no=3,
		// with page_size set to the inherited PAGE_SIZE.
		String url = "/problem/problemService.jws?listUserProblem&type=" + type + "&studyCircle=" + circleModel.getId()
				+ "&problemState=" + problemState + "&page_no=" + pageIndex + "&page_size=" + PAGE_SIZE;
		// Mentions use a different query that sends neither type nor problemState.
		if (type == AT_ME) {
			url = "/problem/problemService.jws?relevanceMe&studyCircle=" + circleModel.getId() + "&page_no=" + pageIndex
					+ "&page_size=" + PAGE_SIZE;
		}

		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.learning.example" + url);

		// Only the answers list is parsed as answer models; questions and mentions are parsed as
		// question models.
		Class modelClass = AnswerModel.class;
		if (type == MY_ASK || type == AT_ME) {
			modelClass = AskAnswerModel.class;
		}
		ModelTask httpTask = new ModelTask(httpParam, MyAskAnswerActivity.this, modelClass, 1);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				listView.showFooterMore();
				List<BaseModel> datas = (List<BaseModel>) value;
				// setOver records whether the list has reached its end; a page shorter than
				// PAGE_SIZE hides the footer and marks it over.
				if (datas.size() < PAGE_SIZE) {
					// 判断是否需要隐藏尾部
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(MyAskAnswerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				listView.showFooterMore();
				// A failed later page is rolled back so the next footer click asks for the same
				// page again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(MyAskAnswerActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

}
