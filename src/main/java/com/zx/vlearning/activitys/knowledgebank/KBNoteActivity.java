/*
 * Lists notes for one course page by page, for the user id passed in or, when none is given, for
 * the logged-in user. The add button and the adapter's owner flag are turned on only when that id
 * matches the logged-in user. loadData posts the user, course, course type and paging fields as
 * parameters, and its callbacks replace or append the adapter data and toggle the footer.
 * Pull-down restarts at page 1, and the footer loads the next page.
 */
package com.zx.vlearning.activitys.knowledgebank;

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
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.adapters.KBNoteAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBNoteModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

public class KBNoteActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "KBNoteActivity";
	
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private RefreshListView listView = null;
	private KBNoteAdapter adapter = null;
	private CustomApplication application = null;
	/**
	 * Taken from the "userId" extra; an empty or missing value falls back to the logged-in user's
	 * id in onCreate, and loadData repeats that check.
	 */
	private String userId = null;
	/**
	 * Passed unchanged, along with courseType, to the request and to AddNoteActivity.
	 */
	private String courseId = null;
	private String courseType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Intent intent = this.getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("userId");
			courseId = intent.getStringExtra("courseId");
			courseType = intent.getStringExtra("courseType");
		}
				
		application = (CustomApplication)getApplication();	
		if (StringUtil.isEmpty(userId)) {
			userId = application.getUserModel().getId();
		}
		pageIndex = 1;
		application = (CustomApplication)this.getApplication();
		initViews();
		initEvents();
		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText("笔记");

		btnRight = (Button) this.findViewById(R.id.btnRight);
		// Only the owner gets the button made visible here; for another user's notes it keeps its
		// layout visibility.
		if (application.getUserModel().getId().equals(userId)) {
			btnRight.setVisibility(View.VISIBLE);
		}
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		
		// The boolean tells the adapter whether the viewer owns these notes.
		adapter = new KBNoteAdapter(this, application.getUserModel().getId().equals(userId));
		listView = (RefreshListView) this.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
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
		if (v == ibtnLeft) {
			finish();
		} else if (v == btnRight) {
			Intent intent = new Intent(this, AddNoteActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseType", courseType);
			// Started without a request code and with no onActivityResult here, so returning does
			// not reload; a pull-down refresh shows the new note.
			startActivity(intent);
		}

	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		
		// Same fallback as onCreate, so a non-empty id is always posted.
		if (userId == null || "".equals(userId)) {
			userId = application.getUserModel().getId();
		}
		
		// Fields are sent as POST parameters rather than in the URL, with the page number and size
		// converted to strings.
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam.setUrl("http://www.learning-service.example/bankCourse/bankCourseService.jws?courseNoteList");
		httpParam.setParam("userId", userId);
		httpParam.setParam("courseId", courseId);
		httpParam.setParam("courseType", courseType);
		httpParam.setParam("page_no", String.valueOf(pageIndex));
		httpParam.setParam("page_size", String.valueOf(PAGE_SIZE));
		ModelTask httpTask = new ModelTask(httpParam, this, KBNoteModel.class, 1);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				List<KBNoteModel> datas = (List<KBNoteModel>) value;
				// Page 1 replaces the data and shows a toast when empty; later pages append.
				if (pageIndex == 1) {
					adapter.changeDatas(datas);
					if (datas.size() == 0) {
						Toast.makeText(KBNoteActivity.this, "暂无数据！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					adapter.addDatas(datas);
				}
				// A page shorter than PAGE_SIZE hides the footer to end paging; a full page keeps
				// it offering more.
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
				} else {
					listView.showFooterMore();
				}
			}

			@Override
			public void update(int value) {

			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				// Steps back the page advanced by the footer click; the footer is shown again even
				// after a failed first-page load.
				if (pageIndex > 1) {
					pageIndex--;
				}
				listView.showHeaderDone();
				listView.showFooterMore();
				Toast.makeText(KBNoteActivity.this, exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	
}
