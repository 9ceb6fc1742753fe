/*
 * Binds course-like knowledge-bank records to list rows, showing title, avatar, intro and creation
 * day. Taps open detail screens and, when enabled, long presses start a confirmed delete. The
 * constructor fixes a type code and four flags for the adapter's lifetime, and bindView reads them
 * on every row. HolderView caches a row's views, and Lisenter carries the row's model to the click
 * and long-click handlers. A confirmed delete goes through DelLisenter to delData, which sends a
 * request and, on success, drops the model from the inherited list and refreshes the rows.
 */
package com.zx.vlearning.activitys.knowledgebank.adapters;

import android.content.DialogInterface;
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
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.KBActivityDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.KBCourseDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.models.KBAllModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;

/**
 * 知识库列表
 */
public class KBAllAdapter extends CommonListAdapter {

	private BaseActivity mActivity = null;
	private LayoutInflater layoutInflater = null;
	private HolderView holderView = null;
	/**
	 * Type code sent with detail and delete requests; the value 3 sends taps to the activity
	 * detail screen instead of the course detail screen.
	 */
	private int mType = 1;
	/**
	 * Flags fixed at construction: isTag enables corner tags on the first rows, isDel enables
	 * long-press delete, isMine hides the avatar and isActivity fills in the sign-up count.
	 */
	private boolean isTag = false;
	private boolean isDel = false;
	private boolean isMine = false;
	private boolean isActivity = false;

	private BitmapManage bitmapManage = null;

	public KBAllAdapter(BaseActivity activity, int type, boolean isTag, boolean isDel, boolean isMine, boolean isActivity) {
		mActivity = activity;
		mType = type;
		this.isTag = isTag;
		this.isDel = isDel;
		this.isMine = isMine;
		this.isActivity = isActivity;
		layoutInflater = LayoutInflater.from(mActivity);
		bitmapManage = BitmapManage.getInstance(mActivity);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// Reuses the cached holder when the recycled row carries one; otherwise it inflates a new
		// row and looks up its views once. The holder field is overwritten on every call, so it
		// only refers to the row currently being bound.
		if (convertView != null && convertView.getTag() != null) {
			holderView = (HolderView) convertView.getTag();
		} else {
			holderView = new HolderView();
			convertView = layoutInflater.inflate(R.layout.item_kb_study, null);
			holderView.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holderView.ibtnIcon = (CircularImage) convertView.findViewById(R.id.ibtn_icon);
			holderView.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holderView.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holderView.tvSignNumber = (TextView) convertView.findViewById(R.id.tv_item_kb_study_signnumber);
			holderView.tvStudyTime = (TextView) convertView.findViewById(R.id.tv_study_time);
			holderView.tvCTime = (TextView) convertView.findViewById(R.id.tv_c_time);
			holderView.btnStudyTime = (Button) convertView.findViewById(R.id.btn_study_time);
			holderView.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holderView.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holderView.llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			holderView.tvBottomLine = (TextView) convertView.findViewById(R.id.tv_bottom_line);

			// Avatar visibility depends only on isMine, which never changes, so setting it once at
			// inflation holds for every later reuse of the row.
			if (isMine) {
				holderView.ibtnIcon.setVisibility(View.GONE);
			} else {
				holderView.ibtnIcon.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holderView);
		}

		final KBAllModel model = (KBAllModel) list.get(position);
		// The margins are changed in place on the avatar's existing layout params object. Every
		// tagged branch writes both margins so a recycled row does not keep an offset from its
		// previous item.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderView.ibtnIcon.getLayoutParams();
		// Only the first five positions get a tag, and recommended wins over new. For example, a
		// row at position 2 with recommend "true" and isNew "1" shows the recommend icon and moves
		// the avatar 30 left and 10 down. Position 5 and beyond clear the icon and both margins.
		if (isTag) {
			if (position < 5) {
				holderView.ivTag.setVisibility(View.VISIBLE);
				if (model.getRecommend().equals("true")) {
					holderView.ivTag.setBackgroundResource(R.drawable.ans_ques_icon_recommend);
					params.leftMargin = -30;
					params.topMargin = 10;
				} else if ("1".equals(model.getIsNew())) {
					holderView.ivTag.setBackgroundResource(R.drawable.ans_ques_icon_new);
					params.leftMargin = -30;
					params.topMargin = 10;
				} else {
					holderView.ivTag.setBackgroundResource(0);
					params.leftMargin = 0;
					params.topMargin = 0;
				}
			} else {
				holderView.ivTag.setBackgroundResource(0);
				params.leftMargin = 0;
				params.topMargin = 0;
			}

		} else {
			holderView.ivTag.setVisibility(View.GONE);
		}

		holderView.tvTitle.setText(model.getCourseName());

		// The sign-up count is only written for activity lists; otherwise the view keeps whatever
		// text it already has.
		if (isActivity) {
			holderView.tvSignNumber.setText("报名人数: " + model.getSignNumber());
		}

		// The model's avatar path is appended to a fixed host and loaded into the circular image
		// by the shared bitmap manager.
		bitmapManage.get("http://www.learning-host.example" + model.getAvatarPic(), holderView.ibtnIcon);// 设置头像

		holderView.btnStudyTime.setVisibility(View.GONE);

		holderView.tvStudyTime.setVisibility(View.GONE);

		holderView.tvDesc.setText("简介: " + Html.fromHtml(model.getCourseIntroduction()));

		// Keeps the text before the first space, so a value holding a date and a time shows only
		// the date.
		holderView.tvCTime.setText("时间: " + model.getCreatedDate().split(" ")[0]);

		holderView.llBottom.setVisibility(View.GONE);
		holderView.tvBottomLine.setVisibility(View.GONE);
		// Listeners are recreated on every bind so they capture this row's model rather than the
		// one a recycled view showed before.
		convertView.setOnClickListener(new Lisenter(model));
		if (isDel) {
			convertView.setOnLongClickListener(new Lisenter(model));
		}
		return convertView;
	}

	private class HolderView {
		ImageView ivTag = null;
		CircularImage ibtnIcon = null;
		LinearLayout llContent = null;
		TextView tvTitle = null;
		TextView tvSignNumber = null;
		TextView tvStudyTime = null;
		TextView tvCTime = null;
		Button btnStudyTime = null;
		TextView tvDesc = null;
		ImageView ivIcon = null;
		LinearLayout llBottom = null;
		TextView tvBottomLine = null;
	}

	private class Lisenter implements View.OnClickListener, View.OnLongClickListener {

		private KBAllModel model = null;

		public Lisenter(KBAllModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {

			// Activity items open the activity detail screen with the current circle id taken from
			// the application. All other types open the course detail screen and pass the type
			// along.
			if (mType == 3) {
				// 活动
				CustomApplication application = (CustomApplication) mActivity.getApplication();
				Intent intent = new Intent(mActivity, KBActivityDetailActivity.class);
				intent.putExtra("activityId", model.getCourseId());
				intent.putExtra("circleId", application.getCircleListModel().getId());
				mActivity.startActivity(intent);
			} else {

				Intent intent = new Intent(mActivity, KBCourseDetailActivity.class);
				intent.putExtra("courseId", model.getCourseId());
				intent.putExtra("courseType", mType);
				mActivity.startActivity(intent);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialogUtil.showDialog(mActivity, "温馨提示", "确定要删除" + model.getCourseName() + "吗？", new DelLisenter(model));
			// Returning true consumes the long press so the plain click does not also fire.
			return true;
		}
	}

	/**
	 * Sends a GET carrying the type code and course id. On success the same model object is
	 * removed from the list and the rows are redrawn; on failure the task's error text is shown in
	 * a toast.
	 */
	private void delData(final KBAllModel model) {
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.learning-host.example/bankCourse/bankCourseService.jws?deleteCourse&courseType=" + mType + "&courseId=" + model.getCourseId());
		ModelTask httpTask = new ModelTask(httpParam, mActivity, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {

				list.remove(model);
				notifyDataSetChanged();
				Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(mActivity, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	private class DelLisenter implements android.content.DialogInterface.OnClickListener {

		private KBAllModel model = null;

		public DelLisenter(KBAllModel model) {
			this.model = model;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			delData(model);
		}
	}
}
