/*
 * Binds LiveCircleModel rows into my_collection_list_item views for the user's own live courses. A
 * tap always opens CircleLiveShowActivity. The constructor reads the screen width and the
 * logged-in UserModel, so the Context must be an Activity whose application is a
 * CustomApplication. Rows get the same circle-name shortening, status mapping, half-screen title
 * width and 8-character title filter as the public live list. There is no avatar or hot marker
 * here, and a tap is never blocked.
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
import android.widget.TextView;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.CircleLiveShowActivity;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

public class MyLiveListViewAdapter extends CommonListAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Holds only the row most recently bound; each Click keeps its own copy of the reference.
	 */
	private LiveCircleModel model;
 
	/**
	 * Indexed by the parsed state string, so the state must be 0..4.
	 */
	private final String[] STATUS = new String[] { "报名", "签到", "进行中", "已结束", "抽奖" };
	private UserModel userModel = null;

	private int width;

	public MyLiveListViewAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		width = DeviceUtil.getScreenPixels((Activity) mContext).widthPixels;
		// Read once; status labels for owned courses compare against this user's id.
		userModel = ((CustomApplication) ((Activity) mContext).getApplication()).getUserModel();

	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		model = (LiveCircleModel) list.get(position);
		ViewHolder holder = null;

		// A recycled view already holds its ViewHolder as its tag, so the lookups run once per
		// inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.my_collection_list_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		}

		initViewHolderDate(model, holder);

		// A fresh listener per bind, because the recycled view may previously have shown another
		// row.
		convertView.setOnClickListener(new Click(mContext, model));
		return convertView;
	}

	private void initViewHolderDate(LiveCircleModel m, ViewHolder holder) {
		String studyCircleName = m.getStudyCircleName();
		// Names over 3 characters are cut to 3 plus an ellipsis, e.g. "ABCDE" shows as "【ABC...】".
		if (!StringUtil.isEmpty(studyCircleName) && studyCircleName.length() > 3) {
			holder.circleName.setText("【" + studyCircleName.substring(0, 3) + "...】");
		} else {
			holder.circleName.setText("【" + studyCircleName + "】");
		}
		holder.online.setText("已报名:"+ m.getApplyList() +"人");
		String state = STATUS[StringUtil.toInt(m.getState())];
		// Only for the owner is a state-0 label changed: to "未开始" when isApply is "1", otherwise
		// it stays "报名".
		if (userModel.getId().equals(m.getOwnerId())) {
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
		// The type label is hidden, but its text length still reduces the title width below.
		holder.type.setVisibility(View.GONE);
		holder.time.setText("开课时间: " + m.getStartTime());

		// 标题最大宽度：半屏宽度减去类型文字所占宽度
		int w = (int) holder.type.getTextSize() * (holder.type.getText().length() + 1);
		// Example: a 30px type text size and 2 characters give w = 90; on a 1080px screen the
		// topic is capped at 450px.
		holder.topic.setMaxWidth(width / 2 - w);

		// TextView applies input filters to setText, so the name set next is limited to 8
		// characters plus "...".
		holder.topic.setFilters(new InputFilter[] { mInputFilter });

		holder.topic.setText(m.getName());

	}

	private InputFilter mInputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			CharSequence str = null;
			// Returning null keeps the source as typed; only input longer than 8 characters is
			// replaced.
			if (source.length() > 8) {
				str = source.subSequence(0, 8) + "...";
			}
			return str;
		}
	};

	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.circleName = (TextView) v.findViewById(R.id.live_item_tv_circle_name);
		holder.online = (TextView) v.findViewById(R.id.live_item_tv_online_person);
		holder.status = (TextView) v.findViewById(R.id.live_item_tv_status);
		holder.teacher = (TextView) v.findViewById(R.id.live_item_tv_tearcher);
		holder.topic = (TextView) v.findViewById(R.id.live_item_topic);
		holder.time = (TextView) v.findViewById(R.id.live_item_tv_time);
		holder.type = (TextView) v.findViewById(R.id.live_item_tv_type);
		return holder;
	}

	class Click implements View.OnClickListener {

		private Context context;

		private LiveCircleModel model;

		public Click(Context context, LiveCircleModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// The same extras as in the public list: the main fields individually, plus the
			// serialized model in a Bundle under "model".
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
		TextView online;
		TextView status;
		TextView teacher;
		TextView topic;
		TextView time;
		TextView type;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive values, e.g. 3dp at scale 1.5 gives 5px.
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

}
