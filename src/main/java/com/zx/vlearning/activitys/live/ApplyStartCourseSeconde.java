/*
 * Collects the second step of a live-course application and posts it to the course service.
 * initView fills in the teacher with the current user's full name, and it pre-fills the date as
 * yyyyMMdd and the start time as HHmm from the clock. Both the top-right button and the finish
 * button run submitTask. submitTask calls validationDate first and only then builds a POST with
 * the score, prize, exam and time fields. A test picked in MyTestView comes back through onFinish,
 * which stores its TestModel as the tag of the test label. On success the activity returns result
 * code 888 with its launching intent and closes.
 */
package com.zx.vlearning.activitys.live;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.asyTask.OnFinishTaskListenerAdaper;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.MyTestView;
import com.zx.vlearning.activitys.knowledgebank.TestModel;
import com.zx.vlearning.activitys.user.integralmall.IntegralRulesActivity;
import com.zx.vlearning.components.CustomApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ApplyStartCourseSeconde extends BaseActivity implements
		View.OnClickListener, MyTestView.Lisenter {
	private static final String TAG = "ApplyStartCourseSeconde";

	private Button submit;
	private TextView title;
	private ImageButton back;

	/**
	 * test shows the chosen test's title and carries its TestModel as the view tag; tvTestMsg
	 * shows the styled upload hint.
	 */
	private TextView test, tvTestMsg;

	private ImageButton addTestButton;

	/**
	 * Quantities for the first, second and third prize tiers; an empty box is sent as "0".
	 */
	private EditText frist, second, third;

	/**
	 * Created on the first tap of the add-test button and reused afterwards, so its listener is
	 * set only once.
	 */
	private MyTestView myTestView;

	private EditText teacher, year, startTime, endTime, returnNote;

	private Button finish;

	private ImageView returnButton;

	/**
	 * Its visibility, toggled by returnButton, decides whether the prize fields are sent at all.
	 */
	private LinearLayout returnLayout;

	private TextView pc;

	/**
	 * Score entry, read only while ckScore is checked; otherwise the point sent is 0.
	 */
	private EditText etScore = null;

	private CheckBox ckScore;
	private Button btnScoreDesc;
	private LinearLayout llScore;

	private CustomApplication application = null;

	private Calendar c = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apply_course_second);
		c = Calendar.getInstance();
		application = (CustomApplication) getApplication();
		initView();
		initEvent();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		addTestButton.setOnClickListener(this);
		finish.setOnClickListener(this);
		returnButton.setOnClickListener(this);

		ckScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking only hides the score row; any text left in it is ignored by
				// submitTask because it checks ckScore, not the row.
				llScore.setVisibility(isChecked ? View.VISIBLE : View.GONE);

			}
		});

		btnScoreDesc.setOnClickListener(this);
	}

	private void initView() {
		teacher = (EditText) findViewById(R.id.apply_course_second_teacher);
		teacher.setText(application.getUserModel().getFullName());
		year = (EditText) findViewById(R.id.apply_course_second_date);
		// Pre-fills the same forms validationDate checks: an eight-digit yyyyMMdd date and a
		// four-digit HHmm time such as 0930.
		year.setText(new SimpleDateFormat("yyyyMMdd").format(new Date(System
				.currentTimeMillis())));
		startTime = (EditText) findViewById(R.id.apply_course_second_start_time);

		startTime.setText(new SimpleDateFormat("HHmm").format(new Date(
				System.currentTimeMillis())));
		endTime = (EditText) findViewById(R.id.apply_course_second_end_time);
		test = (TextView) findViewById(R.id.apply_course_second_tv_test_name);
		tvTestMsg = (TextView) findViewById(R.id.tv_apply_course_msg);

		SpannableString s = new SpannableString(
				"上传相关测评:(您可以在PC【http://www.course-portal.example】，上传相关图片资料)");
		// The true argument makes 18 a dip size; indices 0 to 5 are the six heading characters,
		// and the colon at index 6 gets no span.
		s.setSpan(new AbsoluteSizeSpan(18, true), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Everything from index 7 to the end is set smaller (16dip) and grey.
		s.setSpan(new AbsoluteSizeSpan(16, true), 7, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		s.setSpan(new ForegroundColorSpan(Color.parseColor("#BCBDC1")), 7,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTestMsg.setText(s);
		addTestButton = (ImageButton) findViewById(R.id.apply_course_second_ibtn_test);
		returnNote = (EditText) findViewById(R.id.apply_course_second_return_note);
		title = (TextView) findViewById(R.id.tvTopTitle);
		title.setText("开课申请");
		frist = (EditText) findViewById(R.id.apply_course_second_1);
		second = (EditText) findViewById(R.id.apply_course_second_2);
		third = (EditText) findViewById(R.id.apply_course_second_3);
		finish = (Button) findViewById(R.id.apply_course_second_apply_finish);
		back = (ImageButton) findViewById(R.id.ibtnLeft);
		back.setVisibility(View.VISIBLE);
		submit = (Button) findViewById(R.id.btnRight);
		submit.setVisibility(View.VISIBLE);
		submit.setText("| 确定");
		// An empty BitmapDrawable replaces the button background so only its text shows.
		submit.setBackgroundDrawable(new BitmapDrawable());

		returnButton = (ImageView) findViewById(R.id.apply_course_second_return_check);
		returnLayout = (LinearLayout) findViewById(R.id.apply_course_second_return_layout);
		pc = (TextView) findViewById(R.id.apply_course_second_pc);

		pc.setText("网址:http://www.course-portal.example");
		ckScore = (CheckBox) findViewById(R.id.ck_score);

		btnScoreDesc = (Button) findViewById(R.id.btn_score_desc);
		llScore = (LinearLayout) findViewById(R.id.ll_score);

		etScore = (EditText) findViewById(R.id.et_score);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == addTestButton) {
			if (myTestView == null) {
				myTestView = new MyTestView(this);
				myTestView.setLisenter(this);
			}
			myTestView.show();
		} else if (v == finish || v == submit) {
			// Both buttons submit the same way.
			submitTask();

		} else if (v == returnButton) {
			// The selected state mirrors whether the prize section is shown, so each tap flips
			// both together.
			returnButton.setSelected(!returnButton.isSelected());

			if (returnButton.isSelected()) {
				returnLayout.setVisibility(View.VISIBLE);
			} else {
				returnLayout.setVisibility(View.GONE);
			}
		} else if (v == btnScoreDesc) {
			Intent i = new Intent(this, IntegralRulesActivity.class);
			startActivity(i);
		}
	}

	private void submitTask() {
		if (validationDate()) {
			// point defaults to 0 when the score box is unchecked.
			int s = 0;
			if (ckScore.isChecked()) {
				try {
					s = StringUtil.toInt(etScore.getText().toString());
					// The limit is inclusive: 100000 is accepted and 100001 is rejected with a
					// toast.
					if (s > 100000) {
						showToastShort("积分不能大于100000 !");
						return;
					}
				} catch (Exception e) {
					showToastShort("积分输入不正确");
					return;
				}
			}
			HttpParam p = new HttpParam("POST");
			p.setUrl("http://www.course-portal.example/course/liveCourseService.jws?secondStepApplyForCourse");
			// The id of the application started in the first step, passed in by the launching
			// intent.
			p.setParam("id", getIntent().getStringExtra("id"));

			p.setParam("mustSign", "true");
			p.setParam("signTimes", "1");
			p.setParam("point", s + "");

			// Prize fields go out only while the section is visible, as three fixed tiers with
			// indices 0, 1 and 2.
			if (returnLayout.getVisibility() == View.VISIBLE) {

				p.setParam("prizeContent", returnNote.getText().toString());

				p.setParam("prizeName0", "一等奖");
				p.setParam(
						"quantity0",
						StringUtil.isEmpty(frist.getText().toString()) ? "0"
								: frist.getText().toString());

				p.setParam("prizeName1", "二等奖");
				p.setParam(
						"quantity1",
						StringUtil.isEmpty(second.getText().toString()) ? "0"
								: second.getText().toString());
				p.setParam("prizeName2", "三等奖");
				p.setParam(
						"quantity2",
						StringUtil.isEmpty(third.getText().toString()) ? "0"
								: third.getText().toString());
			}
			// A non-blank label means onFinish has set a TestModel tag, which the cast relies on.
			if (StringUtils.isNotBlank(test.getText().toString())) {
				p.setParam("exams", ((TestModel) test.getTag()).getId());
			}
			// Start and end share the same date text and each joins it with its own HHmm through
			// getFormatTime, so "0930" ends up as the "09:30" part of a yyyy-MM-dd HH:mm value.
			p.setParam("startTime", StringUtil.DateToString("yyyy-MM-dd HH:mm",
					getFormatTime(year.getText().toString() + ":"
							+ startTime.getText().toString())) + "");
			p.setParam("endTime", StringUtil.DateToString("yyyy-MM-dd HH:mm",
					getFormatTime(year.getText().toString() + ":"
							+ endTime.getText().toString())) + "");
			ModelTask task = new ModelTask(p, this, null, 3);
			task.setDialogText("正在提交数据");
			task.setNeedShowDialog(true);
			task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
				@Override
				public void success(Object value) {
					showToastShort("申请成功，系统会在一个工作日内审核完成");
					Intent i = getIntent();
					// Result code 888 lets the calling screen recognise a finished application.
					setResult(888, i);
					ApplyStartCourseSeconde.this.finish();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e) {
					showToastShort(e.getMessage());
				}
			});
			task.execute();
		}
	}

	/**
	 * Splits "yyyyMMdd:HHmm" on the colon and reinserts separators, so a time part "0930" becomes
	 * "09:30". The date part needs at least 8 characters and the time part at least 4, which
	 * validationDate ensures first; shorter parts make subSequence throw.
	 */
	private String getFormatTime(String string) {
		// yyyy-MM-dd HH:mm

		String[] time = string.split("[:]");
		StringBuffer sb = new StringBuffer();
		sb.append(time[0].subSequence(0, 4)).append("-")
				.append(time[0].subSequence(4, 6)).append("-")
				.append(time[0].subSequence(6, 8));
		sb.append(" ").append(time[1].subSequence(0, 2)).append(":")
				.append(time[1].subSequence(2, 4));
		return sb.toString();
	}

	/**
	 * Runs the checks in order and shows a toast for the first one that fails; it returns true
	 * only when every check passes.
	 */
	private boolean validationDate() {
		boolean r = false;
		// The date must be a year from 2000 to 2099, a month from 01 to 12 and a day from 01 to
		// 31. The time must be 0000 to 2359.
		String dateReg = "^20\\d{2}(0[1-9]|(1[0-2]))(0[1-9]|([12]\\d)|(3[01]))$"; // yyyymmdd
		String timeReg = "^(0[0-9]|(1[0-9])|(2[0-3]))(0[0-9]|([1-5][0-9]))$";

		Pattern p = Pattern.compile(dateReg);
		Matcher m = p.matcher(year.getText().toString().trim());
		if (!m.matches()) {
			showToastShort("日期格式不正确");
		} else {
			p = Pattern.compile(timeReg);
			// The one time pattern is reused for both the start and the end field.
			m = p.matcher(startTime.getText().toString().trim());
			if (!m.matches()) {
				showToastShort("课程的开始时间的格式不正确");
			} else {
				m = p.matcher(endTime.getText().toString().trim());
				if (!m.matches()) {
					showToastShort("课程的结束时间的格式不正确");
				} else {
					try {
						// Both times are parsed on the same date. A start earlier than now is
						// rejected, and so is a start after the end; an equal start and end
						// passes.
						long start = StringUtil.DateToLong("yyyyMMdd HHmm", year
								.getText().toString().trim()
								+ " "
								+ startTime.getText().toString().trim());
						long end = StringUtil.DateToLong("yyyyMMdd HHmm", year
								.getText().toString().trim()
								+ " "
								+ endTime.getText().toString().trim());
						Date d = new Date();
						if (start < d.getTime()) {
							showToastShort("开课时间不能比当前时间小");
						} else if (start > end) {
							showToastShort("课程开始时间不能比课程结束小");
						} else {
							r = true;
						}
					} catch (ParseException e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}

			}
		}

		return r;
	}

	@Override
	public void onFinish(MyTestView myTestView, TestModel model) {
		test.setText(model.getTitle());
		test.setTag(model);
	}
}
