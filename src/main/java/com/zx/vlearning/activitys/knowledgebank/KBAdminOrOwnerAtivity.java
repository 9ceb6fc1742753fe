/*
 * Shows a summary page for one user in the current study circle, using the user id and display
 * name passed in the launching intent. onCreate binds the views, wires the clicks, then loadData
 * sends a GET request. updateUI writes the response's three latest counts into the header rows and
 * up to four course names into each of the document, video and activity sections. It finds those
 * sections' views by building R.id field names and reading them through reflection. Tapping a
 * section opens KBAllActivity with that section's type, the user id and the name.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [知识库点击管理者或者所有者图标事件跳转的页面]
 * 
 */

public class KBAdminOrOwnerAtivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "KBAdminOrOwnerAtivity";
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;

	private LinearLayout llDoc = null;
	private LinearLayout llVideo = null;
	private LinearLayout llActivity = null;
	private TextView tvDocNum = null;
	private TextView tvVideoNum = null;
	private TextView tvActivityNum = null;

	/**
	 * Supplies the current study circle, whose id is put into the request URL.
	 */
	private CustomApplication application = null;
	private String userId = "";
	private String fullName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_activity_admin);
		application = (CustomApplication) getApplication();

		// Both values come from the caller's extras and are read before initViews, because the
		// title is set from fullName there.
		if (getIntent() != null) {
			userId = getIntent().getStringExtra("userId");
			fullName = getIntent().getStringExtra("fullName");
		}
		initViews();
		initEvents();
		loadData();
	}

	/**
	 * 绑定控件
	 */

	private void initViews() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText(fullName);

		llDoc = (LinearLayout) findViewById(R.id.ll_1);
		llVideo = (LinearLayout) findViewById(R.id.ll_2);
		llActivity = (LinearLayout) findViewById(R.id.ll_3);

		tvDocNum = (TextView) findViewById(R.id.tv_item_num_1);
		tvVideoNum = (TextView) findViewById(R.id.tv_item_num_2);
		tvActivityNum = (TextView) findViewById(R.id.tv_item_num_3);
	}

	/**
	 * 添加事件
	 */

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		llDoc.setOnClickListener(this);
		llVideo.setOnClickListener(this);
		llActivity.setOnClickListener(this);
	}

	private void loadData() {
		HttpParam httpParam = new HttpParam("GET");
		httpParam
				.setUrl("http://www.learnhub.example/bankCourse/bankCourseService.jws?all&&studyCircle="
						+ application.getCircleListModel().getId()
						+ "&timeLong=&userId=" + userId);
		// No model class is given, so success receives the raw response text, which is then parsed
		// as JSON here.
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					// Only the "obj" object of the response is used; if parsing fails the error is
					// logged and the views keep their layout defaults.
					JSONObject objJson = new JSONObject((String) value)
							.getJSONObject("obj");
					updateUI(objJson);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				showToastShort(e.getErrorMessage());
			}
		});
		httpTask.setNeedShowDialog(true);
		httpTask.execute();
	}

	private void updateUI(JSONObject objJson) {
		try {
			tvDocNum.setText(objJson.getString("docNumLatest"));
			tvVideoNum.setText(objJson.getString("videoNumLatest"));
			tvActivityNum.setText(objJson.getString("activityNumLatest"));

			JSONArray docsJson = objJson.getJSONArray("docs");
			JSONArray videosJson = objJson.getJSONArray("videos");
			JSONArray activitysJson = objJson.getJSONArray("activitys");
			JSONArray[] courses = new JSONArray[] { docsJson, videosJson,
					activitysJson };
			JSONObject itemJson = null;
			// i runs 1 to 3 and picks courses[i - 1], so 1 is documents, 2 is videos and 3 is
			// activities. For example, i = 2 fills tv_2_1 to tv_2_4 from "videos".
			for (int i = 1; i < 4; i++) {
				int resId = R.id.class.getDeclaredField("tv_item_num_" + i)
						.getInt(this);

				JSONArray datas = courses[i - 1];
				// At most four entries are shown per section, and the loop stops early at the
				// array's end. With two videos, only tv_2_1 and tv_2_2 are written, and rows 3 and
				// 4 keep whatever state the layout gave them.
				for (int j = 0; j < 4; j++) {
					if (j == datas.length()) {
						break;
					}
					itemJson = datas.getJSONObject(j);
					resId = R.id.class.getDeclaredField("tv_" + i + "_"
							+ (j + 1)).getInt(this);
					TextView tvItem = (TextView) findViewById(resId);
					tvItem.setText(itemJson.getString("courseName"));

					resId = R.id.class.getDeclaredField("layout_word_" + i
							+ "_" + (j + 1)).getInt(this);
					LinearLayout linerLayout = (LinearLayout) this
							.findViewById(resId);
					// An entry with an empty courseName hides its whole row instead of showing a
					// blank line.
					if (StringUtil.isEmpty(itemJson.getString("courseName"))) {
						linerLayout.setVisibility(View.GONE);
					} else {
						linerLayout.setVisibility(View.VISIBLE);
					}
					// 设置横线是否隐藏
					if (j != 3) {
						resId = R.id.class.getDeclaredField("liner_word_" + i
								+ "_" + (j + 1)).getInt(this);
						LinearLayout line = (LinearLayout) this
								.findViewById(resId);
						if (StringUtil.isEmpty(itemJson.getString("courseName"))) {
							line.setVisibility(View.GONE);
						} else {
							line.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Rows ll_1, ll_2 and ll_3 map to types 1, 2 and 3, the same order as the docs, videos and
		// activitys arrays.
		if (v == ibtnBack) {
			this.finish();
		} else if (v == llDoc) {
			Intent intent = new Intent(this, KBAllActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("otherUserId", userId);
			intent.putExtra("title", fullName);
			startActivity(intent);
		} else if (v == llVideo) {
			Intent intent = new Intent(this, KBAllActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("otherUserId", userId);
			intent.putExtra("title", fullName);
			startActivity(intent);
		} else if (v == llActivity) {
			Intent intent = new Intent(this, KBAllActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("otherUserId", userId);
			intent.putExtra("title", fullName);
			startActivity(intent);
		}
	}
}
