/*
 * Registers a new account in three steps shown as three layouts: phone entry, captcha entry and
 * password entry. getCaptche checks the phone number and the agreement box and then asks the
 * server to send a captcha. validCaptche checks the entered code with the server, register checks
 * the passwords and submits the account, and on success loginTask logs in with the same phone and
 * password. After login, the user id and password are saved to the "ZXVLearning" preferences and
 * the study circle home screen opens. The back button and back key go one layout back before they
 * close the screen.
 */
package com.zx.vlearning.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";

	private Button btnRight = null;

	private ImageButton ibtnBack = null;

	private TextView tvTitle = null;

	private EditText etPhone = null;

	private EditText etCaptche = null;

	private Button btnGetCapthe = null;

	private CheckBox cbAgree = null;

	private TextView tvAgreement = null;

	private LinearLayout layout1 = null;

	private LinearLayout layout2 = null;

	private LinearLayout layout3 = null;

	private Button btnEnterCaptche = null;

	private EditText etpassword1 = null;

	private EditText etpassword2 = null;

	private Button btnLogin = null;

	/**
	 * Set in validCaptche and sent again by registerTask, so the captcha step must come before
	 * registering.
	 */
	private String captcha = "";

	/**
	 * Set only in getCaptche and reused by validCaptche, registerTask and loginTask.
	 */
	private String mobile;

	/**
	 * One progress dialog field shared by the tasks; each task dismisses it in its callback before
	 * a later task replaces it.
	 */
	private ProgressDialog dialog = null;

	private String passWord1;

	private String passWord2 = "";

	private SharedPreferences sp = null;

	private CustomApplication application = null;

	/**
	 * 60秒倒计时
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows seconds left and keeps the get-captcha button disabled; for example, 59000 ms
			// left shows "(59)".
			btnRight.setText("(" + millisUntilFinished / 1000 + ") 重发验证码");
			btnGetCapthe.setEnabled(false);

		}

		@Override
		public void onFinish() {
			btnRight.setText("");
			btnGetCapthe.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		sp = getSharedPreferences("ZXVLearning", 0);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating the buttons after the screen is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化所有控件
	 */
	private void initViews() {
		application = (CustomApplication) getApplication();

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("注册");

		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);

		ibtnBack.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);

		etPhone = (EditText) findViewById(R.id.et_register_phone);

		etCaptche = (EditText) findViewById(R.id.et_register_capche);

		btnGetCapthe = (Button) findViewById(R.id.btn_register_captche);

		cbAgree = (CheckBox) findViewById(R.id.cb_register_agree);

		tvAgreement = (TextView) findViewById(R.id.tv_agreement);

		layout1 = (LinearLayout) findViewById(R.id.ll_register_one);
		layout2 = (LinearLayout) findViewById(R.id.ll_register_second);
		layout3 = (LinearLayout) findViewById(R.id.ll_register_third);

		btnEnterCaptche = (Button) findViewById(R.id.btn_register_submit_captche);

		etpassword1 = (EditText) findViewById(R.id.et_register_pwd1);

		etpassword2 = (EditText) findViewById(R.id.et_register_pwd2);

		btnLogin = (Button) findViewById(R.id.btn_register_login);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnGetCapthe.setOnClickListener(this);
		btnEnterCaptche.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}

	/**
	 * 获取验证码
	 */
	private void getCaptche() {
		// Checks run in order, so only the first problem is shown: blank number, invalid number,
		// then agreement not checked.
		mobile = etPhone.getText().toString().trim();
		if (StringUtils.isBlank(mobile)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入手机号");
		} else if (!StringUtil.Mobile(mobile)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确的手机号");
		} else if (!cbAgree.isChecked()) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请先同意知行园用户协议");
		} else {
			// 请求数据
			getCaptcheTask();

		}
	}

	/**
	 * 获取验证码
	 */
	private void getCaptcheTask() {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.learnapp.example/user/userService.jws?sendCaptcha");
		param.setParam("mobile", mobile);
		param.setParam("captchaType", "register");
		ModelTask task = new ModelTask(param, this, null, 3);
		// 显示进度框
		dialog = DialogUtil.showDialog(this, "正在获取手机验证码", "请稍后...");
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object o) {
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// success does nothing, so the screen advances only here, when the reported
				// message equals the send-success text. Then layout 2 is shown and the 60-second
				// resend countdown starts.
				DialogUtil.dismiss(dialog);
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				String msg = e.getErrorMessage();
				if ("发送成功".equals(msg)) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					countDownTimer.start();
				}

			}
		});
		task.execute();
	}

	/**
	 * 验证验证码
	 */
	private void validCaptche() {
		captcha = etCaptche.getText().toString().trim();
		if (StringUtils.isBlank(captcha)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
		} else {
			// 验证验证码
			HttpParam param = new HttpParam("GET");
			// Phone and captcha are put into the query string as they are, with no encoding.
			param.setUrl("http://www.learnapp.example/user/userService.jws?valCaptcha&&mobile=" + mobile
					+ "&captcha=" + captcha);
			ModelTask task = new ModelTask(param, this, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

				@Override
				public void update(int process) {
				}

				@Override
				public void success(Object o) {
					try {
						JSONObject jo = new JSONObject((String) o);
						// obj 0 means a wrong code and 1 means a correct one, which moves to the
						// password layout. Any other value changes nothing.
						int code = jo.getInt("obj");
						if (code == 0) {
							Toast.makeText(getApplicationContext(), "检验错误，请检查后输入!", Toast.LENGTH_SHORT).show();
						} else if (code == 1) {
							Toast.makeText(getApplicationContext(), "检验成功!", Toast.LENGTH_SHORT).show();
							// 注册界面
							layout2.setVisibility(View.GONE);
							layout3.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e) {
					LogUtil.e(TAG, e.getErrorMessage());
					Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.setDialogText("正在校验验证码");
			task.execute();
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		passWord1 = etpassword1.getText().toString().trim();
		passWord2 = etpassword2.getText().toString().trim();
		// Checks stop at the first failure. The 6–32 length rule is applied to the first password
		// only; the second must then be equal to it, so "abc12" (5 characters) fails on length.
		if (StringUtils.isBlank(passWord1)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入密码");
		} else if (StringUtils.isBlank(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请确认密码");
		} else if (passWord1.length() > 32 || passWord1.length() < 6) {
			AlertDialogUtil.showDialog(this, "温馨提示", "密码长度在6-32位之间");
		} else if (!passWord1.equals(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "两次密码不匹配");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			registerTask();
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	/**
	 * 提交注册
	 */
	private void registerTask() {
		HttpParam request = new HttpParam("POST");
		request.setUrl("http://www.learnapp.example/user/userService.jws?register");
		request.setParam("mobile", mobile);
		request.setParam("captcha", captcha);
		request.setParam("password", passWord1);
		request.setParam("confirmPassword", passWord2);
		ModelTask task = new ModelTask(request, this, null, 3);
		// 显示进度框
		dialog = DialogUtil.showDialog(this, "正在提交注册", "请稍后...");
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object o) {
				// Registration success goes straight to logging in with the same phone and first
				// password.
				DialogUtil.dismiss(dialog);
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				// 登录用户
				loginTask();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				DialogUtil.dismiss(dialog);
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * 登录新注册账号
	 */
	private void loginTask() {
		// 提交登录
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.learnapp.example/user/userService.jws?login");
		param.setParam("login_name", mobile);
		param.setParam("password", passWord1);
		// UserModel.class is passed here, and success casts its result to UserModel.
		ModelTask task = new ModelTask(param, this, UserModel.class, 2);
		// 显示进度框
		dialog = DialogUtil.showDialog(this, "正在登录", "请稍后...");
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object o) {
				DialogUtil.dismiss(dialog);
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				UserModel userModel = (UserModel) o;
				application.setUserModel(userModel);
				// The user model goes on the application object, and the user id and password are
				// saved for use after the app restarts.
				SharedPreferences.Editor editor = sp.edit();
				// 将USER_ID保存起来
				editor.putString("userId", userModel.getId());
				editor.putString("password", passWord1);
				editor.commit();
				// 跳转到主界面
				Intent intent = new Intent(RegisterActivity.this, StudyCircleHomeActivity.class);
				startActivity(intent);
				// Finishing removes the registration screen, so back from the home screen does not
				// return here.
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				DialogUtil.dismiss(dialog);
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();

			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Steps back one layout, 3 to 2 or 2 to 1, and closes the screen only from layout 1.
		// onKeyDown repeats this for the back key.
		case R.id.ibtnLeft:
			// 返回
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
		case R.id.btn_register_captche:
			// 获取验证码
			getCaptche();
			break;
		case R.id.tv_agreement:
			// 跳转到协议界面
			Intent intent = new Intent(RegisterActivity.this, VAgreementWebView.class);
			startActivity(intent);
			break;
		case R.id.btn_register_submit_captche:
			// 提交验证码
			validCaptche();
			break;
		case R.id.btn_register_login:
			// 注册
			register();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回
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
			// The back key is always handled here, so the default back behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
