/*
 * Lets the user attach a label, with an optional memo, to another user whose id comes from the
 * otherUserId extra. The label can be typed, or picked in SCSelectLabelActivity, whose result
 * fills the name, the memo and the selected id. save posts userId, labelId, labelName and memo to
 * the server and closes the screen on success. A picked id is sent only while the name field still
 * equals the picked name, so editing the name turns the request into one for a typed label.
 */
package com.zx.vlearning.activitys.community.square;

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
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.stucontacts.SCSelectLabelActivity;

/**
 * 功能描述：为用户添加标签页面
 */
public class OtherIndexAddLabelActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OtherIndexAddLabelActivity";
    private TextView tvTitle = null;
    private ImageButton ibtnBack = null;
    private Button btnRight = null;
    private EditText etLabelName = null;
    private EditText etLabelMemo = null;
    private Button btnSelectLabel = null;

    /**
     * Id of the label chosen in the picker; save clears it when the typed name no longer matches
     * selectLableName.
     */
    private String selectLabelId = "";
    private String selectLableName = "";
    private String userId = "";// 标签加入的用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_add_label);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("otherUserId");
        }
        initViews();
        initEvents();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);

        tvTitle.setText("标签");
        ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnBack.setVisibility(View.VISIBLE);
        btnRight = (Button) findViewById(R.id.btnRight);
        // Resource id 0 removes the button's background, so only its text shows.
        btnRight.setBackgroundResource(0);
        btnRight.setText("| 保存");
        btnRight.setVisibility(View.VISIBLE);
        etLabelName = (EditText) findViewById(R.id.et_other_add_label);
        btnSelectLabel = (Button) findViewById(R.id.btn_other_add_label);
        etLabelMemo = (EditText) findViewById(R.id.et_other_add_label_memo);

    }

    private void initEvents() {
        ibtnBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSelectLabel.setOnClickListener(this);
    }

    private void save() {
        String memo = etLabelMemo.getText().toString();
        String labelName = etLabelName.getText().toString();
        // An empty name stops the save with a prompt; the memo may be empty.
        if (StringUtil.isEmpty(labelName)) {
            AlertDialogUtil.showDialog(this, "温馨提示", "请输入标签或选择标签");
            return;
        } else {
            // Example: pick label "A" so its id is kept, then edit the field to "AB". The names
            // now differ, so labelId goes out empty and only labelName identifies the label.
            if (!selectLableName.equals(labelName)) {
                selectLabelId = "";
            }
            HttpParam param = new HttpParam("POST");
            param.setUrl("http://www.app-host.example/classmate/classmateService.jws"
                    + "?addLabelUser");
            param.setParam("userId", userId);
            param.setParam("labelId", selectLabelId);
            param.setParam("labelName", labelName);
            param.setParam("memo", memo);
            ModelTask task = new ModelTask(param, this, null, 3);
            task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

                @Override
                public void update(int process) {
                }

                @Override
                public void success(Object value) {
                    Toast.makeText(getApplicationContext(), "添加标签成功!",
                            Toast.LENGTH_SHORT).show();
                    // The screen closes only after the server accepts; on failure the form stays
                    // open for another try.
                    finish();
                }

                @Override
                public void fail(BaseTask.RemoteTaskException e) {
                    LogUtil.e(TAG, e.getErrorMessage());
                    Toast.makeText(getApplicationContext(), e.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            });
            task.setNeedShowDialog(true);
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnBack) {
            finish();
        } else if (v == btnRight) {
            save();
        } else if (v == btnSelectLabel) {
            // 选择标签
            Intent intent = new Intent(this, SCSelectLabelActivity.class);
            // Passes type 3 to the picker; its answer comes back with request code 10 and is read
            // when the result code is 8.
            intent.putExtra("type", 3);
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 8 is read. It fills the id, name and memo from the extras, and since
        // the name then matches selectLableName, save keeps the id.
        if (resultCode == 8) {
            selectLabelId = data.getExtras().getString("selectId");
            selectLableName = data.getExtras().getString("selectName");
            etLabelName.setText(selectLableName);
            etLabelMemo.setText(data.getExtras().getString("selectMomo"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
