/*
 * Shows course comments, one CommentModel per comment_item row. A recycled row keeps its
 * ViewHolder as its tag, so the three views are looked up only once per inflated row. initData
 * loads the commenter's photo through the shared BitmapManage instance, sets the user name, and
 * runs the content through FaceView.formatImage with the owning Activity before displaying it.
 */
package com.zx.vlearning.activitys.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.utils.BitmapManage;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.model.CommentModel;
import com.zx.vlearning.components.FaceView;

/**
 * 课程评论Adapter
 * 
 */
public class CommentAdapter extends CommonListAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private BitmapManage manage;

	public CommentAdapter(Activity contenxtActivity) {
		this.context = contenxtActivity;
		// BitmapManage is obtained once per adapter and reused for every row's avatar.
		manage = BitmapManage.getInstance(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		}
		// The model is read after the holder is set up; every list item must be a CommentModel.
		CommentModel model = (CommentModel) list.get(position);
		initData(holder, model);
		return convertView;
	}

	private void initData(ViewHolder holder, CommentModel model) {
		// The photo path is appended to a fixed site address without checking it, so an empty path
		// requests the bare address.
		manage.get("http://www.school-site.example" + model.getUserPhoto(), holder.header);
		holder.name.setText(model.getUserName());
		// The content is converted by FaceView.formatImage and not set as plain text; this
		// conversion needs the Activity context.
		holder.content.setText(FaceView.formatImage(model.getContent(), context));
	}

	private ViewHolder initViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.header = (CircleImageView) v.findViewById(R.id.my_live_comment_item_civ_header);
		holder.content = (TextView) v.findViewById(R.id.my_live_comment_itme_tv_content);
		holder.name = (TextView) v.findViewById(R.id.my_live_comment_item_name);
		return holder;
	}

	class ViewHolder {
		CircleImageView header;
		TextView name;
		TextView content;
	}

}
