/*
 * Lists, creates and deletes alarm clocks for one course in the current study circle, identified
 * by the courseId and courseType extras. loadData fetches pages of AlarmClockModel into the
 * adapter, using the inherited pageIndex and PAGE_SIZE. Page 1 replaces the list; later pages,
 * requested from the footer, are appended. The "+" button opens a TimeView. Its onFinish callback
 * posts the chosen date and time through settingData, which reloads from page 1 on success. Each
 * row's delete button calls delData, which removes that row locally once the server confirms.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zx.vlearning.activitys.knowledgebank.models.AlarmClockModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.TimeView;

import java.util.List;

public class KBAlarmClockActivity extends BaseActivity implements
		View.OnClickListener, TimeView.Lisenter {
	private final String TAG = "KBAlarmCockActivity";
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	private RefreshListView listView = null;
	private Adapter adapter = null;

	/**
	 * Both ids are sent unchanged with every list and create request.
	 */
	private String courseId = null;
	private String courseType = null;
	private CircleListModel circleModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
			courseType = intent.getStringExtra("courseType");
		}
		// The first load must be page 1 so that it replaces the adapter contents and shows the
		// header spinner.
		pageIndex = 1;
		circleModel = ((CustomApplication) getApplication()).getCircleListModel();
		initViews();
		initEvents();
		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("闹钟");

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setTextSize(48f);
		btnRight.setText("+");

		// 设置顶部布局
		LinearLayout llTop = new LinearLayout(this);
		llTop.setBackgroundColor(Color.parseColor("#50C5CC"));
		llTop.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView ivTop = new ImageView(this);
		ivTop.setImageResource(R.drawable.zx_person_clock_to_bg);
		ivTop.setScaleType(ImageView.ScaleType.FIT_XY);
		llTop.setPadding(0, 10, 0, 0);
		llTop.addView(ivTop, new LinearLayout.LayoutParams(300, 243));

		listView = (RefreshListView) findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(
				R.color.background));
		listView.addHeaderView(llTop);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always restarts from page 1, so the list is replaced rather than
				// extended.
				pageIndex = 1;
				loadData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page number is advanced before the request; fail() steps it back, so a
				// failed "more" can be retried at the same page.
				pageIndex++;
				loadData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			this.finish();
		} else if (v == btnRight) {
			TimeView timeView = new TimeView(this);
			timeView.setLisenter(this);
			timeView.show();
		}
	}

	@Override
	public void onFinish(String date, String time) {
		LogUtil.e("", date + " " + time);
		// Joins date and time with a single space, the same layout bindView later splits alarmTime
		// on.
		settingData(date + " " + time);
	}

	private void loadData() {
		// The spinner is chosen from the same pageIndex that success and fail later use to decide
		// between replacing and appending.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam
				.setUrl("http://www.learnhub.example/bankCourse/courseService.jws?clockList&studyCircle="
						+ circleModel.getId()
						+ "&courseType="
						+ courseType
						+ "&courseId="
						+ courseId
						+ "&page_no="
						+ pageIndex
						+ "&page_size="
						+ PAGE_SIZE);
		// Passing AlarmClockModel.class makes success receive a List of that model, which is cast
		// below.
		ModelTask httpTask = new ModelTask(httpParam, KBAlarmClockActivity.this,
				AlarmClockModel.class, 1);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			@SuppressWarnings("unchecked")
			public void success(Object value) {
				listView.showHeaderDone();
				List<AlarmClockModel> datas = (List<AlarmClockModel>) value;
				// Page 1 replaces the data and warns when nothing came back; any later page is
				// appended.
				if (pageIndex == 1) {
					adapter.changeDatas(datas);
					if (datas.size() == 0) {
						Toast.makeText(KBAlarmClockActivity.this, "暂无数据！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					adapter.addDatas(datas);
				}
				// A page shorter than PAGE_SIZE is treated as the last one, so the footer is
				// hidden. A full page keeps the "more" footer, even if the next request turns out
				// empty.
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
				} else {
					listView.showFooterMore();
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Undoes the increment from the footer click, so pageIndex keeps pointing at the
				// last page that loaded.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				Toast.makeText(KBAlarmClockActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	@SuppressWarnings("rawtypes")
	private void settingData(String time) {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam
				.setUrl("http://www.learnhub.example/bankCourse/courseService.jws?setClock");
		httpParam.setParam("studyCircle", circleModel.getId());
		httpParam.setParam("courseId", courseId);
		httpParam.setParam("courseType", courseType);
		httpParam.setParam("time", time);
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				Toast.makeText(KBAlarmClockActivity.this, "设置成功！",
						Toast.LENGTH_SHORT).show();
				// The list reloads from page 1 rather than inserting locally, so the new alarm
				// appears wherever the server places it.
				pageIndex = 1;
				loadData();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(KBAlarmClockActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void delData(final AlarmClockModel model) {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam
				.setUrl("http://www.learnhub.example/bankCourse/courseService.jws?deleteClock&clockId="
						+ model.getId());
		ModelTask modelTask = new ModelTask(httpParam, this, null, 3);
		modelTask.setNeedShowDialog(true);
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				// Removal relies on the same instance that was bound to the row, which the row's
				// Lisenter holds.
				adapter.list.remove(model);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(KBAlarmClockActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		modelTask.execute();
	}

	/**
	 * A view-holder adapter: holderView is a single field that is reassigned on every bindView
	 * call, so it only means something within one call.
	 */
	private class Adapter extends CommonListAdapter {
		private Context mContext = null;
		private HolderView holderView = null;
		private LayoutInflater layoutInflater = null;

		public Adapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it carries a HolderView tag; otherwise a fresh row
			// is inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();
				convertView = layoutInflater.inflate(
						R.layout.item_alarm_clock_list, null);
				holderView.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holderView.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holderView.btnDel = (Button) convertView
						.findViewById(R.id.btn_del);
				convertView.setTag(holderView);
			}

			AlarmClockModel model = (AlarmClockModel) list.get(position);
			// alarmTime must contain a space: "D T" shows D in tv_date and T in tv_time. A value
			// with no space makes times[1] throw ArrayIndexOutOfBoundsException.
			String[] times = model.getAlarmTime().split(" ");
			holderView.tvTime.setText(times[1]);
			holderView.tvDate.setText(times[0]);
			// A new listener is set on every bind, so a recycled row's button deletes the model
			// now shown rather than an earlier one.
			holderView.btnDel.setOnClickListener(new Lisenter(model));
			return convertView;
		}

		private class HolderView {
			TextView tvTime = null;
			TextView tvDate = null;
			Button btnDel = null;
		}

		/**
		 * Holds the row's model so a click passes that exact instance to delData.
		 */
		private class Lisenter implements View.OnClickListener {
			private AlarmClockModel model = null;

			public Lisenter(AlarmClockModel model) {
				this.model = model;
			}

			@Override
			public void onClick(View v) {
				delData(model);
			}
		}
	}
}
