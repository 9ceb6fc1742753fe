/*
 * Shows the details of one activity, requested as course type "3" and named by the "activityId"
 * intent extra, and handles what the user does with it. onCreate binds the views and click
 * listeners, then starts two independent requests: the detail load, whose CourseModel is stored in
 * activityModel and drawn by initUI, and the advertisement load, which fills advUrl and the banner
 * image. Each server call is a ModelTask with a listener whose success or fail callback updates
 * the views or shows a toast. Until the detail arrives, onClick ignores every tap except back, the
 * banner and the gift button. Collecting and recommending go through two lazily created popups
 * whose callbacks lead back into this class.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.zx.vlearning.activitys.knowledgebank.models.PrizeModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.activitys.user.AttendManageActivity;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.AttentionUserModel;
import com.zx.vlearning.model.UserModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KBActivityDetailActivity extends BaseActivity implements View.OnClickListener, DocDetailView.Lisenter, AttentionUserView.Lisenter {

	/**
	 * Log tag used by the failure callbacks.
	 */
	private final String TAG = "KBActivityDetailActivity";

	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	/**
	 * Opens the DocDetailView popup, which offers the collect and recommend options.
	 */
	private Button btnRight = null;// 更多

	/**
	 * initUI may relabel this button as "签到管理", and onClick compares that label to pick its
	 * branch.
	 */
	private Button btnApply = null;// 报名按钮
	private TextView tvActivityTitle = null;
	private TextView tvCreateName = null;
	private TextView tvOrganization = null;
	private TextView tvTeacher = null;
	private TextView tvAddress = null;
	private TextView tvActivityTime = null;
	private WebView wvDesc = null;

	private TextView tvSignNum = null;
	private TextView tvScore = null;

	private LinearLayout llPrize = null;
	private LinearLayout llPrizeList = null;
	private TextView tvPrizeExplain = null;

	private ImageButton ibtnAdv = null;// 广告

	private LinearLayout llComment = null;
	private TextView tvComment = null;
	private LinearLayout llParise = null;
	private ImageView ivParise = null;
	private TextView tvParise = null;
	private LinearLayout llShare = null;
	private LinearLayout llSend = null;
	private ImageView ivSend = null;
	private TextView tvSend = null;

	/**
	 * Stays null when the intent has no extra; it is sent as courseId or entityId in every
	 * request.
	 */
	private String activityId = null;
	/**
	 * Null until loadData succeeds, and onClick relies on that null check to ignore taps that need
	 * the model.
	 */
	private CourseModel activityModel = null;
	private CustomApplication application = null;
	private BitmapManage bitmapManage = null;
	/**
	 * Stays null until the advertisement loads, and is then given an http scheme if it lacks one.
	 */
	private String advUrl = null;// 广告链接

	/**
	 * Created on the first tap of the more button and reused, so its collect state carries over
	 * between openings.
	 */
	private DocDetailView detailView = null;
	private AttentionUserView attentionUserView = null;

	/**
	 * initViews must run before initEvents because listeners attach to the views it finds, and
	 * bitmapManage must be set before loadAdvData's callback draws the banner.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		Intent intent = getIntent();
		if (intent != null) {
			activityId = intent.getStringExtra("activityId");
		}
		bitmapManage = BitmapManage.getInstance(this);
		application = (CustomApplication) getApplication();
		initViews();
		initEvents();
		loadData();
		loadAdvData();
	}

	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("活动详情");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_more_btn);

		btnApply = (Button) findViewById(R.id.btn_apply);
		tvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvCreateName = (TextView) findViewById(R.id.tv_create_name);
		tvOrganization = (TextView) findViewById(R.id.tv_organization);
		tvTeacher = (TextView) findViewById(R.id.tv_teacher);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvActivityTime = (TextView) findViewById(R.id.tv_activity_time);
		wvDesc = (WebView) findViewById(R.id.wv_desc);
		tvSignNum = (TextView) findViewById(R.id.tv_sign_num);
		tvScore = (TextView) findViewById(R.id.tv_score);
		llPrize = (LinearLayout) findViewById(R.id.ll_prize);
		llPrizeList = (LinearLayout) findViewById(R.id.ll_prize_list);
		tvPrizeExplain = (TextView) findViewById(R.id.tv_prize_explain);

		ibtnAdv = (ImageButton) findViewById(R.id.ibtn_adv);

		llComment = (LinearLayout) findViewById(R.id.ll_item_square_view_comment);
		tvComment = (TextView) findViewById(R.id.tv_item_square_view_comment);
		llParise = (LinearLayout) findViewById(R.id.ll_item_square_view_good);
		ivParise = (ImageView) findViewById(R.id.iv_item_square_view_good);
		tvParise = (TextView) findViewById(R.id.tv_item_square_view_good);
		llShare = (LinearLayout) findViewById(R.id.ll_item_square_view_share);
		llSend = (LinearLayout) findViewById(R.id.ll_item_square_view_send);
		ivSend = (ImageView) findViewById(R.id.iv_item_square_view_send);
		tvSend = (TextView) findViewById(R.id.tv_item_square_view_send);
	}

	/**
	 * Called only from loadData's success callback, so activityModel is non-null here. The apply
	 * button is hidden once the user has applied; otherwise it shows the "签到管理" label when the
	 * current user published the activity, and the layout's own label in every other case.
	 */
	private void initUI() {
		if (StringUtil.toBoolean(activityModel.getApplyed())) {
			// 已报名
			btnApply.setVisibility(View.GONE);
		} else {
			if (application.getUserModel().getId().equals(activityModel.getUserId())) {
				// 自己发布的活动
				btnApply.setVisibility(View.VISIBLE);
				btnApply.setText("签到管理");
			} else {
				btnApply.setVisibility(View.VISIBLE);
			}
		}
		tvActivityTitle.setText(activityModel.getCourseName());
		tvCreateName.setText(activityModel.getPublisherName());
		tvOrganization.setText(activityModel.getOrganazation());
		tvTeacher.setText(activityModel.getTeacher());
		tvAddress.setText(activityModel.getAddress());
		tvActivityTime.setText(activityModel.getCreateDate());
		// The introduction is HTML, loaded with no base URL.
		wvDesc.loadDataWithBaseURL(null, activityModel.getCourseIntroduction(), "text/html", "UTF-8", null);
		// The sign-up count and points pass through StringUtil.toInt before display, while the
		// comment, praise and gift counts below are shown as raw strings.
		tvSignNum.setText(String.valueOf(StringUtil.toInt(activityModel.getSignNumber())));// 报名人数
		tvScore.setText(String.valueOf(StringUtil.toInt(activityModel.getPoint())));
		tvComment.setText(activityModel.getCommentCount());
		ivParise.setSelected(StringUtil.toBoolean(activityModel.getPraised()));
		tvParise.setText(activityModel.getPraiseCount());
		ivSend.setSelected(StringUtil.toBoolean(activityModel.getGift()));
		tvSend.setText(activityModel.getGiftCount());
		// There is no else branch, so an empty prize list leaves the section with whatever
		// visibility the layout gives it.
		if (activityModel.getPrizeList().size() > 0) {
			llPrize.setVisibility(View.VISIBLE);
		}
		// Each prize row is 40 pixels tall. The name takes weight 1 and fills the remaining width,
		// while the quantity wraps at the right with a "人" suffix, so a quantity of "3" shows as
		// "3人".
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params1.weight = 1.0f;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout llItem = null;
		TextView tv = null;
		for (PrizeModel praiseModel : activityModel.getPrizeList()) {
			llItem = new LinearLayout(this);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			tv = new TextView(this);
			tv.setText(praiseModel.getName());
			llItem.addView(tv, params1);
			tv = new TextView(this);
			tv.setText(StringUtil.toInt(praiseModel.getQuantity()) + "人");
			llItem.addView(tv, params2);
			llPrizeList.addView(llItem, itemParams);
		}
		tvPrizeExplain.setText(activityModel.getMemo());
	}

	private void initEvents() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		ibtnAdv.setOnClickListener(this);
		llComment.setOnClickListener(this);
		llParise.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llSend.setOnClickListener(this);
	}

	/**
	 * Back always finishes the screen; every other branch needs either the loaded model or only
	 * activityId and advUrl.
	 */
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		} else if (activityModel == null && v != ibtnAdv && v != llSend) {
			return;
		} else if (v == btnRight) {
			if (detailView == null) {
				detailView = new DocDetailView(this, activityId);
				detailView.setCollect(StringUtil.toBoolean(activityModel.getCollect()));
				detailView.hiddenCollect(application.getUserModel().getId().equals(activityModel.getUserId()));
				detailView.setLisenter(this);
			}
			// Anchored under the parent of btnRight, not under the button itself.
			detailView.showAsDropDown((View) btnRight.getParent(), 0, 0);
		} else if (v == btnApply) {
			if (btnApply.getText().equals("签到管理")) {
				Intent intent = new Intent(this, AttendManageActivity.class);
				startActivity(intent);
			} else {
				boolean isVip = "1".equals(application.getUserModel().getVip());
				boolean isSelf = activityModel.getUserId().equals(application.getUserModel().getId());
				// Publishers sign up without a prompt. Everyone else confirms the point cost
				// first, and the confirm handler checks the balance: with 50 total points and a
				// cost of 80 it shows the recharge message and sends nothing, while equal values
				// pass because 50 < 50 is false.
				if (isSelf) {
					submitApply();
				} else {
					AlertDialogUtil.showDialog(this, "温馨提示", "参加活动需支付" + activityModel.getPoint() + "积分", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserModel userModel = application.getUserModel();
							if (StringUtil.toInt(userModel.getTotalPoint()) < StringUtil.toInt(activityModel.getPoint())) {
								AlertDialogUtil.showDialog(KBActivityDetailActivity.this,
										"温馨提示",
										"积分不够，请去充值！" + activityModel.getPoint() + "积分");
								return;
							}
							submitApply();
						}
					});
				}
			}
		} else if (v == ibtnAdv) {
			// Taps on the banner do nothing until loadAdvData has set the link.
			if (advUrl == null) {
				return;
			}
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(advUrl));
			startActivity(viewIntent);
		} else if (v == llComment) {
			Intent intent = new Intent(this, KBCourseCommentActivity.class);
			intent.putExtra("courseId", activityModel.getCourseId());
			intent.putExtra("courseName", activityModel.getCourseName());
			intent.putExtra("userId", activityModel.getUserId());
			startActivity(intent);
		} else if (v == llParise) {
			// Asks for the opposite of the model's current praised flag, and prise sends that
			// request to the server.
			prise(llParise, !StringUtil.toBoolean(activityModel.getPraised()));
		} else if (v == llShare) {
			// The share popup receives the same entity type "3" as the other requests, with the
			// current user's full name and the activity name.
			new SharePopupwindow(this, activityId, "3", "", application.getUserModel().getFullName(), activityModel.getCourseName(), "").showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else if (v == llSend) {
			Intent intent = new Intent(this, SendGiftActivity.class);
			intent.putExtra("entityId", activityId);
			intent.putExtra("entityType", "3");
			// Request code 10; onActivityResult checks only the result code, which must also be
			// 10.
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * Callback from DocDetailView. Index 1 asks for the opposite of the popup's current collect
	 * state, index 2 opens the recommend picker (created once and reused), and any other index
	 * does nothing.
	 */
	@Override
	public void onSelectIndex(int index) {
		if (index == 1) {
			// 收藏
			collectCourse(detailView.isCollect() ? false : true);
		} else if (index == 2) {
			// 推荐
			if (attentionUserView == null) {
				attentionUserView = new AttentionUserView(this, true);
				attentionUserView.setLisenter(this);
			}
			attentionUserView.show();
		}
	}

	/**
	 * Joins the chosen user ids with commas, so ids 5 and 9 become "5,9" and an empty selection
	 * becomes "". The pay type is "0" when the picker's style is "自付" and "1" otherwise.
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
		String payType = attentionUserView.getPayStyle().equals("自付") ? "0" : "1";
		recommendCourse(sb.toString(), attentionUserView.getContent(), payType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			ivSend.setSelected(true);
			tvSend.setText(String.valueOf(StringUtil.toInt(tvSend.getText().toString()) + 1));
		}
	}

	/**
	 * Requests the detail for the current study circle and activityId, with ModelTask mapping the
	 * reply to a CourseModel. On failure activityModel stays null, so most taps remain ignored and
	 * no retry is made.
	 */
	private void loadData() {
		CircleListModel circleModel = ((CustomApplication) getApplication()).getCircleListModel();
		HttpParam param = new HttpParam();
		param.setType("GET");
		param.setUrl("http://learning.example"
				+ "/bankCourse/bankCourseService.jws?courseDetail&studyCircle=" + circleModel.getId() + "&courseType=3&courseId="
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
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * The button is disabled while the request runs so a second tap cannot send a duplicate
	 * sign-up. Success hides it, and failure re-enables it so the user can try again.
	 */
	private void submitApply() {
		btnApply.setEnabled(false);
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://learning.example" + "/bankCourse/bankCourseService.jws?courseApply");
		param.setParam("courseId", activityId);
		param.setParam("courseType", "3");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				btnApply.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "报名成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				btnApply.setEnabled(true);
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * Sends type "1" to praise and "2" to cancel. Success updates the icon, changes the count by
	 * one (with isPrise true, "7" becomes "8") and stores the new praised flag so the next tap
	 * asks for the reverse. Failure changes nothing.
	 */
	private void prise(View view, final boolean isPrise) {
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://learning.example" + "/common/commonService.jws?record");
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
					activityModel.setPraiseCount(String.valueOf(StringUtil.toInt(activityModel.getPraiseCount()) + 1));
				} else {
					activityModel.setPraiseCount(String.valueOf(StringUtil.toInt(activityModel.getPraiseCount()) - 1));
				}
				tvParise.setText(activityModel.getPraiseCount());
				activityModel.setPraised(String.valueOf(isPrise));
				Toast.makeText(getApplicationContext(), isPrise ? "点赞成功！" : "取消成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	// 收藏
	private void collectCourse(final boolean isCollect) {
		String url = null;
		if (isCollect) {
			url = "/bankCourse/courseService.jws?collectCourse&studyCircle=" + application.getCircleListModel().getId() + "&courseType="
					+ "3" + "&courseId=" + activityId;
		} else {
			url = "/bankCourse/courseService.jws?collectDelete&id=" + activityId;
		}
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://learning.example" + url);
		ModelTask modelTask = new ModelTask(httpParam, this, null, 3);
		modelTask.setNeedShowDialog(true);
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				// Flips the popup's flag instead of assigning isCollect, which gives the same
				// result because onSelectIndex passed the opposite of that flag. detailView exists
				// here because only its own callback calls this method.
				detailView.setCollect(!detailView.isCollect());
				Toast.makeText(getApplicationContext(), isCollect ? "收藏成功！" : "取消收藏成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		modelTask.execute();
	}

	/**
	 * Posts the comma-joined user ids, the memo and the pay type built in onSelect, for this
	 * activity in the current circle.
	 */
	private void recommendCourse(String userIds, String memo, String payType) {
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://learning.example" + "/bankCourse/courseService.jws?recommendCourse");
		httpParam.setParam("studyCircle", application.getCircleListModel().getId());
		httpParam.setParam("courseId", activityId);
		httpParam.setParam("courseType", "3");
		httpParam.setParam("userIds", userIds);
		httpParam.setParam("memo", memo);
		httpParam.setParam("payType", payType);
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				Toast.makeText(KBActivityDetailActivity.this, "推荐成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(KBActivityDetailActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * Loads the banner without a progress dialog. The reply's "obj" must contain "content",
	 * "imgUrl" and "url", because org.json's getString throws JSONException when a key is missing.
	 */
	private void loadAdvData() {
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://learning.example" + "/advertisement/bankCourseService.jws?get");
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
					// imgUrl is a path relative to the server base, and BitmapManage loads the
					// image into the banner button.
					bitmapManage.get("http://learning.example" + imgUrl, ibtnAdv);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

}
