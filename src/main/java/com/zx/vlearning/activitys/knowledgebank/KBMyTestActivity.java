/*
 * Lists the current user's own assessments page by page and lets the user open, add or delete
 * them. onCreate caches the user from the application, then builds the views, wires the listeners
 * and loads page one. loadData pages through a GET to the test service with testType 1 and feeds
 * the results into the inner Adapter. Tapping a row's Lisenter opens KBTestActivity, and a long
 * press asks for confirmation whose DelLisenter calls delData. A successful delete removes the
 * model from the adapter locally without reloading, and returning from AddTestActivity with result
 * code 10 reloads from page one.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

public class KBMyTestActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG = "KBMyTestActivity";
	
	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private RefreshListView listView = null;
	private Adapter adapter = null;
	/**
	 * Read once in onCreate; loadData uses its id in every page request.
	 */
	private UserModel userModel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		userModel = ((CustomApplication)this.getApplication()).getUserModel();
		this.pageIndex = 1;
		initViews();
		initEvents();
		loadData();
		
	}
	
	private void initViews(){
		btnLeft = (ImageButton)this.findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		tvTitle = (TextView)this.findViewById(R.id.tvTopTitle);
		tvTitle.setText("我的测评");
		
		btnRight = (Button)this.findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_write_btn_nomal);
		
		listView = (RefreshListView)this.findViewById(R.id.list_view);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
	}
	
	private void initEvents(){
		btnLeft.setOnClickListener(this);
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
				// Advanced before loading; fail() steps it back so the same page is retried.
				pageIndex++;
				loadData();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}else if (v == btnRight) {
			Intent intent = new Intent(this, AddTestActivity.class);
			// onActivityResult reloads only if AddTestActivity finishes with result code 10.
			startActivityForResult(intent, 10);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void loadData(){
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		}else {
			listView.showFooterLoading();
		}
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.learning-service.example/bankCourse/testService.jws?testList&userId=" + userModel.getId()+ "&testType=1&page_no=" 
				+ pageIndex +"&page_size=" + PAGE_SIZE);
		ModelTask httpTask = new ModelTask(httpParam, this, TestModel.class, 1);
		// List loads show no progress dialog; the header or footer indicator shows progress
		// instead, whereas delData turns the dialog on.
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				listView.showFooterMore();
				List<TestModel> datas = (List<TestModel>)value;
				// A page shorter than PAGE_SIZE ends paging by hiding the footer; a full page
				// keeps the "more" footer.
				if (datas.size() < PAGE_SIZE) {
					listView.hiddenFooter();
				}else{
					listView.showFooterMore();
				}
				// Page 1 replaces the adapter data and shows a toast when empty; later pages
				// append.
				if(pageIndex == 1){
					if (datas.size() == 0) {
						Toast.makeText(KBMyTestActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				}else{
					adapter.addDatas(datas);
				}
			}
			
			@Override
			public void update(int value) {
				
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				if (pageIndex > 1) {
					// Undoes the footer click's increment so pageIndex names the last page that
					// loaded.
					pageIndex--;
					listView.showFooterMore();
				}
				Toast.makeText(KBMyTestActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
		
	}
	
	/**
	 * desc:删除问卷网络连接
	 * @param model
	 */
	private void delData(final TestModel model){
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.learning-service.example/bankCourse/testService.jws?delete&id=" + model.getId());
		// No model class is given, and success ignores the returned value.
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void success(Object value) {
				// Removes the exact object bound to the tapped row, so the list updates without
				// another request.
				adapter.list.remove(model);
				adapter.notifyDataSetChanged();
				Toast.makeText(KBMyTestActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void update(int value) {
				
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(KBMyTestActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 from the add screen restarts paging; clearing empties the rows before the
		// page-one reply replaces them.
		if(resultCode==10){
			pageIndex = 1;
			adapter.getDatas().clear();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Renders item_kb_my_test rows from the list inherited from CommonListAdapter and attaches
	 * listeners to each row.
	 */
	private class Adapter extends CommonListAdapter{
		
		private Context mContext = null;
		private LayoutInflater inflater = null;
		
		public Adapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView==null || convertView.getTag()==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_kb_my_test, parent, false);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_kb_my_test_name);
				holder.tvTime = (TextView)convertView.findViewById(R.id.tv_kb_my_test_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			TestModel model = (TestModel)list.get(position);
			holder.tvName.setText(model.getTitle());
			// Shows only the text before the first space of the creation time, so a date followed
			// by a space and a time displays just the date.
			holder.tvTime.setText(model.getCreateTime().split(" ")[0]);
			// Fresh listeners are attached on every bind, so a recycled row always acts on the
			// model at its current position.
			convertView.setOnClickListener(new Lisenter(model));
			convertView.setOnLongClickListener(new Lisenter(model));
			return convertView;
		}
		
		class ViewHolder{
			TextView tvName;
			TextView tvTime;
			
		}
		private class Lisenter implements View.OnClickListener,View.OnLongClickListener{

			private TestModel model = null;
			public Lisenter(TestModel model) {
				this.model = model;
			}
			@Override
			public void onClick(View v) {
				// Passes the test id, testType "1" as a string, and canChoice false to
				// KBTestActivity.
				Intent intent = new Intent(KBMyTestActivity.this, KBTestActivity.class);
				intent.putExtra("examId", model.getId());
				intent.putExtra("testType", "1");
				intent.putExtra("canChoice", false);
				startActivity(intent);
			}
			@Override
			public boolean onLongClick(View v) {
				// The delete runs only through the DelLisenter passed to the dialog, never
				// directly from the long press.
				AlertDialogUtil.showDialog(KBMyTestActivity.this, "温馨提示", "确定要删除" + model.getTitle() + "吗？", new DelLisenter(model));
				// consume the long press so the item's click does not also open the test
				return true;
			}
			
		}
	}
	
	/**
	 * Dialog callback that holds the row's model so delData knows which assessment to remove; it
	 * deletes without checking the which value.
	 */
	private class DelLisenter implements DialogInterface.OnClickListener{

		private TestModel model = null;
		
		public DelLisenter(TestModel model){
			this.model = model;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			delData(model);
		}
		
	}
}
