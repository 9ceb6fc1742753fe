/*
 * Invites a person by name and mobile number into a study circle. invite checks the name, then
 * that the mobile is present, then its format, showing a dialog for the first failure only. When
 * all pass, it posts the invite through a ModelTask. Success shows a toast and closes the screen,
 * while failure logs and shows the server's message and leaves the form open. The add-contacts row
 * opens InviteFriendsActivity instead.
 */
package com.zx.vlearning.activitys.user.stucontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.personal.InviteFriendsActivity;
import com.zx.vlearning.components.CustomApplication;

/**
 * 邀请成员
 *
 */
public class SCInviteMemberActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SCInviteMemberActivity";
	private ImageButton ibtnClose = null;
	private EditText etMobile = null;
	private EditText etName = null;
	private Button btnOK = null;
	private LinearLayout llAddContacts = null;
	private CustomApplication application = null;
	private String unitId = "";// unitId
	private String circleID = "";// 圈子ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_sc_invite_new_member);
		application = (CustomApplication)getApplication();
		// Either extra may be absent; circleID overrides the application's current circle only
		// when non-empty.
		unitId = getIntent().getStringExtra("unitId");
		circleID = getIntent().getStringExtra("circleID");
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化view
	 */
	private void initViews(){
		ibtnClose = (ImageButton) findViewById(R.id.ibtn_sc_invite_member_close);
		etName = (EditText) findViewById(R.id.et_sc_invite_member_name);
		etMobile = (EditText) findViewById(R.id.et_sc_invite_member_phone);
		btnOK = (Button) findViewById(R.id.btn_sc_invite_member_search);
		llAddContacts = (LinearLayout) findViewById(R.id.ll_sc_invite_new_member);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents(){
		ibtnClose.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		llAddContacts.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == ibtnClose){
			finish();
		}else if(btnOK == v){
			invite();
		}else if(llAddContacts == v){
			Intent intent = new Intent(this, InviteFriendsActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * <p>邀请好友</p>
	 */
	private void invite(){
		String name = etName.getText().toString();
		String mobile = etMobile.getText().toString();
		
		if(StringUtil.isEmpty(name)){
			AlertDialogUtil.showDialog(SCInviteMemberActivity.this, "温馨提示", "请输入用户姓名");
		}else if(StringUtil.isEmpty(mobile)){
			AlertDialogUtil.showDialog(SCInviteMemberActivity.this, "温馨提示", "请输入手机号");
		}else if(!StringUtil.Mobile(mobile)){
			AlertDialogUtil.showDialog(SCInviteMemberActivity.this, "温馨提示", "请输入正确的手机号");
		}else{
			HttpParam param = new HttpParam("POST");
			param.setUrl("http://www.app.example/classmate/classmateService.jws?invite");
			// studyCircle comes from the first available source: the circleID extra, else the id
			// of the application's current circle model, else an empty string. For example, with
			// no extra and a current circle whose id is "c1", "c1" is sent.
			if(!StringUtil.isEmpty(circleID)){
				param.setParam("studyCircle", circleID);
			}else{
				if(application.getCircleListModel()!=null){
					param.setParam("studyCircle", application.getCircleListModel().getId());
				}else{
					param.setParam("studyCircle", "");
				}
			}
			param.setParam("unitId", unitId);
			param.setParam("name", name);
			param.setParam("mobile", mobile);
			ModelTask task = new ModelTask(param,SCInviteMemberActivity.this, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener(){
				@Override
				public void update(int process) {}

				@Override
				public void success(Object value) {
					// The toast uses the application context because the activity finishes right
					// after.
					Toast.makeText(getApplicationContext(), "邀请成功", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException exception) {
					// The activity stays open on failure so the entered name and mobile can be
					// sent again.
					LogUtil.e(TAG, exception.getErrorMessage());
					Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				
			});
			task.setNeedShowDialog(true);
			task.execute();
		}
	}
}
