/*
 * Lets the user pick one study circle, organization group, discussion group or label from a server
 * list and returns its id and name to the calling activity. The type extra (default 4) chooses the
 * request URL, model class, title, row binding and result code, and selectCircleId scopes the
 * lists for types other than 4. Row clicks record the single choice in map and in the select
 * fields; the save button returns those fields through setResult and finishes. Pull-down refresh
 * reruns loadData, and each successful load replaces the adapter's rows.
 */
package com.zx.vlearning.activitys.user.stucontacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCSelectLabelActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SCSelectLabelActivity";
	private TextView tvTitle = null;
	private ImageButton ibtnBack = null;
	private Button btnSave = null;
	private RefreshListView listview = null;
	
	private Adapter adapter = null;
	private LayoutInflater inflater = null;
	
	
	
	private String selectCircleId = "";//圈子编码
	private String selectName="";
	private String selectId = "";
	/**
	 * Filled only by group or label rows and returned only for type 3.
	 */
	private String selectMomo = "";
	
	private CustomApplication application=null;
	/**
	 * Selection marker keyed by list position, not item id; it holds at most one entry because
	 * every click clears it first, and a present key means that row is selected.
	 */
	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	
	
	//传递过来的值
	
	private int type;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        inflater = LayoutInflater.from(this);
        application = (CustomApplication) getApplication();
        Intent intent = this.getIntent();
        if(intent!=null){
        	// Without a type extra the screen behaves as the study-circle picker (4).
        	type = intent.getIntExtra("type",4);//4童学圈  1组织架构群  2用户自建讨论群  3标签
        	selectCircleId = intent.getStringExtra("selectCircleId");
        }
        initViews();
        initEvents();
        loadData();
    }
	
	/**
	 * 初始化变量
	 */
	private void initViews() {
		tvTitle = (TextView) this.findViewById(R.id.tv_select_label_title);
		// A type outside 1 to 4 keeps the title from the layout.
		if(type == 4){
			tvTitle.setText("请选择童学圈");
		}else if(type == 1){
			tvTitle.setText("请选择组织架构群");
		}else if(type == 3){
			tvTitle.setText("请选择标签");
		}else if(type == 2){
			tvTitle.setText("请选择用户自建讨论群");
		}
		
		ibtnBack = (ImageButton) this.findViewById(R.id.ibtn_select_label_back);
		btnSave = (Button) this.findViewById(R.id.btn_select_label_save);
		listview = (RefreshListView) this.findViewById(R.id.rfl_select_label);
		adapter = new Adapter();
		listview.setAdapter(adapter);
		/**
		 * 下啦刷新事件
		 */
		listview.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}
	/**
	 * 加载事件
	 */
	@SuppressWarnings("deprecation")
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}
	/**
	 * 线程加载数据
	 */
	private void loadData(){
		HttpParam param = new HttpParam("GET");
		// Shows the header spinner; both success and fail call showHeaderDone to stop it.
		listview.showHeaderLoading();
		ModelTask task;
		// Type 4 lists the current user's circles by the user id held in the application; other
		// types list units of selectCircleId filtered by type, with isViewNum=1.
		if(type == 4){
			 param.setUrl("http://www.campus-app.example/classmate/classmateService.jws?list&&userId="+Uri.encode(String.valueOf(application.getUserModel().getId())));
			 task = new ModelTask(param,this,SCAddCircleModel.class,3);
		}else{
		 	 param.setUrl("http://www.campus-app.example/classmate/classmateService.jws?unitList&&studyCircle="+Uri.encode(selectCircleId)+"&type="+type+"&isViewNum=1");
		 	 task = new ModelTask(param,this,StuAddLabelModel.class,3);
		}
		 
		 task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void update(int process) {
				
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void success(Object value) {
				// Each branch builds a new list and passes it to changeDatas; on JSONException the
				// error is only logged and the previous rows stay shown, while an empty list also
				// gets a toast.
				listview.showHeaderDone();
				if(type == 4){
					List<SCAddCircleModel> circleLists = new ArrayList<SCAddCircleModel>();
					try{
						JSONObject jsonObj = new JSONObject(value.toString()).getJSONObject("obj");		
						JSONArray jsonArray = jsonObj.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							SCAddCircleModel circleListModel = new SCAddCircleModel();
							circleListModel.setDatas(jsonArray.getJSONObject(i));
							circleLists.add(circleListModel);
						}
						adapter.changeDatas(circleLists);
						if(circleLists.size()==0){
							Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}else{
					List<StuAddLabelModel> circleLists = new ArrayList<StuAddLabelModel>();
					try{
						JSONObject jsonObj = new JSONObject(value.toString()).getJSONObject("obj");		
						JSONArray jsonArray = jsonObj.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							StuAddLabelModel circleListModel = new StuAddLabelModel();
							circleListModel.setDatas(jsonArray.getJSONObject(i));
							circleLists.add(circleListModel);
						}
						adapter.changeDatas(circleLists);
						if(circleLists.size()==0){
							Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listview.showHeaderDone();
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		 task.execute();
	}
	
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each type has its own result code: 10 for circles, 9 for organization groups, 8 for
		// labels (with memo), and 7 for discussion groups. Saving without a pick returns empty
		// strings, and any other type makes save do nothing.
		if(v == ibtnBack ){
			finish();
		}else if(v == btnSave){
			if(type == 4){
				Intent intent = new Intent();
				intent.putExtra("selectId", selectId);
				intent.putExtra("selectName", selectName);
				setResult(10, intent);
				finish();
			}else if(type == 1){
				Intent intent = new Intent();
				intent.putExtra("selectId", selectId);
				intent.putExtra("selectName", selectName);
				setResult(9, intent);
				finish();
			}else if(type == 3){
				Intent intent = new Intent();
				intent.putExtra("selectId", selectId);
				intent.putExtra("selectName", selectName);
				intent.putExtra("selectMomo", selectMomo);
				setResult(8, intent);
				finish();
			}else if(type == 2){
				Intent intent = new Intent();
				intent.putExtra("selectId", selectId);
				intent.putExtra("selectName", selectName);
				setResult(7, intent);
				finish();
			}
		}
	}
	
	
	/**
	 * listView 数据适配置器
	 */
	private class Adapter extends CommonListAdapter{
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView != null  && convertView.getTag() != null){
				  viewHolder = (ViewHolder) convertView.getTag();
			}else{
			    viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_select_label, parent,false);
				viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.cb_item_select_label);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_item_select_label);
			    convertView.setTag(viewHolder);
			}
			// Row text and listener depend on type, and the radio image shows hover only for the
			// position stored in map.
			if(type == 4){
				SCAddCircleModel model = (SCAddCircleModel) list.get(position);
				viewHolder.textView.setText(model.getCircleName());
				if(map.get(position)==null){
					viewHolder.ivSelect.setImageResource(R.drawable.other_mark_btn_radio_normal);	
				}else{
					viewHolder.ivSelect.setImageResource(R.drawable.other_mark_btn_radio_hover);	
				}
				convertView.setOnClickListener(new IListener(model,position));
			}else{
				StuAddLabelModel model = (StuAddLabelModel) list.get(position);
				viewHolder.textView.setText(model.getObjName());
				if(map.get(position)==null){
					viewHolder.ivSelect.setImageResource(R.drawable.other_mark_btn_radio_normal);	
				}else{
					viewHolder.ivSelect.setImageResource(R.drawable.other_mark_btn_radio_hover);	
				}
				convertView.setOnClickListener(new HIListener(model,position));
			}
		
			return convertView;
		}
		/**
		 * 童学圈点击事件
		 *
		 */
		class IListener implements View.OnClickListener{
			SCAddCircleModel model;
			int position;
			public IListener(SCAddCircleModel model,int position){
				this.model = model;
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// Clearing before put keeps a single choice; notifyDataSetChanged rebinds visible
				// rows so the old one turns normal, e.g. tapping row 2 then row 5 leaves map as
				// {5=100}.
				map.clear();
				map.put(position, 100);
				adapter.notifyDataSetChanged();	
				selectId = model.getStudyCircle();
				selectName = model.getCircleName();
			}
		}
		/**
		 * 群组或标签点击事件
		 *
		 */
		class HIListener implements View.OnClickListener{
			StuAddLabelModel model;
			int position;
			public HIListener(StuAddLabelModel model,int position){
				this.model = model;
				this.position= position;
			}
			@Override
			public void onClick(View v) {
				map.clear();
				map.put(position, 100);
				adapter.notifyDataSetChanged();	
				// Keeps the id, name and memo of the tapped group or label until save returns
				// them.
				selectId = model.getObjId();
				selectName = model.getObjName();
				selectMomo = model.getMemo();
			}
		}
		class ViewHolder {
			 ImageView ivSelect;
			 TextView textView;
		}
	}
}
