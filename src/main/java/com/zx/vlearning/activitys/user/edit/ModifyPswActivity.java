/*
 * Lets the signed-in user change their password: onCreate loads the saved password from the
 * "ZXVLearning" preferences into user_psw, and a click on the submit button checks the three
 * fields against that value and against each other before sendPsw posts the change. On success the
 * saved password is blanked, isRememberPwd is set to false and the login screen is started, so the
 * user has to sign in again. Focus events unmask whichever field fired the event and keep the
 * other two masked. The back button returns result code 7 with an empty "password" extra.
 */
package com.zx.vlearning.activitys.user.edit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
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
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.LoginActivity;

/**
 * 修改密码Activity
 */
public class ModifyPswActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = "ModifyPswActivity";
	private ImageButton btnBack = null;
	private TextView tvTitle = null;

	private EditText etBefore = null;
	private EditText etNew = null;
	private EditText etConfirm = null;

	private Button btnSure = null;

	/**
	 * Static, so it holds the value read by the most recent onCreate of any instance; it is an
	 * empty string when no password is saved.
	 */
	private static String user_psw = "";

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_psw);

		sharedPreferences = getSharedPreferences("ZXVLearning",
				Context.MODE_PRIVATE);
		user_psw = sharedPreferences.getString("password", "");

		initView();

		initEvent();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);

		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("修改密码");

		etBefore = (EditText) findViewById(R.id.et_before_psw);
		etNew = (EditText) findViewById(R.id.et_new_psw);
		etConfirm = (EditText) findViewById(R.id.et_confirm_psw);

		btnSure = (Button) findViewById(R.id.btn_modifyPsw);
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);

		etBefore.setOnFocusChangeListener(this);
		etNew.setOnFocusChangeListener(this);
		etConfirm.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modifyPsw:

			// All three entries are trimmed, so leading and trailing spaces are ignored both in
			// the checks and in what is sent.
			String old_psw = etBefore.getText().toString().trim();
			String new_psw = etNew.getText().toString().trim();
			String confirm_psw = etConfirm.getText().toString().trim();
			// This check runs first. A mismatch clears only the old-password field and stops here,
			// so the emptiness check below is reached with an empty entry only when the saved
			// password is also empty.
			if(!old_psw.equals(user_psw)){
				AlertDialogUtil.showDialog(this, "警告", "原始密码不正确，请重新输入！！！");
				etBefore.setText("");
				etBefore.requestFocus();
				break;
			}
			if (StringUtil.isEmpty(old_psw)) {
				AlertDialogUtil.showDialog(this, "温馨提示",
						"原始密码不能为空！");
				etBefore.requestFocus();
				break;
			} else if (StringUtil.isEmpty(new_psw)) {
				AlertDialogUtil.showDialog(this, "温馨提示",
						"新密码不能为空！");
				etNew.requestFocus();
				break;
			} else if (new_psw.length() < 6 || new_psw.length() > 32) {
				AlertDialogUtil.showDialog(this, "温馨提示",
						"新密码长度应大于6位数！小于32位");
				etNew.requestFocus();
				break;
			} else if (StringUtil.isEmpty(confirm_psw)) {
				AlertDialogUtil.showDialog(this, "温馨提示",
						"确认密码不能为空！");
				etConfirm.requestFocus();
				break;
			} else if (!new_psw.equals(confirm_psw)) {
				AlertDialogUtil.showDialog(this, "温馨提示",
						"新密码与确认密码不一致！");
				etConfirm.setText("");
				etConfirm.requestFocus();
				break;
			}else{
				// Reached only when every check above passed; each failure branch breaks out of
				// the switch, so no request is sent.
				sendPsw(old_psw, new_psw ,confirm_psw);
			}

			break;
		case R.id.ibtnLeft:
			Intent intent = new Intent();
			// The caller receives result code 7 and an empty "password" extra.
			intent.putExtra("password", "");
			setResult(7, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送新密码  修改密码
	 * 
	 * @param oldPsw
	 * @param newPsw
	 * @param confirmPsw
	 */
	private void sendPsw(String oldPsw, String newPsw ,String confirmPsw) {
		// The old, new and confirmation values are sent as POST parameters to the changePassword
		// service.
		HttpParam params = new HttpParam("POST");// 方法
		params.setUrl("http://www.learnhub.example/" + "user/userService.jws?" + "changePassword");
		params.setParam("oldPassword", oldPsw);
		params.setParam("newPassword", newPsw);
		params.setParam("confirmPassword", confirmPsw);
		

		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(ModifyPswActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
				//重新登陆  清除 保存的用户信息
				SharedPreferences settings = ModifyPswActivity.this.getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("password", "");//清空用户登录信息
		        editor.putBoolean("isRememberPwd", false);
		        editor.commit();
		        
		        Intent intent = new Intent(ModifyPswActivity.this, LoginActivity.class);
		        ModifyPswActivity.this.startActivity(intent);
				finishAll();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// On failure the fields keep their contents and the server's error message is
				// shown and logged.
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在修改……");
		task.execute();
	}

	/**
	 * 密码可见问题
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// All three fields are masked first, then only the one whose id matches is unmasked.
		// hasFocus is never read, so the field that fired the last focus event is left visible,
		// whether it gained or lost focus.
		etBefore.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etNew.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etConfirm.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		switch (v.getId()) {
		case R.id.et_before_psw:
			etBefore.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case R.id.et_new_psw:
			etNew.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case R.id.et_confirm_psw:
			etConfirm.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;

		default:
			break;
		}
	}

}
