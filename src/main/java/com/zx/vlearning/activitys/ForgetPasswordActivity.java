/*
 * Walks a user through resetting a forgotten password in three panels shown one at a time on one
 * screen. Panel one takes a phone number and a code fetched from the server and shown as text by
 * getRandomCode. next() checks both and moves to panel two, which can ask the server to text a
 * code (sendAuthCode) and accepts it in confirmAuthCode. Panel three collects the new password,
 * and submit() posts everything through task(). The fields phone and captche, filled by earlier
 * panels, are what task() sends, so the panels must be passed in order; back, from the toolbar or
 * the device key, steps back one panel before closing.
 */
package com.zx.vlearning.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.DialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ForgetPasswordActivity
 * @Description: 忘记密码Activity
 */
public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ForgetPwdActivity";
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;
	private EditText etPhone;
	private EditText etAuthCode;
	private EditText etAuthCode2;
	private EditText etPassword1;
	private EditText etPassword2 = null;
	private TextView tvRandomCode = null;
	private TextView tvCode;
	private TextView tvBitmapCode = null;
	private Button btnNext;
	private Button btnSubmit = null;
	private Button btnAuthCode;
	private Button btnSendCode;
	/**
	 * Panels of the flow; the back handling works out the current step by checking layout3, then
	 * layout2, for visibility.
	 */
	private LinearLayout layout1, layout2, layout3;
	/**
	 * phone is set by next() and reused by sendAuthCode and task(); password1 and password2 are
	 * set by submit().
	 */
	private String phone, password1;
	private String password2 = "";
	/**
	 * authCode first holds the server's code from getRandomCode, then next() overwrites it with
	 * what the user typed; captche holds the text-message code from panel two.
	 */
	private String authCode, captche;
	/**
	 * Shared by sendAuthCode and task() for their progress dialogs; getRandomCode lets its task
	 * show its own dialog instead.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
		initEvents();
		// Fetch a code right away so panel one has something to match the typed code against.
		getRandomCode();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("忘记密码");
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		etPhone = (EditText) findViewById(R.id.et_forget_pwd_phone);
		etAuthCode = (EditText) findViewById(R.id.et_forget_pwd_authcode);
		tvRandomCode = (TextView) findViewById(R.id.iv_forget_pwd_authcode);
		tvCode = (TextView) findViewById(R.id.tv_forget_pwd_authcode);
		btnNext = (Button) findViewById(R.id.btn_forget_pwd_next);
		etAuthCode2 = (EditText) findViewById(R.id.et_forget_pwd_auth_code);
		tvBitmapCode = (TextView) findViewById(R.id.tv_forget_pwd_second_code);
		btnSendCode = (Button) findViewById(R.id.btn_forget_pwd_send_code);
		btnAuthCode = (Button) findViewById(R.id.btn_forget_pwd_auth_code);
		etPassword1 = (EditText) findViewById(R.id.et_forget_pwd_password);
		etPassword2 = (EditText) findViewById(R.id.et_forget_pwd_password2);
		btnSubmit = (Button) findViewById(R.id.btn_forget_pwd_submit);
		layout1 = (LinearLayout) findViewById(R.id.ll_forget_pwd_one);
		layout2 = (LinearLayout) findViewById(R.id.ll_forget_pwd_second);
		layout3 = (LinearLayout) findViewById(R.id.ll_forget_pwd_third);
	}

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
		btnAuthCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	private void next() {
		// Inputs are trimmed, so a number typed with surrounding spaces checks as the bare number.
		phone = etPhone.getText().toString().trim();
		authCode = etAuthCode.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入手机号或用户名");
		} else if (!StringUtil.Mobile(phone)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确的手机号");
		} else if (StringUtil.isEmpty(authCode)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
		} else if (!authCode.equalsIgnoreCase(tvRandomCode.getText().toString()
				.trim())) {
			AlertDialogUtil.showDialog(this, "温馨提示", "验证码输入不正确");
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			// Masks the middle digits for display: 13812345678 becomes 138XXXX5678. The Mobile
			// check above runs first, so the substrings have enough characters.
			tvBitmapCode.setText(new StringBuilder(phone.substring(0, 3))
					.append("XXXX")
					.append(phone.subSequence(phone.length() - 4, phone.length()))
					.toString());
		}
	}

	/**
	 * 
	 * @Title: sendAuthCode
	 * @Description: 发送手机验证码
	 */
	private void sendAuthCode() {
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.app-server.example/user/userService.jws?sendCaptcha");
		// Uses the phone set by next(), so this request depends on panel one having been passed.
		param.setParam("mobile", phone);
		param.setParam("captchaType", "resetPassword");
		ModelTask task = new ModelTask(param, this, null, 3);
		dialog = DialogUtil.showDialog(ForgetPasswordActivity.this,
				"正在获取手机验证码", "请稍后...");
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object obj) {
				DialogUtil.dismiss(dialog);
				Toast.makeText(getApplicationContext(), "验证码已成功发送，请注意查收手机短信",
						Toast.LENGTH_SHORT).show();
				// Ensures panel two is the one shown once the text message has been sent.
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				DialogUtil.dismiss(dialog);
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();

	}

	private void confirmAuthCode() {
		captche = etAuthCode2.getText().toString().trim();
		// Only checks that something was typed; the code itself goes to the server later, in
		// task(), together with the new password.
		if (StringUtil.isEmpty(captche)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
		} else {
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
		}
	}

	private void submit() {
		password1 = etPassword1.getText().toString().trim();
		password2 = etPassword2.getText().toString().trim();
		if (StringUtil.isEmpty(password1)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入新密码");
		} else if (StringUtil.isEmpty(password2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请再次输入新密码");
		} else if (!password1.equals(password2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "两次输入密码不一致");
		} else if (password1.length() < 6 || password1.length() > 32) {
			AlertDialogUtil.showDialog(this, "温馨提示", "新密码长度应大于6位数! 小于32位");
		} else {
			// The network is checked only here; sendAuthCode and getRandomCode call the server
			// without this check.
			if (DeviceUtil.isNetworkAvailable(this)) {
				task();
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
		}

	}

	private void task() {
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.app-server.example/user/userService.jws?resetPassword");
		param.setParam("mobile", phone);
		param.setParam("captcha", captche);
		param.setParam("newPassword", password1);
		// Both copies are sent even though submit() has already checked that they match.
		param.setParam("confirmPassword", password2);
		ModelTask task = new ModelTask(param, this, null, 3);
		dialog = DialogUtil.showDialog(ForgetPasswordActivity.this, "正在提交",
				"请稍后...");
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object obj) {
				DialogUtil.dismiss(dialog);
				Toast.makeText(getApplicationContext(), "密码修改成功，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Closing this screen ends the flow after a successful reset.
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				DialogUtil.dismiss(dialog);
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft:
			// Mirrors onKeyDown: step back one panel, and finish only from panel one.
			if (layout3.getVisibility() == View.VISIBLE) {
				layout3.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			} else if (layout2.getVisibility() == View.VISIBLE) {
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.tv_forget_pwd_authcode:
			// Tapping the code text requests a new code from the server.
			getRandomCode();
			break;
		case R.id.btn_forget_pwd_next:
			next();
			break;
		case R.id.btn_forget_pwd_send_code:
			sendAuthCode();
			break;
		case R.id.btn_forget_pwd_auth_code:
			confirmAuthCode();
			break;
		case R.id.btn_forget_pwd_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Title: getRandomCode
	 * @Description: 获取验证码
	 */
	private void getRandomCode() {
		HttpParam param = new HttpParam();
		param.setType("GET");
		param.setUrl("http://www.app-server.example/common/commonService.jws?code&");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object obj) {
				try {
					JSONObject object = new JSONObject(obj.toString());
					// The server's JSON carries the code under "obj"; on a parse error authCode
					// keeps its previous value, which is still shown below.
					authCode = object.getString("obj");
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				tvRandomCode.setText(authCode);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(ForgetPasswordActivity.this,
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		// This task manages its own progress dialog, unlike the other two requests, which use the
		// shared dialog field.
		task.setNeedShowDialog(true);
		task.setDialogText("正在获取随机验证码");
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout3.getVisibility() == View.VISIBLE) {
				layout3.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			} else if (layout2.getVisibility() == View.VISIBLE) {
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			// Consumes the back key in every panel, so the default back behaviour never runs and
			// finishing is done explicitly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
