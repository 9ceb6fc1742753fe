/*
 * Shows a form for publishing a new activity when no "activityId" extra arrives, and a read-only
 * view of an existing activity with comment, praise, share, gift, collect and recommend actions
 * when one does. onCreate reads the extras, builds the views and listeners, and in view mode locks
 * the inputs, shows the bottom bar and starts loadData and loadAdvData. loadData stores the result
 * in activityModel and calls initUI; most view-mode actions wait until activityModel is set. Each
 * server call is a ModelTask whose listener updates the shared fields (activityModel, examsId,
 * advUrl, detailView) and shows a toast.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.community.square.SharePopupwindow;
import com.zx.vlearning.activitys.knowledgebank.models.CourseModel;
import com.zx.vlearning.activitys.user.integralmall.IntegralRulesActivity;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.AttentionUserModel;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加活动
 */
public class AddActivityActivity extends BaseActivity implements View.OnClickListener, MyTestView.Lisenter, DocDetailView.Lisenter, AttentionUserView.Lisenter {
	/**
	 * Tag used by the LogUtil.e calls in the failure callbacks.
	 */
	private final String TAG = AddActivityActivity.class.getSimpleName();

	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	private EditText etTitle = null;
	private EditText etOrganization = null;
	private EditText etTeacher = null;
	private EditText etAddress = null;
	private EditText etDesc = null;
	private CheckBox ckPay = null;
	private LinearLayout llScore = null;
	private Button btnAuthDesc = null;
	private EditText etScore = null;
	private Button btnScoreDesc = null;
	private Button btnTest = null;
	private TextView tvDate = null;
	private CheckBox ckExtract = null;
	private LinearLayout llExtract = null;
	private EditText etNum1 = null;
	private EditText etNum2 = null;
	private EditText etNum3 = null;
	private EditText etPrizeExplain = null;

	private LinearLayout llBottom = null;

	private ImageButton ibtnAdv = null;

	private LinearLayout llComment = null;
	private TextView tvComment = null;
	private LinearLayout llParise = null;
	private ImageView ivParise = null;
	private TextView tvParise = null;
	private LinearLayout llShare = null;
	private LinearLayout llSend = null;

	/**
	 * Created on the first btnTest tap and reused. examsId stays empty until onFinish runs, and
	 * submitData sends "exams" only when it is non-empty.
	 */
	private MyTestView myTestView = null;
	private String examsId = "";

	/**
	 * A non-empty value selects view mode in onCreate, initViews and the right-button branch of
	 * onClick. A null or empty value selects publish mode.
	 */
	private String activityId = null;
	/**
	 * Null until loadData succeeds. onClick returns early for the menu, comment, praise and share
	 * taps while it is null.
	 */
	private CourseModel activityModel = null;
	private BitmapManage bitmapManage = null;

	/**
	 * Null until loadAdvData parses a response. Taps on ibtnAdv are ignored while it is null.
	 */
	private String advUrl = null;

	/**
	 * Built once on the first menu tap after the detail has loaded, so its collect flag starts
	 * from activityModel. After that, only collectCourse changes the flag.
	 */
	private DocDetailView detailView = null;
	private AttentionUserView attentionUserView = null;

	private CustomApplication application = null;
	private String circleId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_activity);

		// The extras are read before initViews, because initViews checks activityId to style the
		// right button.
		Intent intent = getIntent();
		if (intent != null) {
			activityId = intent.getStringExtra("activityId");
			circleId = intent.getStringExtra("circleId");
		}

		bitmapManage = BitmapManage.getInstance(this);

		application = (CustomApplication) getApplication();
		// With no circle passed in, the circle id of the application's current circle list model
		// is used. The detail, publish, collect and recommend requests all send this id.
		if (circleId == null || "".equals(circleId)) {
			circleId = application.getCircleListModel().getId();
		}

		// initViews must come first, because initEvents and initUIEnable use the fields it fills.
		initViews();
		initEvents();

		if (!StringUtil.isEmpty(activityId)) {
			initUIEnable();
			llBottom.setVisibility(View.VISIBLE);

			// 加载活动信息 及 广告信息
			loadData();
			loadAdvData();
		}
	}

	/**
	 * Binds every view. The right button becomes a menu icon in view mode, or transparent
	 * "publish" text in publish mode.
	 */
	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("发布活动");

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		if (!StringUtil.isEmpty(activityId)) {
			btnRight.setBackgroundResource(R.drawable.public_top_nav_more_btn);
		} else {
			btnRight.setBackgroundColor(Color.TRANSPARENT);
			btnRight.setText("| 发布");
		}

		etTitle = (EditText) findViewById(R.id.et_title);
		etOrganization = (EditText) findViewById(R.id.et_organization);
		etTeacher = (EditText) findViewById(R.id.et_teacher);
		etAddress = (EditText) findViewById(R.id.et_address);
		etDesc = (EditText) findViewById(R.id.et_desc);
		ckPay = (CheckBox) findViewById(R.id.ck_pay);
		llScore = (LinearLayout) findViewById(R.id.ll_score);
		btnAuthDesc = (Button) findViewById(R.id.btn_auth_desc);
		etScore = (EditText) findViewById(R.id.et_score);
		btnScoreDesc = (Button) findViewById(R.id.btn_score_desc);
		btnTest = (Button) findViewById(R.id.btn_test);
		tvDate = (TextView) findViewById(R.id.tvDate);
		ckExtract = (CheckBox) findViewById(R.id.ck_extract);
		llExtract = (LinearLayout) findViewById(R.id.ll_extract);
		etNum1 = (EditText) findViewById(R.id.et_num_1);
		etNum2 = (EditText) findViewById(R.id.et_num_2);
		etNum3 = (EditText) findViewById(R.id.et_num_3);
		etPrizeExplain = (EditText) findViewById(R.id.et_prize_explain);

		ibtnAdv = (ImageButton) findViewById(R.id.ibtn_adv);

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

		llComment = (LinearLayout) findViewById(R.id.ll_item_square_view_comment);
		tvComment = (TextView) findViewById(R.id.tv_item_square_view_comment);
		llParise = (LinearLayout) findViewById(R.id.ll_item_square_view_good);
		ivParise = (ImageView) findViewById(R.id.iv_item_square_view_good);
		tvParise = (TextView) findViewById(R.id.tv_item_square_view_good);
		llShare = (LinearLayout) findViewById(R.id.ll_item_square_view_share);
		llSend = (LinearLayout) findViewById(R.id.ll_item_square_view_send);

		// The change listeners are attached later in initEvents, so these calls do not change the
		// visibility of llScore or llExtract. Those panels keep their layout visibility until a
		// box is toggled.
		ckPay.setChecked(true);
		ckExtract.setChecked(true);
	}

	/**
	 * Locks the form for view mode. The checkboxes are made unclickable, not disabled. The
	 * bottom-bar listeners are registered only here, so in publish mode those items do nothing.
	 */
	private void initUIEnable() {
		// 基础信息
		etTitle.setEnabled(false);
		etOrganization.setEnabled(false);
		etTeacher.setEnabled(false);
		etAddress.setEnabled(false);
		etDesc.setEnabled(false);
		ckPay.setClickable(false);
		etScore.setEnabled(false);
		btnTest.setEnabled(false);

		ckExtract.setClickable(false);
		etNum1.setEnabled(false);
		etNum1.setText("0");
		etNum2.setEnabled(false);
		etNum2.setText("0");
		etNum3.setEnabled(false);
		etNum3.setText("0");
		etPrizeExplain.setEnabled(false);

		llComment.setOnClickListener(this);
		llParise.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llSend.setOnClickListener(this);
	}

	/**
	 * Runs from the loadData success callback once activityModel is set. The listeners are
	 * attached by then, so setChecked also updates the panel visibility.
	 */
	private void initUI() {
		etTitle.setText(activityModel.getCourseName());
		etOrganization.setText(activityModel.getOrganazation());
		etTeacher.setText(activityModel.getTeacher());
		etAddress.setText(activityModel.getAddress());
		etDesc.setText(activityModel.getCourseIntroduction());
		// The pay box is the inverse of the free flag. If StringUtil.toBoolean reads the flag as
		// true, the box is unchecked and llScore is hidden.
		ckPay.setChecked(!StringUtil.toBoolean(activityModel.getFree()));
		etScore.setText(activityModel.getPoint());
		btnTest.setBackgroundColor(Color.TRANSPARENT);
		btnTest.setText(activityModel.getExamName());

		// For example, a signNumber of "2" checks the box and passes the checks for etNum1 and
		// etNum2, but not the one for etNum3.
		ckExtract.setChecked(StringUtil.toInt(activityModel.getSignNumber())>0);
		if (StringUtil.toInt(activityModel.getSignNumber())>0) {
			etNum1.setText("0");
		}
		if (StringUtil.toInt(activityModel.getSignNumber())>1) {
			etNum2.setText("0");
		}
		if (StringUtil.toInt(activityModel.getSignNumber())>2) {
			etNum3.setText("0");
		}
	}

	/**
	 * Sends every click to onClick. The two checkboxes show or hide their dependent panels; GONE
	 * also removes the panel's space from the layout.
	 */
	private void initEvents() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnAuthDesc.setOnClickListener(this);
		btnScoreDesc.setOnClickListener(this);
		btnTest.setOnClickListener(this);
		ibtnAdv.setOnClickListener(this);

		ckPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				llScore.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		ckExtract.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				llExtract.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		tvDate.setOnClickListener(this);
	}

	/**
	 * Picks the branch by comparing the view with each field by identity, so the order of the
	 * branches matters. The null-model guard must come before the comment, praise and share
	 * branches.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		} else if (v == btnRight) {
			// 查看详情菜单 或 发布活动
			if (!StringUtil.isEmpty(activityId)) {
				if (null == activityModel) {
					return;
				}
				if (null == detailView) {
					detailView = new DocDetailView(this, activityId);
					// 同步收藏状态
					detailView.setCollect(StringUtil.toBoolean(activityModel.getCollect()));
					// Passes true when the current user's id equals the activity's userId, which
					// hides the collect option for the owner.
					detailView.hiddenCollect(application.getUserModel().getId().equals(activityModel.getUserId()));// 是否能够收藏
					detailView.setLisenter(this);
				}
				// The menu is anchored under the button's parent container, with no offset.
				detailView.showAsDropDown((View) btnRight.getParent(), 0, 0);// 后两个位置坐标
			} else {
				// Checks title, organization, teacher, address and date in that order. The first
				// empty one shows a dialog and stops the publish. The description and the test are
				// optional.
				String titleStr = etTitle.getText().toString();
				if (StringUtil.isEmpty(titleStr)) {
					AlertDialogUtil.showDialog(this, "温馨提示", "活动标题不能为空！");
					return;
				}
				String organizationStr = etOrganization.getText().toString();
				if (StringUtil.isEmpty(organizationStr)) {
					AlertDialogUtil.showDialog(this, "温馨提示", "主办机构不能为空！");
					return;
				}
				String teacherStr = etTeacher.getText().toString();
				if (StringUtil.isEmpty(teacherStr)) {
					AlertDialogUtil.showDialog(this, "温馨提示", "主讲讲师不能为空！");
					return;
				}
				String addressStr = etAddress.getText().toString();
				if (StringUtil.isEmpty(addressStr)) {
					AlertDialogUtil.showDialog(this, "温馨提示", "活动地址不能为空！");
					return;
				}
				String dateStr = tvDate.getText().toString();
				if (StringUtil.isEmpty(dateStr)) {
					AlertDialogUtil.showDialog(this, "温馨提示", "请选择活动时间");
					return;
				}

				// The range is checked only when the pay box is ticked. For example, "150000"
				// parses to 150000, which is more than 100000, so the dialog is shown and nothing
				// is sent.
				if (ckPay.isChecked()) {
					int score = StringUtil.toInt(etScore.getText().toString());
					if (score < 0 || score > 100000) {
						AlertDialogUtil.showDialog(this, "温馨提示", "积分不能大于100000 !");
						return;
					}
				}

				submitData();
			}
		} else if (v == btnAuthDesc) {
			// 积减分界面说明
		} else if (v == btnScoreDesc) {
			Intent intent = new Intent(this, IntegralRulesActivity.class);
			startActivity(intent);
		} else if (v == btnTest) {
			if (null == myTestView) {
				myTestView = new MyTestView(this);
				myTestView.setLisenter(this);
			}
			myTestView.show();
		} else if (v == ibtnAdv) {
			if (advUrl == null) {
				return;
			}
			// Opens the advertisement link in whatever app handles ACTION_VIEW for that URL.
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(advUrl));
			startActivity(viewIntent);
		} else if (null == activityModel && (v == llComment || v == llParise || v == llShare)) {
			return;
		} else if (v == llComment) {
			Intent intent = new Intent(this, KBCourseCommentActivity.class);
			intent.putExtra("courseId", activityModel.getCourseId());
			intent.putExtra("courseName", activityModel.getCourseName());
			intent.putExtra("userId", activityModel.getUserId());
			startActivity(intent);
		} else if (v == llParise) {
			// Sends the opposite of the stored praised flag, so each tap toggles the praise.
			prise(llParise, !StringUtil.toBoolean(activityModel.getPraised()));
		} else if (v == llShare) {
			 // "3" is the same entity type code that the praise, gift and recommend requests use
			 // for activities.
			 SharePopupwindow window = new SharePopupwindow(this, activityId, "3",
			 "", application.getUserModel().getFullName(), activityModel.getCourseName(), "");
			 window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else if (v == llSend) {
			Intent intent=new Intent(this,SendGiftActivity.class); 
			intent.putExtra("entityId", activityId);
			intent.putExtra("entityType", "3");
			// The gift screen is started with request code 10.
			startActivityForResult(intent,10); 
		}else if (v == tvDate) {
			showDateDialog();
		}
	}

	/**
	 * Opens a dialog whose date and time pickers start at the current moment. On confirm it writes
	 * the chosen value into tvDate, which the publish validation checks and submitData sends as
	 * startDate.
	 */
	private void showDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		builder.setTitle("选择活动时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, so month index 2 and day 7 become "-03-07"
				// with zero padding.
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				sb.append("  ");
				// Hour and minute are appended without padding, so 9:05 is written as "9:5".
				sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
				tvDate.setText(sb);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Callback from MyTestView. It keeps the chosen test's id for submitData and shows the test's
	 * title on the button.
	 */
	@Override
	public void onFinish(MyTestView myTestView, TestModel model) {
		examsId = model.getId();
		btnTest.setBackgroundColor(Color.TRANSPARENT);
		btnTest.setText(model.getTitle());
	}

	/**
	 * Callback from DocDetailView. Index 1 asks for the opposite of the menu's current collect
	 * flag. Index 2 opens the user picker, which is created once and reused.
	 */
	@Override
	public void onSelectIndex(int index) {
		if (index == 1) {
			// 收藏
			collectCourse(!detailView.isCollect());
		} else if (index == 2) {
			// 推荐
			if (null == attentionUserView) {
				attentionUserView = new AttentionUserView(this, true);
				attentionUserView.setLisenter(this);
			}
			attentionUserView.show();
		}
	}

	/**
	 * Callback from AttentionUserView. It joins the chosen ids with commas, so ids 4 and 9 give
	 * "4,9", and an empty list gives "". The pay style becomes "0" for the self-pay label and "1"
	 * for any other label.
	 */
	@Override
	public void onSelect(AttentionUserView attentionUserView, List<AttentionUserModel> datas) {
		StringBuffer sb = new StringBuffer();
		for (AttentionUserModel model : datas) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(model.getId());
		}
		String s = attentionUserView.getPayStyle();
		if (s.equals("自付")) {
			s = "0";
		} else {
			s = "1";
		}
		recommendCourse(sb.toString(), attentionUserView.getContent(), s);
	}

	/**
	 * 活动详情
	 */
	private void loadData() {
		// GETs the activity detail for this circle with courseType 3. Passing CourseModel.class
		// makes the task hand back a parsed model, which success stores before initUI reads it. On
		// failure the form stays empty and a toast shows the error.
		HttpParam param = new HttpParam();
		param.setType("GET");
		param.setUrl("http://www.learning-site.example/bankCourse/bankCourseService.jws?courseDetail&studyCircle=" + circleId + "&courseType=3&courseId="
				+ activityId);
		ModelTask task = new ModelTask(param, this, CourseModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				activityModel = (CourseModel) value;
				initUI();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 点赞
	 * 
	 * @param isPrise true：点赞 false：取消点赞
	 */
	private void prise(final View llPrise, final boolean isPrise) {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.learning-site.example/common/commonService.jws?record");
		param.setParam("entityId", activityId);
		param.setParam("entityType", "3");
		param.setParam("recordType", "Praise");
		param.setParam("type", isPrise ? "1" : "2");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				ivParise.setSelected(isPrise);
				if (isPrise) {
					activityModel.setPraiseCount("" + (StringUtil.toInt(activityModel.getPraiseCount()) + 1));
				} else {
					activityModel.setPraiseCount("" + (StringUtil.toInt(activityModel.getPraiseCount()) - 1));
				}
				tvParise.setText(activityModel.getPraiseCount());
				activityModel.setPraised("" + isPrise);
				Toast.makeText(getApplicationContext(), isPrise ? "点赞成功！" : "取消成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 发布活动
	 */
	private void submitData() {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam.setUrl("http://www.learning-site.example/bankCourse/bankCourseService.jws?publishActivityCourse");
		httpParam.setParam("studyCircle", circleId);
		httpParam.setParam("name", etTitle.getText().toString());
		httpParam.setParam("introduction", etDesc.getText().toString());
		httpParam.setParam("organazation", etOrganization.getText().toString());
		httpParam.setParam("teacher", etTeacher.getText().toString());
		httpParam.setParam("address", etAddress.getText().toString());
		httpParam.setParam("startDate", tvDate.getText().toString());
		if (!StringUtil.isEmpty(examsId)) {
			httpParam.setParam("exams", examsId);
		}
		boolean isNotFree = ckPay.isChecked();
		httpParam.setParam("free", isNotFree ? "0" : "1");// 如果是免费课程,“积分” 不可用，值没用
		httpParam.setParam("point", isNotFree ? ""+StringUtil.toInt(etScore.getText().toString()) : "0");// 如果是免费课程,值为0
		// The sign-in and prize fields are sent only when the extract box is ticked. Three prizes
		// with fixed names are sent, each count parsed from its own field.
		boolean isSign = ckExtract.isChecked();
		httpParam.setParam("sign", isSign ? "1" : "0");
		if (isSign) {
			httpParam.setParam("signTimes", "");// 限制签到次数
			httpParam.setParam("memo", etPrizeExplain.getText().toString());// 签到说明
			httpParam.setParam("prizeCount", "3");// 奖项数量
			httpParam.setParam("prizeName1", "一等奖");
			httpParam.setParam("prizeNum1", "" + StringUtil.toInt(etNum1.getText().toString()));
			httpParam.setParam("prizeName2", "二等奖");
			httpParam.setParam("prizeNum2", "" + StringUtil.toInt(etNum2.getText().toString()));
			httpParam.setParam("prizeName3", "三等奖");
			httpParam.setParam("prizeNum3", "" + StringUtil.toInt(etNum3.getText().toString()));
		}
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				Toast.makeText(AddActivityActivity.this, "发布活动成功!", Toast.LENGTH_SHORT).show();
				// Result code 10 tells the calling screen that an activity was published before
				// this screen closes.
				setResult(10);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(AddActivityActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * 收藏
	 * 
	 * @param isCollect true 收藏，false 取消收藏
	 */
	private void collectCourse(final boolean isCollect) {
		String s = isCollect ? "/bankCourse/courseService.jws?collectCourse&studyCircle=" + circleId + "&courseType=3&courseId=" + activityId
				: "/bankCourse/courseService.jws?collectDelete&id=" + activityId;
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.learning-site.example" + s);
		ModelTask modelTask = new ModelTask(httpParam, this, null, 3);
		modelTask.setNeedShowDialog(true);
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// 重新收藏
				detailView.setCollect(!detailView.isCollect());
				Toast.makeText(getApplicationContext(), isCollect ? "收藏成功！" : "取消收藏成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		modelTask.execute();
	}

	/**
	 * 推荐圈内好友
	 * 
	 * @param userIds 1,2
	 * @param memo 推荐说明
	 * @param payType 付款方式：0：自付 1：中奖
	 */
	private void recommendCourse(String userIds, String memo, String payType) {
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.learning-site.example/bankCourse/courseService.jws?recommendCourse");
		httpParam.setParam("studyCircle", circleId);
		httpParam.setParam("courseId", activityId);
		httpParam.setParam("courseType", "3");
		httpParam.setParam("userIds", userIds);
		httpParam.setParam("memo", memo);
		httpParam.setParam("payType", "0");// 固定为自付

		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(AddActivityActivity.this, "推荐成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(AddActivityActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * 广告显示接口
	 */
	private void loadAdvData() {
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.learning-site.example/advertisement/bankCourseService.jws?get");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setNeedShowDialog(false);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					JSONObject objJson = new JSONObject((String) value).getJSONObject("obj");

					objJson.getString("content");
					String imgUrl = objJson.getString("imgUrl");
					advUrl = objJson.getString("url");
					if (!advUrl.startsWith("http://") && !advUrl.startsWith("https://")) {
						advUrl = "http://" + advUrl;
					}
					// imgUrl is joined to the site host as a path, and bitmapManage loads the
					// image into ibtnAdv.
					bitmapManage.get("http://www.learning-site.example" + imgUrl, ibtnAdv);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					Toast.makeText(AddActivityActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
}
