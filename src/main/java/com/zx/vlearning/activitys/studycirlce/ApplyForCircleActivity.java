/*
 * A form screen for applying to open a new circle, which shows an agreement dialog as soon as it
 * is created. initViews and initEvents wire up the form and the circle-type radio group; the radio
 * listener keeps circleType, the password row and the label colours in step. The icon comes back
 * from IconChooseActivity through onActivityResult, which stores its bytes and sets count. Submit
 * runs checkInput, which copies the trimmed field text into fields, validates it in a fixed order
 * and then calls submitTask to POST everything through a ModelTask. Success, the back button and
 * the back key all set result code 9 and finish.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

/**
 * 申请开圈
 */
public class ApplyForCircleActivity extends BaseActivity implements OnClickListener {

	/** 打印日志标记 */
	private static final String TAG = "ApplyForCircleActivity";

	private ImageButton ibtnBack = null;

	private TextView tvTitle = null;

	private EditText etName;

	private EditText etOwnerBackgroud;

	private EditText etReason;

	private EditText etMobile;

	private EditText etPassword;

	private EditText etIntro = null;

	/**
	 * Holds the trimmed introduction text, overwritten by checkInput just before validation and
	 * upload.
	 */
	private String intro = "";

	private RadioGroup radioGroup = null;

	private RadioButton openButton,closeButton,companyButton;

	private LinearLayout llPwdLayout = null;

	private ImageView imgIcon = null;

	private Button btnSubmit = null;

	private TextView tvAgreement = null;

	/**
	 * Filled from the edit texts by checkInput, then read by submitTask, so submitTask must only
	 * run after checkInput has refreshed them.
	 */
	private String name, ownerBackground, reason, mobile, password;

	private LayoutInflater layoutInflater = null;

	// 接收图片的字节数组
	private byte[] bis;

	/**
	 * Styled labels for the three radio buttons; the same instances are re-spanned and reassigned
	 * whenever the selected type changes.
	 */
	private SpannableString openString,closeString,companyString;
	
	/**
	 * One of "open", "close" or "biz"; it starts as "open" to match the default radio selection,
	 * decides whether a password is required, and is sent as the circleType parameter.
	 */
	private String circleType = "";
	
	/**
	 * Stays 0 until an icon result has been decoded in onActivityResult, which sets it to 1;
	 * checkInput refuses to submit while it is not 1.
	 */
	private int count = 0;
	
	/**
	 * Either "first" (the dialog shown on launch) or "second" (opened from the agreement link),
	 * passed to showCusDialog to decide whether closing the dialog also closes the screen.
	 */
	private String click = "" ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_circle);
		initViews();
		initEvents();
		// Marking the launch dialog as "first" means leaving it through its back text or the back
		// key finishes this activity, so the form cannot be used without going through the
		// agreement.
		this.click = "first" ;
		this.showCusDialog(click);
	}

	/**
	 * Spans use character offsets: in "开放圈(任何用户都可以加入)" (14 chars), 0–3 is the three-character type
	 * name and 4–14 the bracketed hint after the "(" at index 3.
	 */
	private void initViews() {
		layoutInflater = LayoutInflater.from(this);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText("申请开圈");
		ibtnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);

		etName = (EditText) findViewById(R.id.et_apply_circle_name);
		etOwnerBackgroud = (EditText) findViewById(R.id.et_apply_circle_owner_backgroud);
		etReason = (EditText) findViewById(R.id.et_apply_circle_reason);
		etMobile = (EditText) findViewById(R.id.et_apply_circle_mobile);
		etPassword = (EditText) findViewById(R.id.et_apply_circle_password);
		etIntro = (EditText) findViewById(R.id.et_apply_circle_intro);

		imgIcon = (ImageView) findViewById(R.id.iv_apply_circle_icon);

		btnSubmit = (Button) findViewById(R.id.btn_apply_circle_submit);

		llPwdLayout = (LinearLayout) findViewById(R.id.ll_aply_for_circle_pwd);

		tvAgreement = (TextView) findViewById(R.id.tv_apply_circle_agreement);
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		radioGroup = (RadioGroup) findViewById(R.id.rg_apply_circle_select);
		openButton = ((RadioButton) findViewById(R.id.rb_apply_circle_open));
		closeButton = ((RadioButton) findViewById(R.id.rb_apply_circle_close));
		companyButton = ((RadioButton)findViewById(R.id.rb_apply_circle_company));
		this.openString = new SpannableString("开放圈(任何用户都可以加入)");
		closeString = new SpannableString("特邀圈(用户加入需要向你递交申请)");
		companyString = new SpannableString("企业圈(组织架构群名单开放给所有成员)");
		openString.setSpan(new AbsoluteSizeSpan(16,true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		openString.setSpan(new AbsoluteSizeSpan(14,true), 4, openString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		openString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		openString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 3, openString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		openButton.setText(openString);
		closeString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, closeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		closeString.setSpan(new AbsoluteSizeSpan(14,true), 4, closeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		closeButton.setText(closeString);
		companyString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, companyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		companyString.setSpan(new AbsoluteSizeSpan(14,true), 4, companyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		companyButton.setText(companyString);
		// The initial check is made before initEvents attaches the listener, so circleType and the
		// hidden password row are set by hand here to match the open option.
		radioGroup.check(R.id.rb_apply_circle_open);		
		circleType = "open";
		llPwdLayout.setVisibility(View.GONE);
	}

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		imgIcon.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets circleType, shows the password row only for the two types that
				// need a password, and gives the chosen label a black name and a grey hint, with
				// the other two labels grey throughout.
				if (checkedId == openButton.getId()) {
					circleType = "open";
					llPwdLayout.setVisibility(View.GONE);
					openString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					openString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 3, openString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					openButton.setText(openString);
					closeString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, closeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					closeButton.setText(closeString);
					companyString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, companyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					companyButton.setText(companyString);
				} else if (checkedId == closeButton.getId()) {
					circleType = "close";
					llPwdLayout.setVisibility(View.VISIBLE);
					openString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, openString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					openButton.setText(openString);
					closeString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					closeString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 4, closeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					closeButton.setText(closeString);
					companyString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, companyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					companyButton.setText(companyString);
				}else{
					circleType = "biz";
					llPwdLayout.setVisibility(View.VISIBLE);
					openString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, openString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					openButton.setText(openString);
					companyString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					companyString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 4, companyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					companyButton.setText(companyString);
					closeString.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, closeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					closeButton.setText(closeString);					
				}
			}
		});
	}

	/**
	 * The checks run in order and only the first failure is shown, for example an empty name with
	 * no icon reports just the name prompt.
	 */
	private void checkInput() {
		name = etName.getText().toString().trim();
		ownerBackground = etOwnerBackgroud.getText().toString().trim();
		reason = etReason.getText().toString().trim();
		mobile = etMobile.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		intro = etIntro.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入童学圈名称");
			return;
		} else if(count!=1){
			AlertDialogUtil.showDialog(this, "温馨提示", "请先选择童学圈图标");
		}else if (StringUtil.isEmpty(ownerBackground)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入申请人背景");
		} else if (StringUtil.isEmpty(reason)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入申请理由");
		} else if (circleType.equals("close") && StringUtil.isEmpty(password)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入密码");
		} else if (circleType.equals("close") && password.length() != 6) {
			AlertDialogUtil.showDialog(this, "温馨提示", "密码长度在6位");
		}else if (circleType.equals("biz") && StringUtil.isEmpty(password)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入密码");
		}else if (circleType.equals("biz") && password.length() != 6) {
			AlertDialogUtil.showDialog(this, "温馨提示", "密码长度在6位");
		} else if (StringUtil.isEmpty(intro)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入童学圈简介");
		} else {
			// Connectivity is checked only after every field passes, so a user offline with an
			// incomplete form sees the field prompt first.
			if (!DeviceUtil.isNetworkAvailable(this)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "请检查网络设置");
			} else {
				this.submitTask();
			}
		}
	}
	
	/*
	 * 提交申请任务
	 */
	private void submitTask() {
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.circle-service.example/studyCircle/studyCircleService.jws?apply");
		httpParam.setParam("name", name);
		httpParam.setParam("circleType", circleType);
		httpParam.setParam("ownerBackground", ownerBackground);
		httpParam.setParam("reason", reason);
		// The icon is sent as the raw encoded image bytes received from the chooser, not as the
		// decoded Bitmap.
		httpParam.setParam("icon", bis);
		httpParam.setParam("mobile", mobile);
		httpParam.setParam("password", password);
		httpParam.setParam("intro", intro);
		BaseTask.OnFinishTaskListener listener = new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int taskId) {

			}

			@Override
			public void success(Object object) {
				// On success the screen reports the submission, returns result code 9 to its
				// caller and closes; on failure it stays open with the form intact so the user can
				// retry.
				Toast.makeText(getApplicationContext(), "提交成功，系统会在1个工作日之内审核完成", Toast.LENGTH_SHORT).show();
				setResult(9);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException err) {
				LogUtil.e(TAG, err.getErrorMessage());
				Toast.makeText(getApplicationContext(), err.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		};
		ModelTask modelTask = new ModelTask(httpParam, this, null, 3);
		modelTask.setOnFinishTaskListener(listener);
		modelTask.execute();
	}

	/**
	 * 显示协议Dialog
	 */
	private void showCusDialog(final String clickWhich) {
		// A new dialog is built on every call, so opening the agreement link again creates a fresh
		// instance rather than reusing the launch dialog.
		View dialogView = layoutInflater.inflate(R.layout.view_agreement, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		TextView tvBack = (TextView) dialogView.findViewById(R.id.tv_view_agreement_back);
		Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_view_agreement_submit);
		// The dialog is shown before its window content is replaced, because an AlertDialog builds
		// its own layout when first shown and would override a view set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setContentView(dialogView);
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismissing through the back text closes the whole screen only for the launch
				// dialog; from the agreement link it just closes the dialog.
				if (clickWhich.equals("first")) {
					finish();
				}
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the back key is handled here, mirroring the back text's behaviour; other keys
		// return false and get default handling.
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				dialog.dismiss();
				if (clickWhich.equals("first")) {
					finish();
				}				
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			setResult(9);
			finish();
		} else if (v == btnSubmit) {
			checkInput();
		} else if (v == tvAgreement) {
			this.click = "second";
			showCusDialog(click);
		} else if (v == imgIcon) {
			Intent intent = new Intent(this, IconChooseActivity.class);
			startActivityForResult(intent, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch tests the result code 10 set by the chooser rather than the request code; a
		// null intent leaves the previous icon and count unchanged.
		if (resultCode == 10) {
			if (data != null) {
				// The "bitmap" extra carries encoded image bytes: they are decoded for the preview
				// and kept in bis for upload.
				bis = data.getByteArrayExtra("bitmap");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				imgIcon.setImageBitmap(bitmap);
				count=1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns result code 9, the same as the title-bar back button,
		// before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(9);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
