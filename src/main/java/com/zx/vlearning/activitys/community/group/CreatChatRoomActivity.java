/*
 * A form for creating a chat group or, when the "type" extra is 1, editing an existing one.
 * onCreate reads the extras and pre-fills the fields for editing. The right button runs
 * checkInput, which validates both fields and the network before create sends the POST. groupName
 * and groupRule are overwritten with the trimmed input before the request and reused when handling
 * success. On a successful create it opens CreatChatSuccessActivity with the new id and closes
 * with result 8; on a successful edit it closes with result 10 carrying the new name.
 */
package com.zx.vlearning.activitys.community.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>内容摘要：			创建聊天室</p>
 */
public class CreatChatRoomActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG="CreatChatRoomActivity";
	
	private ImageButton ibtnLeft=null;
	private Button btnRight=null;
	private TextView tvTitle=null;
	
	private EditText etGroupName=null;
	private EditText etGroupRule=null;
	
	//type为0创建,为1修改
	private int type;
	
	private String groupId="";
	private String groupName="";
	private String groupRule="";
	/**
	 * Circle id from the extras, sent only when the application holds no current circle model.
	 */
	private String studyCircle="";

	private CustomApplication application=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat_room);
		
		Intent i=getIntent();
		if(i!=null){
			type=i.getIntExtra("type", 0);
			groupId=i.getStringExtra("groupId");
			groupName=i.getStringExtra("groupName");
			groupRule=i.getStringExtra("groupRule");
			studyCircle=i.getStringExtra("studyCircle");
		}
		
		initViews();
		initEvents();
	}

	private void initViews(){
		application=(CustomApplication) getApplication();
		
		ibtnLeft=(ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle=(TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("创建聊天室");
		
		btnRight=(Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		
		btnRight.setVisibility(View.VISIBLE);
		// Colour 0 is fully transparent, so the button shows only its text.
		btnRight.setBackgroundColor(0);
		
		etGroupName = (EditText) findViewById(R.id.et_create_chat_room_name);
		etGroupRule = (EditText) findViewById(R.id.et_create_chat_room_rule);
		
		// Edit mode labels the button as save and pre-fills both fields from the extras; otherwise
		// the button reads create. The title stays the same in both modes.
		if(type==1){
			btnRight.setText("| 保存");
			etGroupName.setText(groupName);
			etGroupRule.setText(groupRule);
		}else{
			btnRight.setText("| 创建");
		}
	}
	
	private void initEvents(){
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	
	private void checkInput(){
		// The trimmed input replaces the values taken from the extras, so the request sends what
		// the user typed.
		groupName = etGroupName.getText().toString().trim();
		groupRule = etGroupRule.getText().toString().trim();
		// The checks run in order and stop at the first failure (empty name, empty rule, then no
		// network), each shown as a dialog with no request sent.
		if(StringUtil.isEmpty(groupName)){
			AlertDialogUtil.showDialog(this, "温馨提示", "群名称不能为空");
		} else if(StringUtil.isEmpty(groupRule)){
			AlertDialogUtil.showDialog(this, "温馨提示", "群规则不能为空");
		} else if(!DeviceUtil.isNetworkAvailable(this)){
			AlertDialogUtil.showDialog(this, "网络异常", "请先检查网络设置");
		} else if (type==1) {
			create(1);
		}else {
			create(0);
		}
	}

	/**
	 * The mode parameter shadows the type field inside this method and its callback.
	 */
	private void create(final int type){
		HttpParam param=new HttpParam("POST");
		param.setUrl("http://www.studyapp.example/friendGroup/friendGroupService.jws?group");
		param.setParam("groupName", groupName);
		param.setParam("groupRule", groupRule);
		// The member list is sent empty in both modes.
		param.setParam("memberIds", "");
		// An empty id marks creation; editing sends the existing group id.
		if (type==1) {
			param.setParam("id", groupId);
		}else {
			param.setParam("id","");
		}
		if(application.getCircleListModel()!=null)
			param.setParam("studyCircle", application.getCircleListModel().getId());
		else {
			param.setParam("studyCircle", studyCircle);
		}
		
		ModelTask task=new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int arg0) {
				
			}
			
			@Override
			public void success(Object result) {
				if (type==0) {
				Toast.makeText(CreatChatRoomActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
				try{
					// The response is parsed as JSON and its "obj" string is taken as the new
					// group id; if parsing fails, the error is logged and groupId keeps its
					// earlier value.
					JSONObject  object= new JSONObject(result.toString());
					groupId = object.getString("obj");
				}catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
					Intent intent = new Intent(CreatChatRoomActivity.this, CreatChatSuccessActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					intent.putExtra("groupRule", groupRule);
					// The success screen is started before this activity closes, and the caller
					// receives result code 8.
					startActivityForResult(intent, 10);
					setResult(8);
					finish();
				}else{
					Toast.makeText(CreatChatRoomActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					Intent intent =  new Intent();
					intent.putExtra("groupName", groupName);
					// Returns result code 10 with the edited name under "groupName".
					CreatChatRoomActivity.this.setResult(10, intent);
					finish();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		// Shows a progress dialog while the request runs.
		task.setNeedShowDialog(true);
		task.execute();
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0==ibtnLeft) {
			finish();
		}else if(arg0==btnRight){
			checkInput();
		}
	}

}
