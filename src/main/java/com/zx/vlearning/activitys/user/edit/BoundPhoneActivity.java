/*
 * Lets the user bind a new mobile number that is confirmed by an SMS captcha. The phone field
 * shows the number masked while it is not focused and the real number while it is, and the static
 * telNum holds the real value in between. The send button asks the server for a captcha, and a
 * 60-second countdown starts only when the reply reads as a successful send. The bind button posts
 * the number and captcha. On success it clears the remembered login details and opens the login
 * screen. Leaving by the back button or the back key returns result code 6 with an empty "phone"
 * extra.
 */
package com.zx.vlearning.activitys.user.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.DialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

public class BoundPhoneActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BoundPhoneActivity";
    /**
     * Real, unmasked number behind the phone field; the focus listener, currentPhone and the send
     * button all read or write it, and being static it lives at class level rather than per
     * activity instance.
     */
    private static String telNum = "";

    private ImageButton btnBack = null;
    private TextView tvTitle = null;
    private EditText phoneNum = null;
    private EditText checkNum = null;
    private Button btnSend = null;
    private Button btnBound = null;
    /**
     * Progress dialog shown while a captcha is requested; only the fail callback of that request
     * dismisses it.
     */
    private ProgressDialog dialog = null;

    /**
     * Preferences file "ZXVLearning"; a successful bind wipes the remembered password and login
     * name stored here.
     */
    private SharedPreferences sp = null;
    private UserModel userModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_phone);

        sp = getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
        userModel = ((CustomApplication)getApplication()).getUserModel();

        //获取旧的手机号码
        telNum = userModel.getTel();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);

        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定新手机号码");

        phoneNum = (EditText) findViewById(R.id.et_user_phone_phonenum);
        checkNum = (EditText) findViewById(R.id.et_user_phone_checknum);
        btnSend = (Button) findViewById(R.id.btn_user_phone_send_checknum);
        btnBound = (Button) findViewById(R.id.btn_bound_phone);
    }

    private void initData() {

    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnBound.setOnClickListener(this);
        phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the field switches to phone input and swaps any masked text back to
                // telNum so the user edits the real digits.
                if (hasFocus) {
                    phoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
                    if (phoneNum.getText().toString().contains("*")) {
                        phoneNum.setText(telNum);
                    }
                } else if (!hasFocus) {
                    String Phone = phoneNum.getText().toString().trim();
                    // On losing focus, any input that is not exactly 11 characters after trimming
                    // is cleared with a toast, and telNum keeps its previous value.
                    if (Phone.length() != 11) {
                        phoneNum.setText("");
                        Toast.makeText(BoundPhoneActivity.this, "请输入11位手机号码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 中间位用星号遮盖显示
                        telNum = Phone;
                        // Masks the middle five digits: "13812345678" gives "138" + "*****" +
                        // "678", that is "138*****678", while telNum keeps the full number.
                        phoneNum.setText(Phone.substring(0, 3) + "*****"
                                + Phone.substring(8, 11));
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtnLeft:
                // Cancel path: result code 6 and an empty "phone" extra tell the caller nothing
                // was bound, the same as the back key in onKeyDown.
                Intent intent = new Intent();
                intent.putExtra("phone", "");
                setResult(6,intent);
                finish();
                break;
            case R.id.btn_user_phone_send_checknum:
                // currentPhone resolves a masked field to telNum, and the result is stored back so
                // later masking and binding use the number the captcha was sent to.
                telNum = currentPhone();
                getCheckNum(telNum);
                break;
            case R.id.btn_bound_phone:
                String Phone = currentPhone();
                // Binding needs exactly 11 characters and a non-empty captcha; with an empty
                // captcha the click does nothing and shows no message.
                if (Phone.length() != 11) {
                    phoneNum.setText("");
                    Toast.makeText(BoundPhoneActivity.this, "请输入11位手机号码",
                            Toast.LENGTH_SHORT).show();
                } else{
                    if(!checkNum.getText().toString().trim().equals("")){
                          GotoBound(Phone, checkNum.getText().toString().trim());
                    }
                }
                break;
            default:
                break;
        }

    }

    // 当前输入的手机号码（遮盖显示时取实际号码）
    private String currentPhone() {
        String p = phoneNum.getText().toString().trim();
        // A "*" in the field means it is showing the masked form, so the real number is taken from
        // telNum; otherwise the typed text is used directly.
        return p.contains("*") ? telNum : p;
    }

    // 提交新手机号码和验证码进行绑定
    private void GotoBound(String newTel, String captcha) {
        // Sends the update as a GET with itemName "tel", the new number as itemValue and the
        // captcha, and the task shows its own progress dialog.
        HttpParam params = new HttpParam("GET");

        params.setUrl("http://app-server.example/user/userService.jws?update");
        params.setParam("itemName", "tel");
        params.setParam("itemValue", newTel);
        params.setParam("captcha", captcha);

        ModelTask task = new ModelTask(params, BoundPhoneActivity.this, null, 3);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void success(Object object) {
                Toast.makeText(BoundPhoneActivity.this, "手机号码修改成功！",
                        Toast.LENGTH_SHORT).show();

                // 跳回至登录界面
                Intent intent = new Intent(BoundPhoneActivity.this,
                        LoginActivity.class);
                // After the number changes, the remembered password and login name are cleared and
                // committed synchronously before the login screen opens, so the user must log in
                // again with the new details.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isRememberPwd", false);
                editor.putString("password", "");
                editor.putString("login_name", "");
                editor.commit();
                startActivity(intent);
                // Called after LoginActivity is started, so the login screen is already requested
                // when this screen closes.
                finishAll();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException exception) {
                Toast.makeText(BoundPhoneActivity.this,
                        exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, exception.getErrorMessage());
            }

            @Override
            public void update(int what) {

            }
        });
        task.setNeedShowDialog(true);
        task.setDialogText("正在绑定……");
        task.execute();
    }

    // 获取验证码
    private void getCheckNum(String num) {

        HttpParam param = new HttpParam("GET");

        // The number is put straight into the query string, along with captchaType=changeMobile.
        param.setUrl("http://app-server.example/user/userService.jws?sendCaptcha&&mobile="
                + num + "&captchaType=changeMobile");
        dialog = DialogUtil.showDialog(this, "正在获取手机验证码", "请稍后...");
        ModelTask modelTask = new ModelTask(param, BoundPhoneActivity.this,
                null, 3);
        modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void update(int what) {

            }

            @Override
            public void success(Object object) {

            }

            @Override
            public void fail(BaseTask.RemoteTaskException exception) {

                DialogUtil.dismiss(dialog);
                Toast.makeText(BoundPhoneActivity.this,
                        exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, exception.getErrorMessage());
                // 服务端以错误信息的形式返回发送结果
                String msg = exception.getErrorMessage();
                // Only the exact message "发送成功" starts the countdown; any other message leaves the
                // send button enabled so the user can retry at once.
                if ("发送成功".equals(msg)) {
                    countDownTimer.start();
                }
            }

        });
        modelTask.execute();
    }


    // 重新获取验证码计时器
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            btnSend.setText("(" + millisUntilFinished / 1000
                    + ") 秒重发验证码");
            btnSend.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btnSend.setText("发送手机验证码");
            btnSend.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating btnSend after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key returns the same cancel result as the on-screen back button.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("phone", "");
                setResult(6,intent);
                finish();
                break;
        }
        return false;
    }
}
