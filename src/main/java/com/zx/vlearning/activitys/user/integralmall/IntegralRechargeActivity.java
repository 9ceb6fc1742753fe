/*
 * Lets the user pick a recharge amount and opens the payment screen with that amount as the
 * "money" extra. Choosing in the second radio group checks the matching button in the first group,
 * and only the first group's listener sets money. Each time the screen resumes, for example on
 * returning from payment, the user's record is fetched again so that the shown points and the
 * shared user model reflect any recharge.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

public class IntegralRechargeActivity extends BaseActivity implements View.OnClickListener {

	private CustomApplication application;
	private UserModel userModel ;
	/** 返回 */
	private ImageButton btnBack = null;
	/** 标题 */
	private TextView tvTitle = null;
	/** 提交按钮 */
	private Button btnSubmit = null;
	/** 当前积分 */
	private TextView tvGoals = null;
	/** 选择框组1 */
	private RadioGroup radioGroup = null;
	/** 选择框组2 */
	private RadioGroup gpRadio = null;
	/** 选择框 */
	private RadioButton radio1 = null;
	private RadioButton radio2 = null;
	private RadioButton radio3 = null;
	private RadioButton radio4 = null;
	/**
	 * Amount passed to the payment screen as a string; it is set to "10", the first option's
	 * value, before any choice is made.
	 */
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_recharge);
		application = (CustomApplication) getApplication();
		userModel = application.getUserModel();
		initView();
		initEvent();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分充值");
		tvGoals = (TextView) findViewById(R.id.txt_recharge_goals);
		tvGoals.setText(userModel.getTotalPoint());
		btnSubmit = (Button) findViewById(R.id.btn_submit_recharge);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		gpRadio = (RadioGroup) findViewById(R.id.RadioGroup02);
		radio1 = (RadioButton) findViewById(R.id.radioBtn_1);
		radio2 = (RadioButton) findViewById(R.id.radioBtn_2);
		radio3 = (RadioButton) findViewById(R.id.radioBtn_3);
		radio4 = (RadioButton) findViewById(R.id.radioBtn_4);
		money = "10";
		// Left padding of 40 px on each of the four buttons.
		radio1.setPadding(40, 0, 0, 0);
		radio2.setPadding(40, 0, 0, 0);
		radio3.setPadding(40, 0, 0, 0);
		radio4.setPadding(40, 0, 0, 0);
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// Forwards a choice in this group to the first group by checking the matching button; that
		// fires the first group's listener, which sets money.
		gpRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
				case R.id.RadioButton01:
					radio1.setChecked(true);
					break;
				case R.id.RadioButton02:
					radio2.setChecked(true);
					break;
				case R.id.RadioButton03:
					radio3.setChecked(true);
					break;
				case R.id.RadioButton04:
					radio4.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtn_1:
					money = "10";
					break;
				case R.id.radioBtn_2:
					money = "30";
					break;
				case R.id.radioBtn_3:
					money = "50";
					break;
				case R.id.radioBtn_4:
					money = "100";
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit_recharge:
			// money is only ever given non-empty values here, so normally the payment screen opens
			// with the last chosen amount.
			if (!StringUtil.isEmpty(money)) {
				Intent intent = new Intent(this, PaymentOrdersActivity.class);
				intent.putExtra("money", money);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ibtnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the points shown are refreshed after
		// coming back from the payment screen.
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.pointmall.example/user/userService.jws?get&&id=" + application.getUserModel().getId());
		ModelTask task = new ModelTask(params, this, UserModel.class, 2);

		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				UserModel model = (UserModel) value;
				tvGoals.setText(model.getTotalPoint());
				userModel.setTotalPoint(model.getTotalPoint());
				// Replaces the application's user model with the fetched one, while the local
				// userModel, a separate reference, gets only the new total.
				application.setUserModel(model);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
}
