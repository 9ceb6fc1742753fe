/*
 * Shows a paged list of broadcast posts for the current study circle, with a banner for the number
 * of new knowledge-bank items. loadData requests page pageIndex with the current keyword. Page 1
 * replaces the adapter's data and later pages append to it. Pull-to-refresh resets to page 1, and
 * the footer advances the page. loadKBCount fetches a count and an end time, shows the banner when
 * the count is positive and saves the end time in shared preferences. The constructor starts both
 * loads, so the context must be an Activity.
 */
package com.zx.vlearning.activitys.community.square;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.adapter.SquareAdapter;
import com.zx.vlearning.activitys.community.model.SquareModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名:SquareView
 * @类说明:课堂广播界面
 */
public class SquareView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "SquareView";
	private Context mContext = null;
	private View view = null;
	/**
	 * One-based page number. It is public so SquareActivity can reset it to 1 before a reload.
	 */
	public int pageIndex = 1;
	/**
	 * A response with fewer items than this marks the last page.
	 */
	private int pageSize = 10;
	private RefreshListView listView = null;
	private SquareAdapter adapter = null;
	/**
	 * Set to true on the first loadData call and never set back to false.
	 */
	private boolean isLoad = false;
	private CustomApplication application = null;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	private List<SquareModel> squareModels = null;
	private String keyWord = "";
	private LayoutInflater layoutInflater = null;
	private TextView tvNewsCount = null;
	/**
	 * Read once in the constructor and sent with every count request.
	 */
	private String timeLong = "";
	private String endTime = "";

	public SquareView(Context context) {
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		sharedPreferences = mContext.getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		timeLong = sharedPreferences.getString("timeLong", "");
		view = (LinearLayout) layoutInflater.inflate(R.layout.view_square_new, null);
		tvNewsCount = (TextView) view.findViewById(R.id.tv_view_square_count);
		listView = (RefreshListView) view.findViewById(R.id.list_view);
		addView(view);
		initializa();
	}
	
	

	/**
	 * 
	 * @方法名:initializa
	 * @描述:初始化列表及刷新事件并加载数据
	 * @返回:void
	 */
	private void initializa() {
		squareModels = new ArrayList<>();
		adapter = new SquareAdapter(mContext, 1, "");

		// This cast requires the constructing context to be an Activity.
		application = (CustomApplication) ((Activity) mContext).getApplication();
		listView.hiddenFooter();
		listView.setAdapter(adapter);
		tvNewsCount.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads from the first page and also fetches the banner count again.
				pageIndex = 1;
				loadData();
				loadKBCount();
			}

		});

		listView.setFooterClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page number advances before the request is sent. fail rolls it back if that
				// page is still the current one.
				pageIndex++;
				loadData();
			}
		});

		loadData();
		loadKBCount();
	}

	/**
	 * 方法名:loadKeyWordData 描述:根据关键字刷新数据
	 */
	public void loadKeyWordData(String keyWord) {
		// The keyword stays set and is sent with every later request, including footer pages and
		// pull-to-refresh.
		this.keyWord = keyWord;
		pageIndex = 1;
		loadData();
	}

	/**
	 * 方法名:isLoad 描述:返回数据是否已加载 返回:isLoad
	 */
	public boolean isLoad() {
		return isLoad;
	}

	/**
	 * 方法名:loadData 描述:加载列表数据并绑定 返回:void
	 */
	public void loadData() {
		isLoad = true;
		// Captured so late replies can be recognised. Example: page 2 is in flight, then a refresh
		// sets pageIndex to 1. When the page 2 reply arrives, 2 != 1, so it is discarded.
		final int requestPage = pageIndex;
		if (pageIndex == 1)
			listView.showHeaderLoading();
		else
			listView.showFooterLoading();

		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.learning-service.example/sns/snsService.jws?list");
		httpParam.setParam("studyCircle", application.getCircleListModel().getId());
		httpParam.setParam("wd", keyWord);
		httpParam.setParam("page_no", pageIndex + "");
		httpParam.setParam("page_size", pageSize + "");
		httpParam.setParam("type", "1");
		httpParam.setParam("userId", application.getUserModel().getId());

		ModelTask httpTask = new ModelTask(httpParam, mContext, SquareModel.class, 1);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				if (requestPage != pageIndex) {
					return;
				}
				listView.showHeaderDone();
				listView.showFooterMore();
				squareModels = (List<SquareModel>) value;
				if (requestPage == 1) {
					adapter.changeDatas(squareModels);
				} else {
					adapter.addDatas(squareModels);
				}

				// Example with pageSize 10: 7 items hide the footer and set over to true, while 10
				// items keep "more" visible.
				if (squareModels.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Example: if page 3 fails while still current, pageIndex goes back to 2, so the
				// next footer tap asks for page 3 again. A failed page 1 leaves pageIndex at 1.
				if (requestPage > 1 && requestPage == pageIndex) {
					pageIndex--;
					listView.showFooterMore();
				}
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(mContext, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * 方法名:loadKBCount 描述:知识银行数据个数 返回:void
	 */
	private void loadKBCount() {
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.learning-service.example/bankCourse/courseService.jws?lastestCourse&" + "&timeLong=" + timeLong + "&studyCircle="
				+ application.getCircleListModel().getId());
		ModelTask task = new ModelTask(param, mContext, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				try {
					// The reply must hold an "obj" object with "count" and "endTime". A JSON error
					// is only logged, and the banner stays as it was.
					JSONObject obj = new JSONObject(value.toString()).getJSONObject("obj");
					int count = obj.getInt("count");
					endTime = obj.getString("endTime");
					if (count > 0) {
						tvNewsCount.setVisibility(View.VISIBLE);
						tvNewsCount.setText("知识银行有 " + count + " 条新发布");
					} else {
						tvNewsCount.setVisibility(View.GONE);
					}
					// The end time is saved under the key nextTimeLong.
					editor.putString("nextTimeLong", endTime);
					editor.commit();
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(mContext, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == tvNewsCount) {
			// Tapping the banner only sets a handler code on the application; this view does not
			// navigate.
			application.setHandlerCode(4097);
		}
	}
}
