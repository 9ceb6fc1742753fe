/*
 * Lists one category of knowledge-bank items (documents for type 1, videos for 2 and activities
 * for 3, as the titles show) in a paged, pull-to-refresh list with keyword search. onCreate reads
 * the category, the viewed user's id, a title prefix and a TAG flag from the intent, builds the
 * views, wires the listeners and then loads page 1. Every reload path (header refresh, search
 * button, keyboard search, return from an add screen) resets the inherited pageIndex to 1 before
 * calling loadData, while the footer advances it. loadData's callbacks then replace or append
 * adapter rows depending on that shared index.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.zx.vlearning.activitys.knowledgebank.adapters.KBAllAdapter;
import com.zx.vlearning.activitys.knowledgebank.models.KBAllModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 所有课件，拥有顶栏，列表展示
 * 
 */
public class KBAllActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Category code. It is sent as courseType and picks the title, the adapter mode and the add
	 * screen; it defaults to 1 when the intent has none.
	 */
	private int mType = 1;
	// 顶栏组件
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	// 列表组件
	private RefreshListView listView = null;
	private KBAllAdapter adapter = null;
	private EditText etKeyWord = null;
	private ImageButton ibtnSearch = null;
	private List<KBAllModel> datas = null;

	private CustomApplication application = null;

	private String userId = "";
	/**
	 * Id of the user whose list is shown. When set, it decides whether the add button appears and
	 * selects the per-user request in loadData.
	 */
	private String otherUserId = "";// 个人用户界面,同作课件界面公用此界面
	
	private String title = "";
	
	/**
	 * Intent flag. When it is "1", a per-user list is still loaded from the general list endpoint.
	 */
	private String TAG = "";

	/**
	 * Set only for category 3, and passed to the adapter so it can show activity rows.
	 */
	private boolean isActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb_all);

		datas = new ArrayList<KBAllModel>();

		application = (CustomApplication) getApplication();
		userId = application.getUserModel().getId();

		// 获取传递参数：课件类别
		Intent intent = this.getIntent();
		if(intent != null)
		{
			mType = intent.getIntExtra("type", 1);
			otherUserId = intent.getStringExtra("otherUserId");
			title = intent.getStringExtra("title");
			TAG = intent.getStringExtra("TAG");
		}
		pageIndex = 1;
		initViews();
		initEvents();

		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);

		// The title is the category name, prefixed when the title extra is given; for example,
		// title "X" with type 2 gives "X的视频".
		if (mType == 1) {
			if(StringUtil.isEmpty(title)){
				tvTitle.setText("文档");
			}else {
				tvTitle.setText(title+"的"+"文档");
			}
			
		} else if (mType == 2) {
			if(StringUtil.isEmpty(title)){
				tvTitle.setText("视频");
			}else{
				tvTitle.setText(title+"的"+"视频");
			}
			
		}else if (mType == 3) {
			isActivity = true;
			
			if(StringUtil.isEmpty(title)){
				tvTitle.setText("活动");
			}else{
				tvTitle.setText(title+"的"+"活动");
			}
			
		}

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		// The add button shows only when the viewed user is the logged-in user.
		if (!StringUtil.isEmpty(otherUserId) && otherUserId.equals(userId)) {
			// 别人的不能添加
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}

		etKeyWord = (EditText) findViewById(R.id.et_kb_search);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtn_kball_search);

		listView = (RefreshListView) findViewById(R.id.list_view);
		// The adapter is built after the branch above has set isActivity, so this order matters.
		adapter = new KBAllAdapter(this, mType, true, false, false, isActivity);
		
		listView.setAdapter(adapter);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);

		// 设置更新数据的回调
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, so success replaces the rows instead of appending.
				pageIndex = 1;
					loadData();
			}
		});

		// 加载更多数据
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Incremented before the request; fail rolls it back so the next tap retries the
				// same page.
				pageIndex++;
				loadData();
			}
		});

		// 键盘事件监听
		etKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pageIndex = 1;
					loadData();
				}
				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			// 返回
			finish();
		}else if (v == ibtnSearch) {
			pageIndex = 1;
			loadData();
		} 
		else if (v == btnRight) {
			// A confirmation dialog comes first. Only its positive button opens the add screen,
			// with request code 10.
			new AlertDialog.Builder(this)
			.setMessage("如需同时发布配套测评问卷请先到我的-测评里上传相关测评")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (mType == 1) {
						// 添加文档
						Intent intent = new Intent(KBAllActivity.this,
								AddWordOrVideoActivity.class);
						intent.putExtra("type", 1);
						KBAllActivity.this.startActivityForResult(intent, 10);
					} 
					else if (mType == 2) 
					{
						// 添加视频
						Intent intent = new Intent(KBAllActivity.this,
								AddWordOrVideoActivity.class);
						intent.putExtra("type", 2);
						KBAllActivity.this.startActivityForResult(intent, 10);
					} 
					else if (mType == 3) 
					{
						// 添加活动
						Intent intent = new Intent(KBAllActivity.this,
								AddActivityActivity.class);
						KBAllActivity.this.startActivityForResult(intent, 10);
					}
					
				}
			}).create().show();
		}
	}

	/**
	 * 加载课件列表
	 */
	private void loadData() {
		CustomApplication application = (CustomApplication) getApplication();
		CircleListModel circleModel = application.getCircleListModel();

		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam httpParam = new HttpParam("POST");
		// With no otherUserId, or with TAG "1", the ?list endpoint is used. Otherwise ?myList is
		// used, filtered by userId=otherUserId.
		if(!StringUtil.isEmpty(otherUserId))
		{
			if(!StringUtil.isEmpty(TAG) && TAG.equals("1"))
			{
				httpParam.setUrl("http://www.studyhub.example/bankCourse/bankCourseService.jws?list");
			}else{
				httpParam.setUrl("http://www.studyhub.example/bankCourse/bankCourseService.jws?myList");
				httpParam.setParam("userId", otherUserId);
			}
		}else{
			httpParam.setUrl("http://www.studyhub.example/bankCourse/bankCourseService.jws?list");
		}
		// The circle comes from the application, so the list is scoped to the current study
		// circle. The page size of 10 set here must match the size check in success.
		httpParam.setParam("studyCircle", circleModel.getId());
		httpParam.setParam("courseType",mType + "");
		httpParam.setParam("page_no", this.pageIndex + "");
		httpParam.setParam("searchStr", etKeyWord.getText().toString());
		httpParam.setParam("page_size", 10 + "");
		ModelTask httpTask = new ModelTask(httpParam, KBAllActivity.this,
				KBAllModel.class, 1);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {

				listView.showHeaderDone();

				datas = (List<KBAllModel>) value;

				// Flags at most ten items whose hot value is "0" as new, counting per page. With
				// 12 such items, the first 10 get isNew "1" and the loop breaks at the 11th; hot
				// items are skipped and not counted.
				int newIndex = 0;
				// 前十条非热门的标记为新
				for (KBAllModel kbAllModel : datas) {
					if ("0".equals(kbAllModel.getHot())) {
						if (newIndex < 10) {
							kbAllModel.setIsNew("1");
							newIndex++;
						} else {
							break;
						}
					}
				}

				// A page with fewer than 10 rows is taken as the last one. A full page of exactly
				// 10 still shows the "more" footer, even if nothing remains.
				if (datas.size() < 10) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}

				// Page 1 replaces the adapter's rows, and the empty toast appears only for it;
				// later pages are appended.
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(KBAllActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Only a failed later page is rolled back; a failed page 1 keeps pageIndex at 1.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				Toast.makeText(KBAllActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks resultCode 10, not requestCode, so the add screens must return that code.
		// Rows are cleared before the reload so the old list is not shown while page 1 loads.
		if (resultCode == 10) {
			pageIndex = 1;
			adapter.list.clear();
			adapter.notifyDataSetChanged();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
