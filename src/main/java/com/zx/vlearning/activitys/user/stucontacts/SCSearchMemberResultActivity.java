/*
 * Searches for classmates matching filters passed in the launching Intent, shows them in a
 * checkable list, and then either adds the checked users to a unit or study circle, or recommends
 * a course to them. onCreate reads the extras, initViews labels the buttons by mode, and
 * loadSearchData fills resultDatas through a ModelTask and hands it to the adapter. Row clicks in
 * the adapter toggle ids in selectIds, the state shared with addContants and recommendCourse,
 * which join those ids into one comma-separated request parameter. When courseId is non-empty, the
 * invite button instead opens a dialog whose text is kept in memo and later sent with the request.
 */
package com.zx.vlearning.activitys.user.stucontacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.view.CustomDialog;
import com.zx.vlearning.components.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCSearchMemberResultActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SCSearchNoMemberActivity";
	private ImageButton ibtnBack = null;
	private Button btnAddContact ;
	private Button btnInviteContact;
	private ImageView  imgNoResult = null;
	private RefreshListView listView = null;//通讯录
	private Adapter adapter = null;
	private LayoutInflater inflater = null;
	private BitmapManage bitmapManage = null;
	/**
	 * Parsed search rows; the success callback only appends to it, and loadSearchData runs once
	 * per onCreate.
	 */
	private List<StuSearchResultModel> resultDatas = null;
	
	//传递过来的数据
	private String unitId = "";
	private String courseId="";
	private String courseType="";
	private String selectCircleId ="";
	private String selectGroupId="";
	private String labelId="";
	private String mobile="";
	/**
	 * Non-empty circleID switches addContants from the unit-add endpoint to the study-circle
	 * invite endpoint, and keeps the invite button visible outside course mode.
	 */
	private String circleID = "";

	
	/**
	 * Reason text from the dialog; it stays empty until the dialog's positive button is pressed,
	 * and is sent by the unit-add and recommend requests.
	 */
	private String memo="";
	/**
	 * Ids of checked rows in the order they were checked; the adapter keeps it in step with the
	 * checkboxes and both submit methods read it.
	 */
	private ArrayList<String> selectIds = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_search_no_result);
        inflater = LayoutInflater.from(this);
        bitmapManage = BitmapManage.getInstance(this);
        resultDatas = new ArrayList<StuSearchResultModel>();
        selectIds = new ArrayList<String>();
        // A missing extra makes getStringExtra return null, which replaces the empty-string
        // defaults above.
        unitId = this.getIntent().getStringExtra("unitId");
        courseId = this.getIntent().getStringExtra("courseId");
        courseType = this.getIntent().getStringExtra("courseType");
        selectCircleId = this.getIntent().getStringExtra("selectCircleId");
        selectGroupId = this.getIntent().getStringExtra("selectGroupId");
        labelId = this.getIntent().getStringExtra("labelId");
        mobile = this.getIntent().getStringExtra("mobile");
        circleID=this.getIntent().getStringExtra("circleID");

		
		// Views must exist before initEvents attaches listeners, and the search callback touches
		// listView, imgNoResult and adapter, so the search starts last.
		initViews();
		initEvents();
		loadSearchData();
    }
	
	/**
	 * 初始化变量
	 */
	private void initViews() {
		ibtnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		btnAddContact = (Button) this.findViewById(R.id.btnAdd);
		btnInviteContact = (Button) this.findViewById(R.id.btnInvite);
		// Course mode relabels the invite button as the reason button and the add button as
		// recommend; otherwise the invite button is hidden unless circleID was given.
		if(!StringUtil.isEmpty(courseId)){
			btnInviteContact.setText("理由 ");
			btnAddContact.setText("| 推荐");
		}else if (StringUtil.isEmpty(circleID)){
			btnInviteContact.setVisibility(View.GONE);
		}
		imgNoResult = (ImageView) this.findViewById(R.id.iv_sc_search_member);
		listView = (RefreshListView) this.findViewById(R.id.list_view);
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}
	/**
	 * 加载事件
	 */
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnAddContact.setOnClickListener(this);
		btnInviteContact.setOnClickListener(this);
	}
	/**
	 * 加载数据
	 */
	private void loadSearchData(){
		HttpParam param = new HttpParam("GET");
		// Each filter is encoded with Uri.encode before joining; the unitId query parameter
		// carries selectGroupId, not the unitId field.
		param.setUrl("http://www.campus-app.example/classmate/classmateService.jws?searchList&&" + "studyCircle=" + Uri.encode(selectCircleId) + "&unitId=" + Uri.encode(selectGroupId) + "&labelId=" + Uri.encode(labelId) + "&mobile=" + Uri.encode(mobile));
		ModelTask task = new ModelTask(param,this,null,3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void success(Object value) {
				try {
					// Expects a body shaped like {"obj":{"list":[...]}}; a missing key or non-JSON
					// text throws JSONException and shows the no-result image, while an empty list
					// shows an empty list with no toast.
					JSONObject jsonObject = new JSONObject(value.toString()).getJSONObject("obj");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						StuSearchResultModel model = new StuSearchResultModel();
						model.setDatas(jsonArray.getJSONObject(i));
						resultDatas.add(model);
					}
					listView.setVisibility(View.VISIBLE);
					imgNoResult.setVisibility(View.GONE);
					adapter.changeDatas(resultDatas);
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
					imgNoResult.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// On failure only a log and a toast are produced; list and image visibility stay
				// as laid out.
				LogUtil.e("SCSearchNoMemberActivity", e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在搜索....");
		task.execute();
	}
	
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view identity against the three buttons wired in initEvents.
		if(v == ibtnBack){
			finish();
		}else if(v == btnInviteContact){
			// In course mode this button gathers the recommendation reason; otherwise it opens the
			// invite screen for the same unitId.
			if(!StringUtil.isEmpty(courseId)){
				showAlertDialog(null);
			}else{
				Intent mIntent = new Intent(this,SCInviteMemberActivity.class);
				mIntent.putExtra("unitId", unitId);
				startActivity(mIntent);
			}
		}else if(v == btnAddContact){
			if(!StringUtil.isEmpty(courseId)){
				recommendCourse();
			}else{
				addContants();
			}
		}
	}
	
	
	/**
	 * 输入框
	 * @param view
	 */
	public void showAlertDialog(View view) {
        // The builder is final because the positive listener reads its edit text; pressing the
        // negative button leaves the previous memo unchanged.
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("输入推荐理由");
        builder.setContentView(view);
        builder.setPositiveButtonClickListener(new  android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				memo = builder.getEditText().getText().toString();
				// 强制隐藏键盘
        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
        builder.setNegativeButtonClickListener(new  android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});
        builder.create().show();
    }
	
	
	
	
	
	/*
	 * 添加同学
	 */
	private void addContants()
	{
		// With nothing checked no request is sent and a warning dialog is shown instead.
		if(!selectIds.isEmpty()){
			// Builds the id list with a comma before every id after the first, e.g. selectIds [a,
			// b, c] gives "a,b,c".
			StringBuffer sb = new StringBuffer();
			for (String circleId : selectIds) {
				if (sb.length() > 0){
					sb.append(",");
				}
				sb.append(circleId);
			}
			HttpParam param = new HttpParam("POST");
			// Without circleID the users are added to unitId with memo; with it they are invited
			// to that study circle, and memo is not sent.
			if(StringUtil.isEmpty(circleID)){
				param.setUrl("http://www.campus-app.example/classmate/classmateService.jws?addUnitUser");
				param.setParam("memo", memo);
				param.setParam("unitId", unitId);
				param.setParam("userId", sb.toString());
			}else{
				param.setUrl("http://www.campus-app.example/studyCircle/studyCircleService.jws?invite");
				param.setParam("studyCircle", circleID);
				param.setParam("userIdStr", sb.toString());
			}
			ModelTask task = new ModelTask(param,this,null,3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
				
				@Override
				public void update(int process) {
				}
				
				@Override
				public void success(Object value) {
					// Success closes the screen; failure leaves it open with the selection intact
					// so the user can retry.
					Toast.makeText(getApplicationContext(), "添加成功\t！", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void fail(BaseTask.RemoteTaskException e) {
					LogUtil.e("SCSearchNoMemberActivity", e.getErrorMessage());
					Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.execute();
		}else{
			AlertDialogUtil.showDialog(this, "温馨提示", "请至少选择一个人");
		}
		
	}
	
	
	/**
	 * 推荐课程
	 */
	private void recommendCourse(){
		if(!selectIds.isEmpty()){
			/*
			 * 取出选中的同学编码
			 */
			StringBuffer userStringBuffer = new StringBuffer();
			for (String circleId : selectIds) {
				if (userStringBuffer.length() > 0){
					userStringBuffer.append(",");
				}
				userStringBuffer.append(circleId);
			}
			HttpParam httpParam = new HttpParam("POST");
			// Recommends courseId to the checked users in selectCircleId, with payType fixed at
			// "0" and memo as the reason.
			httpParam.setUrl("http://www.campus-app.example/bankCourse/courseService.jws?recommendCourse");
			httpParam.setParam("studyCircle", selectCircleId);//当前选中学习圈
			httpParam.setParam("courseId", courseId);//课程编码
			httpParam.setParam("courseType", courseType + "");
			httpParam.setParam("userIds", userStringBuffer.toString());
			httpParam.setParam("memo", memo);
			httpParam.setParam("payType", "0");
			ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
			httpTask.setNeedShowDialog(true);
			httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
				
				@Override
				public void update(int process) {
				}
				
				@Override
				public void success(Object value) {
					// Unlike addContants, success only shows a toast and keeps the screen and
					// selection.
					Toast.makeText(getApplicationContext(), "推荐成功！", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void fail(BaseTask.RemoteTaskException exception) {
					LogUtil.e(TAG, exception.getErrorMessage());
					Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			httpTask.execute();
		}else{
			AlertDialogUtil.showDialog(this, "温馨提示", "请至少选择一个人");
		}
	}
	
	
	
	
	
	/**
	 * listView 数据适配置器
	 */
	class Adapter extends CommonListAdapter{
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row is reused only when it already carries a ViewHolder tag; otherwise a
			// new row is inflated and tagged.
			if(convertView != null  && convertView.getTag() != null){
				  viewHolder = (ViewHolder) convertView.getTag();
			}else{
			    viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_sc_search_member, parent,false);
				viewHolder.cbBox = (CheckBox) convertView.findViewById(R.id.cb_item_sc_search_member);
				viewHolder.imgUser= (CircularImage) convertView.findViewById(R.id.iv_item_sc_search_member);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_item_sc_search_member_name);
				viewHolder.tvUserPhone = (TextView) convertView.findViewById(R.id.tv_item_sc_search_member_phone);
			    convertView.setTag(viewHolder);
			}
			StuSearchResultModel model = (StuSearchResultModel) list.get(position);
			// The model's avatar path is appended to the site host and loaded into the row's image
			// by bitmapManage.
			bitmapManage.get("http://www.campus-app.example"+model.getAvatar(), viewHolder.imgUser);//头像
			viewHolder.tvUserName.setText(model.getName());//用户名
			viewHolder.tvUserPhone.setText(model.getMobile());//电话
			// The check state is recomputed from selectIds on every bind, so a recycled row never
			// keeps another user's check.
			viewHolder.cbBox.setChecked(selectIds.contains(model.getId()));
			// A fresh listener is attached on every bind so it captures this position's model and
			// checkbox.
			convertView.setOnClickListener(new IListener(model,viewHolder.cbBox));//选中好友事件
			return convertView;
		}
		/**
		 * 好友点击事件
		 *
		 */
		class IListener implements View.OnClickListener{
			StuSearchResultModel model = null;
			CheckBox  checkBox = null;
			public IListener(StuSearchResultModel model,CheckBox checkBox){
				this.model = model;
				this.checkBox = checkBox;
			}
			@Override
			public void onClick(View v) {
				// Flips the current checkbox state and mirrors it in selectIds: for an unchecked
				// row with id "7", the first click adds "7" and checks the box, and the next click
				// removes it and unchecks it.
				boolean isChoose = checkBox.isChecked()?false:true;
				if(isChoose){
					selectIds.add(model.getId());
				}else{
					selectIds.remove(model.getId());
				}
				checkBox.setChecked(isChoose);
			}
		}
		/**
		 * Caches the row's child views so bindView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			 CircularImage imgUser;
			 TextView tvUserName;
			 TextView tvUserPhone;
			 CheckBox cbBox;
		}
	}
}
