/*
 * Logs a user in with a phone number and password in two stages. checkLogin validates the input
 * and, when a network is available, loginEasemob signs in to the chat service, whose callback
 * posts a message to handler; only on message 1 does loginTask post the credentials to the app
 * server. Success stores the user id and login details in the "ZXVLearning" preferences, hands the
 * UserModel to CustomApplication and opens StudyCircleHomeActivity. One progress dialog, kept in
 * the dialog field, spans both stages, and the screen also links to registration and password
 * recovery.
 */
package com.zx.vlearning.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登录activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private Button btnLogin = null;
	private TextView tvTitle = null;
	private CheckBox cbRememberPwd = null;
	private TextView tvForgetPwd = null;
	private EditText etPassWord = null;
	private EditText etPhone;
	private TextView tvRegister;
	private String phone = "";
	private String password = "";
	private ProgressDialog dialog = null;
	private SharedPreferences sp = null;
	private CustomApplication application;
	private boolean isRememberPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = getSharedPreferences("ZXVLearning", MODE_PRIVATE);
		// Read before initViews, which uses it to set the checkbox and to decide whether to
		// prefill the password.
		isRememberPwd = sp.getBoolean("isRememberPwd", false);
		initViews();
		initEvents();
	}

	private void initViews() {
		application = (CustomApplication) getApplication();
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("登录童学圈");
		cbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		cbRememberPwd.setChecked(isRememberPwd);
		btnLogin = (Button) findViewById(R.id.btn_login_submit);
		tvRegister = (TextView) findViewById(R.id.tv_login_register);
		tvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPassWord = (EditText) findViewById(R.id.et_login_password);
		// The phone field is always prefilled from the last successful login; the password is
		// filled only if the user chose to remember it.
		etPhone.setText(sp.getString("login_name", ""));
		if (isRememberPwd) {
			etPassWord.setText(sp.getString("password", ""));
		}
	}

	private void initEvents() {
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: checkLogin
	 * @Description: 登录校验
	 */
	private void checkLogin() {
		// Unlike the password-reset screen, these inputs are not trimmed, so stray spaces reach
		// the Mobile check and the password.
		phone = etPhone.getText().toString();
		password = etPassWord.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入手机号");
		} else if (!StringUtil.Mobile(phone)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确手机号");
		} else if (StringUtil.isEmpty(password)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入密码");
		} else {
			if (DeviceUtil.isNetworkAvailable(this)) {
				// The chat login runs first; the server login follows only from its success path
				// through handler.
				loginEasemob();
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
		}
	}

	private void loginTask() {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.app-server.example/user/userService.jws?login");
		param.setParam("login_name", phone);
		param.setParam("password", password);
		// The result is expected as a UserModel, which success casts it to.
		ModelTask task = new ModelTask(param, this, UserModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object obj) {
				// Closes the dialog opened in loginEasemob, which stayed up across both requests.
				DialogUtil.dismiss(dialog);
				Toast.makeText(getApplicationContext(), "登录成功",
						Toast.LENGTH_SHORT).show();
				UserModel userModel = (UserModel) obj;
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userId", userModel.getId());
				editor.putString("loginName", phone);
				// The password is saved whatever the checkbox says; isRememberPwd only controls
				// whether initViews fills it in next time.
				editor.putString("password", password);
				editor.putString("login_name", phone);
				editor.putBoolean("isRememberPwd", cbRememberPwd.isChecked());
				// commit writes synchronously, so the values are stored before the home screen
				// starts.
				editor.commit();
				// Makes the logged-in user available app-wide through CustomApplication.
				application.setUserModel(userModel);
				Intent intent = new Intent(LoginActivity.this,
						StudyCircleHomeActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				DialogUtil.dismiss(dialog);
				Toast.makeText(LoginActivity.this, exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_submit:
			checkLogin();
			break;
		case R.id.tv_login_register:
			intent(RegisterActivity.class);
			break;
		case R.id.tv_login_forget_pwd:
			intent(ForgetPasswordActivity.class);
			break;
		default:
			break;
		}
	}

	// 1: chat login succeeded, go on with the server login; 256: chat login failed
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				loginTask();
				break;
			case 256:
				Toast.makeText(LoginActivity.this, "账号或密码错误!",Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, and this plain
			// Handler leaves that method empty.
			return false;
		}
	});

	private void intent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void loginEasemob() {
		dialog = DialogUtil.showDialog(LoginActivity.this, "正在登录",
				"请稍后...");
		final String name = phone;
		// This local shadows the password field: the chat login always uses this fixed value,
		// while loginTask sends the typed one.
		final String password = "YOUR_IM_PASSWORD";
		EMChatManager.getInstance().login(name, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtil.e(TAG, phone + "环信登录成功！");
				// Hops back through handler so that loginTask and its UI work run on the thread
				// that created the activity.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				LogUtil.e(TAG, phone + "环信登录失败！");
				// The dialog is closed here because loginTask, which would otherwise close it, is
				// not reached after a chat failure.
				DialogUtil.dismiss(dialog);
				Message msg = new Message();
				msg.what = 256;
				handler.sendEmptyMessage(msg.what);
			}
		});
	}
}
