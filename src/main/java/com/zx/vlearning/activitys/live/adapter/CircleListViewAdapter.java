/*
 * Binds each LiveCircleModel in the inherited list to a live_list_item row, and opens
 * CircleLiveShowActivity when a row is tapped. The constructor reads the screen width and the
 * logged-in UserModel, so the Context must be an Activity whose application is a
 * CustomApplication. bindView reuses or inflates a row and fills it through initViewHolderDate. It
 * then attaches a new Click that holds that row's model. Click blocks the tap with a toast in two
 * cases, unless the current user is the publisher.
 */
package com.zx.vlearning.activitys.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.CircleLiveShowActivity;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import org.apache.commons.lang.StringUtils;

/**
 * 直播列表界面的ListView Adapter
 * 
 */
public class CircleListViewAdapter extends CommonListAdapter {

	private LayoutInflater inflater;

	/**
	 * Status labels indexed by the numeric state string, so a state must parse to 0..4.
	 */
	private final String[] STATUS = new String[] { "报名", "签到", "进行中", "已结束", "抽奖" };

	/**
	 * Screen width in pixels, used to cap the topic width at half the screen.
	 */
	private int width;

	private Context context;

	/**
	 * Holds only the row most recently bound; each Click keeps its own reference, so later binds
	 * don't change what an earlier row opens.
	 */
	private LiveCircleModel model;

	private BitmapManage bitmap;

	private UserModel userModel = null;

	public CircleListViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		bitmap = BitmapManage.getInstance(context);
		width = DeviceUtil.getScreenPixels((Activity) context).widthPixels;

		// Cached once, so every row compares against the user who was logged in when the adapter
		// was built.
		userModel = ((CustomApplication) ((Activity) context).getApplication()).getUserModel();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		model = (LiveCircleModel) list.get(position);
		ViewHolder holder = null;

		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated view.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.live_list_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		}
		initViewHolderDate(model, holder);
		// The listener is replaced on every bind because a recycled view may have belonged to a
		// different row.
		convertView.setOnClickListener(new Click(this.context, model));
		return convertView;
	}

	private void initViewHolderDate(LiveCircleModel m, ViewHolder holder) {

		String studyCircleName = m.getStudyCircleName();
		// Names longer than 3 characters keep only the first 3 plus an ellipsis, e.g. "ABCDE"
		// becomes "【ABC...】"; shorter names are shown whole.
		if (!StringUtil.isEmpty(studyCircleName) && studyCircleName.length() > 3) {
			holder.circleName.setText("【" + studyCircleName.substring(0, 3) + "...】");
		} else {
			holder.circleName.setText("【" + studyCircleName + "】");
		}
		// The avatar is loaded only when the path is non-blank and is not the literal text "null";
		// it is appended to a fixed site address.
		if (StringUtils.isNotBlank(m.getAvatar()) && !StringUtils.equalsIgnoreCase("null", model.getAvatar())) {
			bitmap.get("http://www.school-site.example" + m.getAvatar(), holder.header);
		}

		holder.online.setText("已报名:" + m.getApplyList() + "人");
		// The state string is parsed to an index into STATUS, e.g. "2" gives "进行中".
		String state = STATUS[StringUtil.toInt(m.getState())];
		// For the owner, a state-0 label becomes "未开始" when isApply is "1" and otherwise stays
		// "报名"; other states are left as they are.
		if (userModel.getId().equals(m.getOwnerId())) {// 我的课程
			if (STATUS[0].equals(state)) {
				if ("1".equals(m.getIsApply())) {
					state = "未开始";
				} else {
					state = "报名";
				}
			}
		}
		holder.status.setText(state);
		holder.teacher.setText("讲师." + m.getTeacher());

		// The type label is hidden, but its text still counts in the width calculation below.
		holder.type.setVisibility(View.GONE);
		holder.time.setText(m.getStartTime());

		// 标题最大宽度：半屏宽度减去类型文字所占宽度
		int w = (int) holder.type.getTextSize() * (holder.type.getText().length() + 1);
		// Example: a 30px text size and a 2-character type give w = 30 * 3 = 90; on a 1080px
		// screen the max width is 540 - 90 = 450px.
		holder.topic.setMaxWidth(width / 2 - w);
		// The filter also applies to text passed to setText, so the name shown below is limited by
		// it.
		holder.topic.setFilters(new InputFilter[] { mInputFilter });

		holder.topic.setText(m.getName());

		// The hot marker uses INVISIBLE rather than GONE, so the row layout keeps its space.
		if (StringUtil.toBoolean(m.getHot())) {
			holder.hot.setVisibility(View.VISIBLE);
		} else {
			holder.hot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returning null keeps the input unchanged; longer input is replaced by its first 8 characters
	 * plus "...", e.g. "Introduction" becomes "Introduc...".
	 */
	private InputFilter mInputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			CharSequence str = null;
			if (source.length() > 8) {
				str = source.subSequence(0, 8) + "...";
			}
			return str;
		}
	};

	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.circleName = (TextView) v.findViewById(R.id.live_item_tv_circle_name);
		holder.header = (CircularImage) v.findViewById(R.id.live_item_civ_header);
		holder.hot = (ImageView) v.findViewById(R.id.live_item_iv_bg);
		holder.online = (TextView) v.findViewById(R.id.live_item_tv_online_person);
		holder.status = (TextView) v.findViewById(R.id.live_item_tv_status);
		holder.teacher = (TextView) v.findViewById(R.id.live_item_tv_tearcher);
		holder.topic = (TextView) v.findViewById(R.id.live_item_topic);
		holder.time = (TextView) v.findViewById(R.id.live_item_tv_time);
		holder.type = (TextView) v.findViewById(R.id.live_item_tv_type);
		return holder;
	}

	/**
	 * Captures the Context and model at bind time, so the tap acts on the row it was created for.
	 */
	class Click implements View.OnClickListener {

		private Context context;

		private LiveCircleModel model;

		public Click(Context context, LiveCircleModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// When isApply is "0" and state is "2", only the publisher may enter; everyone else
			// gets a toast and the activity is not started.
			if (model.getIsApply().equals("0") && model.getState().equals("2")) {
				if (!model.getPublisher().equals(CircleListViewAdapter.this.userModel.getUserId())) {
					Toast.makeText(context, "您还未报名该课程，请先报名！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 判断该用户是否加入该圈（不是自己创建的）
			if (model.getCircleMemberState().equals("3")) {
				// When the circle member state is "3", again only the publisher passes, as the
				// preceding comment notes.
				if (!model.getPublisher().equals(CircleListViewAdapter.this.userModel.getUserId())) {
					Toast.makeText(context, "您还没有加入该圈，请先加入！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Passes the main fields as individual extras and also the whole model inside a Bundle
			// under "model".
			Intent i = new Intent(context, CircleLiveShowActivity.class);
			i.putExtra("topic", model.getName());
			i.putExtra("teacher", model.getTeacher());
			i.putExtra("circleId", model.getId());
			i.putExtra("studyCircleName", model.getStudyCircleName());
			i.putExtra("studyCircleId", model.getStudyCircle());

			Bundle b = new Bundle();
			b.putSerializable("model", model);
			i.putExtra("model", b);
			context.startActivity(i);
		}

	}

	class ViewHolder {
		TextView circleName;
		CircularImage header;
		ImageView hot;
		TextView online;
		TextView status;
		TextView teacher;
		TextView topic;
		TextView time;
		TextView type;
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
	 * scale 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

}
