/*
 * Edits one field of the user profile, picked by the "edit" intent extra that is stored in the
 * static TYPE. initData uses TYPE to set the title, hint, length limit, starting text and result
 * code. For the "gender" type it shows radio buttons instead of the text box. On confirm,
 * setNewInfo maps TYPE to the server's item name, writes the value into the user model and POSTs
 * it. On success it stores the model on the application and returns the value under the TYPE key.
 * Leaving through back returns the same result code with an empty value.
 */
package com.zx.vlearning.activitys.user.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

/**
 * 用户信息编辑
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EditNameActivity";
    /**
     * Result code sent back to the caller on every exit. initData sets it per field to 0–5 or
     * 8–13, and it stays -1 for an unmatched TYPE.
     */
    private int resultcode = -1;
    private ImageButton btnBack = null;
    private Button btnSure = null;
    private TextView tvTitle = null;
    /**
     * Field key taken from the "edit" extra. It chooses the branch in initData and setNewInfo and
     * is also the key of the result extra. Being static, it is shared at class level.
     */
    private static String TYPE = "";
    private EditText et_container = null;		//文本内容框
    private ImageButton btn_clear = null;		//清除键
    private TextView txt_tips = null;			//提示
    private LinearLayout userInfoLayout = null;
    private LinearLayout userGenderLayout = null;
    private RadioButton manRadio;
    private RadioButton womanRadio;

    private CustomApplication application = null;
    private UserModel userModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);

        application = (CustomApplication) getApplication();
        userModel = application.getUserModel();
        TYPE = getIntent().getStringExtra("edit");

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        btnSure = (Button) findViewById(R.id.btnRight);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);

        et_container = (EditText) findViewById(R.id.et_userInfo);
        btn_clear = (ImageButton) findViewById(R.id.imgBtn_clear);
        txt_tips = (TextView) findViewById(R.id.txt_tips);

        btnBack.setVisibility(View.VISIBLE);
        btnSure.setVisibility(View.VISIBLE);
        btnSure.setText("| 确定");

        manRadio = (RadioButton) findViewById(R.id.usersex_man);
        womanRadio = (RadioButton) findViewById(R.id.usersex_woman);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
        userGenderLayout = (LinearLayout) findViewById(R.id.user_gender_layout);
    }

    private void initData() {
        // Each branch fixes the result code and configures the one shared EditText for that field,
        // so adding a field means adding a branch here, in setNewInfo, and a new result code.
        if(TYPE.equals("nickname")){
            resultcode = 0;
            tvTitle.setText("编辑昵称");
            txt_tips.setText("4-30个字符，支持中英文、数字");
            // The nickname starts with an empty box, and the filter stops input at 30 characters.
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }
        else if(TYPE.equals("name")){
            resultcode = 1;
            tvTitle.setText("编辑姓名");
            // Name and email get single-line boxes with no length filter, prefilled from the
            // current model.
            et_container.setSingleLine(true);
            txt_tips.setText("填写真实姓名");
            et_container.setText(userModel.getFullName());
        }
        else if(TYPE.equals("introduction")){
            resultcode = 2;
            tvTitle.setText("编辑简介");
            txt_tips.setText("请不要超过70个字符");
            // The long-text fields (introduction and those after it) hide the clear button, use
            // the write-area background and cap input at 70 characters.
            btn_clear.setVisibility(View.GONE);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setText(userModel.getIntro());
        }
        else if(TYPE.equals("email")){
            resultcode = 3;
            tvTitle.setText("编辑邮箱");
            et_container.setSingleLine(true);
            // Combines the text class with the email variation so the keyboard offers an email
            // layout.
            et_container.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_container.setText(userModel.getEmail());
        }
        else if(TYPE.equals("eduBackground")){
            resultcode = 4;
            tvTitle.setText("编辑教育背景");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getEducation());
        }
        else if(TYPE.equals("jobBackground")){
            resultcode = 5;
            tvTitle.setText("编辑工作经历");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getEmployment());
        }
        else if(TYPE.equals("address")){
            resultcode = 8;
            tvTitle.setText("编辑常住地");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getAddress());
        }
        else if(TYPE.equals("occupation")){
            resultcode = 9;
            tvTitle.setText("编辑擅长领域");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getOccupation());
        }
        else if(TYPE.equals("industry")){
            resultcode = 10;
            tvTitle.setText("编辑擅长行业");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getIndustry());
        }
        else if(TYPE.equals("achievement")){
            resultcode = 11;
            tvTitle.setText("编辑主要成就");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getAchievement());
        }
        else if(TYPE.equals("unitName")){
            resultcode = 12;
            tvTitle.setText("编辑目前单位");
            txt_tips.setText("请不要超过70个字符");
            btn_clear.setVisibility(View.GONE);
            et_container.setBackgroundResource(R.drawable.zx_personal_write_area_bg);
            et_container.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
            et_container.setText(userModel.getUnitName());
        }
        else if(TYPE.equals("gender")){
            resultcode = 13;
            tvTitle.setText("修改性别");
            //布局
            userInfoLayout.setVisibility(View.GONE);
            userGenderLayout.setVisibility(View.VISIBLE);
            // Only a stored gender of "1" checks the male radio; an empty value or any other value
            // checks the female one.
            if(!StringUtil.isEmpty(userModel.getGender()) && userModel.getGender().equals("1")){
                manRadio.setChecked(true);
            }else {
                womanRadio.setChecked(true);
            }
        }
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtnLeft:
                Intent intent = new Intent();
                // Cancel path: returns the field's result code with an empty string under the TYPE
                // key, so the caller can tell no value changed.
                intent.putExtra(TYPE, "");
                setResult(resultcode, intent);
                finish();
                break;
            case R.id.btnRight:
                if(TYPE.equals("gender")){
                    // Gender is sent as "1" for male and "0" otherwise, the same codes initData
                    // reads back.
                    if(manRadio != null && manRadio.isChecked()){
                        setNewInfo(TYPE, "1");
                    }else {
                        setNewInfo(TYPE, "0");
                    }

                }else {
                    // Other fields send the trimmed text, and an empty string is submitted as it
                    // is.
                    String et_str = et_container.getText().toString().trim();
                    setNewInfo(TYPE, et_str);
                }
                break;
            case R.id.imgBtn_clear:
                et_container.setText("");
                break;
            default:
                break;
        }
    }

    // 提交修改后的用户信息
    private void setNewInfo(final String type, final String newInfo) {
        // Builds a POST whose itemName is the server's name for the field and whose itemValue is
        // the new text.
        HttpParam params = new HttpParam("POST");
        params.setUrl("http://app-server.example/user/userService.jws?update");

        // The first three branches test the type parameter and the rest test TYPE; both hold the
        // same value because onClick always passes TYPE.
        if(type.equals("nickname")){
            params.setParam("itemName", "alias");
            // Each setter runs before the request is sent, so userModel holds the new value
            // whether or not the server accepts it.
            userModel.setAlias(newInfo);
        }
        else if(type.equals("name")){
            params.setParam("itemName", "fullName");
            userModel.setFullName(newInfo);
        }
        else if(type.equals("introduction")){
            params.setParam("itemName", "intro");
            userModel.setIntro(newInfo);
        }
        else if(TYPE.equals("email")){
            params.setParam("itemName", "email");
            userModel.setEmail(newInfo);
        }
        else if(TYPE.equals("eduBackground")){
            params.setParam("itemName", "education");
            userModel.setEducation(newInfo);
        }
        else if(TYPE.equals("jobBackground")){
            params.setParam("itemName", "employment");
            userModel.setEmployment(newInfo);
        }
        else if(TYPE.equals("address")) {
            params.setParam("itemName", "address");
            userModel.setAddress(newInfo);
        }
        else if(TYPE.equals("occupation")) {
            params.setParam("itemName", "occupation");
            userModel.setOccupation(newInfo);
        }
        else if(TYPE.equals("industry")) {
            params.setParam("itemName", "industry");
            userModel.setIndustry(newInfo);
        }
        else if(TYPE.equals("achievement")) {
            params.setParam("itemName", "achievement");
            userModel.setAchievement(newInfo);
        }
        else if(TYPE.equals("unitName")) {
            params.setParam("itemName", "unitName");
            userModel.setUnitName(newInfo);
        }
        else if(TYPE.equals("gender")){
            params.setParam("itemName", "gender");
            userModel.setGender(newInfo);
        }

        // Added after the branches, so an unmatched type still sends itemValue but no itemName.
        params.setParam("itemValue", newInfo);

        ModelTask task = new ModelTask(params, EditNameActivity.this, null, 3);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void success(Object object) {
                Toast.makeText(getApplicationContext(), "信息修改成功！", Toast.LENGTH_SHORT).show();
                //修改成功后，更新UserMoel实体类
                application.setUserModel(userModel);
                //将新信息返回给上一界面
                Intent mIntent = new Intent();
                // Keyed by type, so the caller reads the new value back with the same key it
                // passed in "edit".
                mIntent.putExtra(type, newInfo);
                setResult(resultcode, mIntent);
                finish();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException exception) {
                // On failure the screen stays open for another try; only a toast and a log entry
                // report the error.
                Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, exception.getErrorMessage());
            }

            @Override
            public void update(int what) {

            }
        });
        // The task shows its own progress dialog while the update is in flight.
        task.setNeedShowDialog(true);
        task.setDialogText("正在提交……");
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key returns the same empty result as the on-screen back button.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra(TYPE, "");
                setResult(resultcode, intent);
                finish();
                break;
        }
        return false;
    }
}
