/*
 * Adapts a list of KBStudyModel items into study rows whose layout and actions depend on a fixed
 * mode (mType) and course style (mStyle). bindView inflates or reuses a row and sets which parts
 * are visible. It fills in recommender, study-time and course details, and attaches a fresh
 * Lisenter carrying the row's model to every button and to the row itself. Lisenter either opens
 * another screen with Intent extras or calls one of two server submits. When a submit succeeds,
 * its callback changes the shared list or the model and calls notifyDataSetChanged, so bindView
 * redraws the rows from the new state.
 */
package com.zx.vlearning.activitys.knowledgebank.adapters;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.KBActivityDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.KBAlarmClockActivity;
import com.zx.vlearning.activitys.knowledgebank.KBCourseDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.KBFeekBackActivity;
import com.zx.vlearning.activitys.knowledgebank.KBNoteActivity;
import com.zx.vlearning.activitys.knowledgebank.KBStatisticsActivity;
import com.zx.vlearning.activitys.knowledgebank.KBTestActivity;
import com.zx.vlearning.activitys.knowledgebank.KBTestResultActivity;
import com.zx.vlearning.activitys.knowledgebank.models.KBStudyModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.TimeView;
import com.zx.vlearning.model.UserModel;

import java.text.ParseException;
import java.util.Date;

public class KBStudyAdapter extends CommonListAdapter {

	/**
	 * Log tag used when a date string fails to parse.
	 */
	private final String TAG = "KBStudyAdapter";
	private BaseActivity mActivity = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Row mode, fixed for the adapter's life: 1 shows only the alarm button; 2 adds the
	 * recommender header, accept/ignore and feedback; 3 adds statistics and feedback and hides
	 * study-time handling.
	 */
	private int mType = 1;
	/**
	 * Course style; it is sent on as courseType or style, and a value of 3 makes a row click open
	 * the activity detail screen.
	 */
	private int mStyle = 1;
	/**
	 * Holder of the row currently being bound; bindView reassigns it on every call, and it is only
	 * read within that call.
	 */
	private HolderView holderView = null;
	private BitmapManage bitmapManage = null;

	public KBStudyAdapter(BaseActivity mActivity,int mType,int mStyle) {
		this.mActivity = mActivity;
		this.mType = mType;
		this.mStyle = mStyle;
		this.layoutInflater = LayoutInflater.from(this.mActivity);
		bitmapManage = BitmapManage.getInstance(mActivity);
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its holder as its tag, so the findViewById lookups run only for
		// new rows.
		if (convertView != null && convertView.getTag() != null) {
			holderView = (HolderView) convertView.getTag();
		} else {
			holderView = new HolderView();
			convertView = layoutInflater.inflate(R.layout.item_kb_study, null);
			holderView.llRecommend = (LinearLayout) convertView.findViewById(R.id.ll_recommend) ;
			holderView.ibtnUser = (CircularImage) convertView.findViewById(R.id.ibtn_user);
			holderView.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holderView.tvLogo = (TextView) convertView.findViewById(R.id.tv_logo);
			holderView.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holderView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holderView.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
			holderView.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holderView.llAccept = (LinearLayout) convertView.findViewById(R.id.ll_accept);
			holderView.btnIgnore = (Button) convertView.findViewById(R.id.btn_ignore);
			holderView.btnAccept = (Button) convertView.findViewById(R.id.btn_accept);
			holderView.tvStudyTime = (TextView) convertView.findViewById(R.id.tv_study_time);
			holderView.btnStudyTime = (Button) convertView.findViewById(R.id.btn_study_time);
			holderView.btnStatistics = (Button) convertView.findViewById(R.id.btn_statistics);
			holderView.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holderView.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holderView.btnNote = (Button) convertView.findViewById(R.id.btn_note);
			holderView.btnTest = (Button) convertView.findViewById(R.id.btn_test);
			holderView.btnAlarmClock = (Button) convertView.findViewById(R.id.btn_alarm_clock);
			holderView.tvBottomLine = (TextView) convertView.findViewById(R.id.tv_bottom_line);
			holderView.btnFeekBack = (Button) convertView.findViewById(R.id.btn_feek_back);
			// Visibility set here depends only on mType, so it is fixed when the row is inflated
			// and stays correct on reuse.
			if(mType == 1) {
				holderView.btnAlarmClock.setVisibility(View.VISIBLE);
			} else if(mType ==2 ) {
				holderView.tvLogo.setText("推荐学习");
				holderView.btnAlarmClock.setVisibility(View.VISIBLE);
				holderView.tvBottomLine.setVisibility(View.VISIBLE);
				holderView.btnFeekBack.setVisibility(View.VISIBLE);
			} else if(mType == 3) {
				holderView.tvLogo.setText("推荐管理");
				holderView.btnStatistics.setVisibility(View.VISIBLE);
				holderView.btnFeekBack.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holderView);
		}
		
		KBStudyModel model = (KBStudyModel) list.get(position);
		// Modes 2 and 3 show the header; if createTime cannot be parsed it stays 0 and
		// friendlyTime is given "0".
		if(mType != 1) {
			long createTime = 0;
			try {
				createTime = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss", model.getCreateTime());
			} catch (ParseException e) {
				LogUtil.e(TAG,e.getMessage());
			}
			holderView.llRecommend.setVisibility(View.VISIBLE);
			// Mode 3 shows the recommender (Br* fields); mode 2 shows the user fields and the memo
			// text.
			if(mType != 2) {
				bitmapManage.get("http://www.learning.example" + model.getBrpic(), holderView.ibtnUser);
				holderView.tvUserName.setText(model.getBrUserName());
				holderView.ivVip.setVisibility(model.getBvip().equals("1") ? View.VISIBLE : View.GONE);
				holderView.tvTime.setText(StringUtil.friendlyTime(String.valueOf(createTime)));
				holderView.tvLine.setVisibility(View.VISIBLE);
			} else {
				bitmapManage.get("http://www.learning.example" + model.getUserAvatar(), holderView.ibtnUser);
				holderView.tvUserName.setText(model.getUserFullName());
				holderView.ivVip.setVisibility(model.getVip().equals("1") ? View.VISIBLE : View.GONE);
				holderView.tvTime.setText(StringUtil.friendlyTime(String.valueOf(createTime)));
				holderView.tvContent.setText(model.getMemo());
				holderView.tvLine.setVisibility(View.VISIBLE);
			}
		} 
		
		// Mode 3 rows skip the study-time controls entirely.
		if(mType != 3) {
			boolean isShowTime = true;
			if(mType == 2) {
				// State "0" means the recommendation has not been answered: the accept/ignore bar
				// replaces the time controls. After acceptance the state becomes "1", and the next
				// bind takes the time path.
				if("0".equals(model.getState())) {
					isShowTime = false;
					holderView.llAccept.setVisibility(View.VISIBLE);
					holderView.tvStudyTime.setVisibility(View.GONE);
					holderView.btnStudyTime.setVisibility(View.GONE);
				} else {
					holderView.llAccept.setVisibility(View.GONE);
				}
			}
			if(isShowTime) {
				// With no end time, the button lets the user pick one through the TimeView dialog.
				if(StringUtil.isEmpty(model.getEndTime())) {
					holderView.tvStudyTime.setVisibility(View.GONE);
					holderView.btnStudyTime.setVisibility(View.VISIBLE);
					holderView.btnStudyTime.setBackgroundResource(R.drawable.datatxtpic_btn_settime);
					holderView.btnStudyTime.setOnClickListener(new Lisenter(model));
				} else {
					// The stored difference is in milliseconds (see submitStudyTimeData), so it is
					// divided by 1000 to give seconds for timeDiff(long).
					long timeDiff = StringUtil.toLong(model.getTimeDiff()) / 1000 ;
					// A positive value is the time left before the end time, and the text shows
					// it. Zero or less, which includes a failed parse that left 0, shows the
					// finished image instead.
					if(timeDiff > 0) {
						holderView.tvStudyTime.setText(timeDiff(timeDiff) + "结束学习");
						holderView.tvStudyTime.setVisibility(View.VISIBLE);
						holderView.btnStudyTime.setVisibility(View.GONE);
					} else {
						holderView.tvStudyTime.setVisibility(View.GONE);
						holderView.btnStudyTime.setVisibility(View.VISIBLE);
						holderView.btnStudyTime.setBackgroundResource(R.drawable.study_over);
					}
					// Once an end time exists the button no longer opens the picker; clearing the
					// listener also removes one left by an earlier bind of a recycled row.
					holderView.btnStudyTime.setOnClickListener(null);
				}
			}
		} 
		
		holderView.tvTitle.setText(model.getCourseModel().getCourseName());
		holderView.tvDesc.setText(Html.fromHtml(model.getCourseModel().getCourseIntroduction()));
		
		// Listeners are rebuilt on every bind so each one holds the model of the current position,
		// not the one a recycled row last showed.
		holderView.btnIgnore.setOnClickListener(new Lisenter(model));
		holderView.btnAccept.setOnClickListener(new Lisenter(model));
		holderView.btnStatistics.setOnClickListener(new Lisenter(model));
		holderView.btnNote.setOnClickListener(new Lisenter(model));
		holderView.btnTest.setOnClickListener(new Lisenter(model));
		holderView.btnAlarmClock.setOnClickListener(new Lisenter(model));
		holderView.btnFeekBack.setOnClickListener(new Lisenter(model));
		convertView.setOnClickListener(new Lisenter(model));
		return convertView;
	}
	
	/**
	 * Splits a count of seconds into days, hours and minutes and leaves out zero parts. For
	 * example, 90061 gives day 1, remainder 3661 gives hour 1, remainder 61 gives min 1, so the
	 * result is "1天1小时1分钟". Leftover seconds are dropped, so any input under 60 returns an empty
	 * string.
	 */
	private String timeDiff(long diff) {
		StringBuffer strSB = new StringBuffer();
		int day = (int) diff / (60 * 60 * 24);
		int hour = (int) (diff - day * 60 * 60 * 24) / (60 * 60);
		int min = (int) (diff - day * 60 * 60 * 24 - hour * 60 * 60) / 60;

		if (day > 0) {
			strSB.append(day + "天");
		}
		if (hour > 0) {
			strSB.append(hour + "小时");
		}
		if (min > 0) {
			strSB.append(min + "分钟");
		}
		return strSB.toString();
	}
	
	/**
	 * Sends a click to an action chosen by the clicked view's id, using the model captured when
	 * the row was bound.
	 */
	private class Lisenter implements View.OnClickListener {
		
		private KBStudyModel model = null;
	
		public Lisenter(KBStudyModel model){
			this.model = model;
		}
		
		@Override
		public void onClick(View v) {
			// Ignore sends state "2" and accept sends state "1"; submitAcceptData's success
			// handler acts on those same values.
			if(v.getId() == R.id.btn_ignore) {
				submitAcceptData(model,"2");
			} else if(v.getId() == R.id.btn_accept) {
				submitAcceptData(model,"1");
			} else if(v.getId() == R.id.btn_study_time) {
				TimeView timeView = new TimeView(mActivity);
				timeView.setLisenter(new TimeLisenter(model));
				timeView.show();
			} else if(v.getId() == R.id.btn_statistics) {
				Intent intent = new Intent(mActivity,KBStatisticsActivity.class);
				intent.putExtra("courseId", model.getCourseModel().getCourseId());
				mActivity.startActivity(intent);
			} else if(v.getId() == R.id.btn_note) {
				Intent intent = new Intent(mActivity,KBNoteActivity.class);
				// In mode 3 the note screen also gets the accepting user's id, alongside the
				// course id and style.
				if(mType == 3) {
					intent.putExtra("userId", model.getAcceptUserId());
				}
				intent.putExtra("courseId", model.getCourseModel().getCourseId());
				intent.putExtra("courseType", String.valueOf(mStyle));
				mActivity.startActivity(intent);
			} else if(v.getId() == R.id.btn_test) {
				// A course without an exam id only shows a dialog. Otherwise an existing user exam
				// id opens the result screen. Without one, modes 1 and 2 start the test, while
				// mode 3 reports that the user has not tested.
				if(StringUtil.isEmpty(model.getCourseModel().getExamId())) {
					AlertDialogUtil.showDialog(mActivity, "温馨提示", "没有评测！");
				} else {
					if(mType != 3) {
						if(!StringUtil.isEmpty(model.getCourseModel().getUserExamId())) {
							Intent intent = new Intent(mActivity, KBTestResultActivity.class);
							intent.putExtra("userTestId", model.getCourseModel().getUserExamId());
							intent.putExtra("style", mStyle);
							intent.putExtra("testType", model.getCourseModel().getExamType());
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mActivity, KBTestActivity.class);
							intent.putExtra("courseId", model.getCourseModel().getCourseId());
							intent.putExtra("courseType", String.valueOf(mStyle));
							intent.putExtra("examId", model.getCourseModel().getExamId());
							intent.putExtra("testType", model.getCourseModel().getExamType());
							intent.putExtra("canChoice", true);
							mActivity.startActivity(intent);
						}
					} else {
						if(!StringUtil.isEmpty(model.getCourseModel().getUserExamId())) {
							Intent intent = new Intent(mActivity, KBTestResultActivity.class);
							intent.putExtra("userTestId", model.getCourseModel().getUserExamId());
							intent.putExtra("style", mStyle);
							intent.putExtra("testType", model.getCourseModel().getExamType());
							mActivity.startActivity(intent);
						} else {
							AlertDialogUtil.showDialog(mActivity, "温馨提示", "该用户还没有测试！");
						}
					}
				}
			} else if(v.getId() == R.id.btn_alarm_clock) {
				Intent intent = new Intent(mActivity,KBAlarmClockActivity.class);
				intent.putExtra("courseId", model.getCourseModel().getCourseId());
				intent.putExtra("courseType", String.valueOf(mStyle));
				mActivity.startActivity(intent);
			} else if(v.getId() == R.id.btn_feek_back) {
				// Mode 3 sends the logged-in user's id as createUserId; the other modes send the
				// model's own user id.
				if(mType == 3) {
					UserModel userModel = ((CustomApplication) mActivity.getApplication()).getUserModel();
					Intent intent = new Intent(mActivity,KBFeekBackActivity.class);
					intent.putExtra("createUserId", userModel.getId());
					intent.putExtra("entityId", model.getId());
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity,KBFeekBackActivity.class);
					intent.putExtra("createUserId", model.getUserId());
					intent.putExtra("entityId", model.getId());
					mActivity.startActivity(intent);
				}
			} else {
				if(mStyle == 3) {
					CustomApplication application = (CustomApplication) mActivity.getApplication();
					Intent activity = new Intent(mActivity,KBActivityDetailActivity.class);
					activity.putExtra("activityId", model.getCourseModel().getCourseId());
					activity.putExtra("circleId", application.getCircleListModel().getId());
					mActivity.startActivity(activity);
				} else {
					Intent intent = new Intent(mActivity,KBCourseDetailActivity.class);
					intent.putExtra("courseId", model.getCourseModel().getCourseId());
					// This screen gets mStyle as an int extra, while the note, test and alarm
					// screens get it as a String.
					intent.putExtra("courseType", mStyle);
					mActivity.startActivity(intent);
				}
			}
		}
		
		/**
		 * Receives the date and time picked in TimeView and submits them as the row's end time.
		 */
		private class TimeLisenter implements TimeView.Lisenter {
			
			private KBStudyModel model = null;
			
			public TimeLisenter(KBStudyModel model) {
				this.model = model;
			}

			@Override
			public void onFinish(String date, String time) {
				// Adds ":00" seconds so the value fits the "yyyy-MM-dd HH:mm:ss" pattern that the
				// success handler parses.
				submitStudyTimeData(model,date + " " + time + ":00");
			}
		}
	}
	
	/**
	 * Sends the answer to a recommendation as a GET request, with the recommendation id and state
	 * in the query string.
	 */
	private void submitAcceptData(final KBStudyModel model,final String state) {
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.learning.example/bankCourse/courseService.jws?updRecommandState&recommandId=" + model.getId() + "&state=" + state);
		ModelTask httpTask = new ModelTask(httpParam, mActivity, null,3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int id) {
			}
			
			@Override
			public void success(Object value) {
				String alertMsg = "";
				// An ignored item is removed from the adapter's list. An accepted item gets state
				// "1", so bindView hides the accept bar and shows the time controls.
				if("2".equals(state)){
					alertMsg = "忽略成功！";
					list.remove(model);
				} else if("1".equals(state)) {
					alertMsg = "开始学习成功！";
					model.setState("1");
				}
				// Runs for either state so the list redraws from the changed data before the
				// toast.
				notifyDataSetChanged();
				Toast.makeText(mActivity, alertMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(mActivity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	/**
	 * Posts the chosen end time with the item id and the current mode as studyType.
	 */
	private void submitStudyTimeData(final KBStudyModel model,final String time) {
		CustomApplication application = (CustomApplication) mActivity.getApplication();
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.learning.example/bankCourse/courseService.jws?setStudyTime");
		httpParam.setParam("id", model.getId());
		httpParam.setParam("studyType", String.valueOf(mType));
		httpParam.setParam("endTime", time);
		ModelTask httpTask = new ModelTask(httpParam, mActivity, null,3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int id) {
			}
			
			@Override
			public void success(Object object) {
				// Works out the remaining time on the device in milliseconds, the unit bindView
				// expects from getTimeDiff; if parsing fails the difference stays 0 and the row
				// shows as finished.
				long timeDiff = 0;
				try {
					timeDiff = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss", time) - new Date().getTime();
				} catch (ParseException e) {
					LogUtil.e(TAG,e.getMessage());
				}
				
				model.setTimeDiff(String.valueOf(timeDiff));
				// With the end time set, the next bind takes the end-time branch, not the picker
				// branch.
				model.setEndTime(time);
				notifyDataSetChanged();
				Toast.makeText(mActivity, "设置成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(mActivity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	/**
	 * Caches the row's child views so a recycled row needs no new lookups; it is stored as the
	 * row's tag.
	 */
	private class HolderView {
		
		LinearLayout llRecommend = null;
		CircularImage ibtnUser = null;
		TextView tvUserName = null;
		TextView tvLogo = null;
		ImageView ivVip = null;
		TextView tvTime = null;
		TextView tvContent = null;
		TextView tvLine = null;
		TextView tvTitle = null;
		LinearLayout llAccept = null;
		Button btnIgnore = null;
		Button btnAccept = null;
		TextView tvStudyTime = null;
		Button btnStudyTime = null;
		Button btnStatistics = null;
		TextView tvDesc = null;
		ImageView ivIcon = null;
		Button btnNote = null;
		Button btnTest = null;
		Button btnAlarmClock = null;
		TextView tvBottomLine = null;
		Button btnFeekBack = null;
	}
}
