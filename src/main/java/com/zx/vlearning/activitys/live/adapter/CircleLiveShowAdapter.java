/*
 * Adapter for a list of CommentModel items, inflating circle_live_show_item rows. bindView reuses
 * a recycled row through the ViewHolder stored in its tag, or inflates one and looks up its
 * avatar, name and content views. It then passes the holder and the row's model to initHolderData.
 */
package com.zx.vlearning.activitys.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.components.CircleImageView;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.model.CommentModel;

public class CircleLiveShowAdapter extends CommonListAdapter {

	private LayoutInflater inflater;
	private Context context;

	public CircleLiveShowAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// The cast requires every list item to be a CommentModel.
		CommentModel model = (CommentModel) list.get(position);
		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated without a parent, so the row's own root layout parameters are not applied
			// against the ListView.
			convertView = inflater.inflate(R.layout.circle_live_show_item, null);
			holder = initHolder(convertView);
			convertView.setTag(holder);
		}

		initHolderData(holder, model);

		return convertView;
	}

	private void initHolderData(ViewHolder holder, CommentModel model) {

	}

	private ViewHolder initHolder(View c) {
		ViewHolder h = new ViewHolder();
		h.header = (CircleImageView) c.findViewById(R.id.live_circle_show_item_civ_header);
		h.content = (TextView) c.findViewById(R.id.live_circle_show_item_cotent);
		h.name = (TextView) c.findViewById(R.id.live_circle_show_item_name);
		return h;
	};

	private class ViewHolder {
		TextView content;
		CircleImageView header;
		TextView name;
	}
}
