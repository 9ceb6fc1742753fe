/*
 * Adapts one page of a circle grid. The constructor copies only the slice of the list belonging to
 * the given page and sizes each cell to a quarter of the usable screen width. getView fills each
 * cell with an icon, name, member count and recommend badge. It hides placeholder entries whose id
 * is the text "null" and gives real cells a click listener. Clicking a cell stores that circle on
 * the shared application object, then starts MainActivityGroup.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class GirdAdapter extends BaseAdapter {
	private List<CircleListModel> mList;
	private BitmapManage bitmapManage = null;
	private LayoutInflater inflater;
	private int pageCount;

	private CustomApplication application = null;
	private Activity activity;
	/**
	 * The side of each square cell in pixels, computed once per adapter.
	 */
	private int wdith = 0;

	public GirdAdapter(Activity context, List<CircleListModel> list, int page,
			int pageCount) {
		this.activity = context;
		this.pageCount = pageCount;
		mList = new ArrayList<CircleListModel>();
		inflater = LayoutInflater.from(context);
		bitmapManage = BitmapManage.getInstance(context);
		application = (CustomApplication) activity.getApplication();
		// For example, a 720-pixel-wide screen where 20 dp is 40 px gives (720 - 40 - 30) / 4 =
		// 162.
		wdith = (DeviceUtil.getScreenPixels(activity).widthPixels - DeviceUtil
				.dip2px(activity, 20.0F) - 30) / 4;
		// 只取当前页的圈子
		int i = page * pageCount;
		int iEnd = i + pageCount;
		for (; i < list.size() && i < iEnd; i++) {
			mList.add(list.get(i));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		HolderView holderView;
		if (view == null || view.getTag() == null) {
			holderView = new HolderView();
			view = inflater.inflate(R.layout.item_circle_home_icon, arg2,
					false);
			holderView.rlLayout = (RelativeLayout) view
					.findViewById(R.id.rl_item_circle);
			holderView.tvCount = (TextView) view
					.findViewById(R.id.tv_item_circle_home_count);
			holderView.imgRecom = (ImageView) view
					.findViewById(R.id.iv_item_circle_home_recom);
			holderView.imgIcon = (ImageView) view
					.findViewById(R.id.iv_item_circle_home_icon);
			holderView.tvName = (TextView) view
					.findViewById(R.id.tv_item_circle_home_name);
			holderView.layout = (RelativeLayout) view.findViewById(R.id.rl_circle);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}

		CircleListModel sm = mList.get(arg0);
		// 圈子为空时隐藏
		if(sm.getId().equals("null")){
			view.setVisibility(View.GONE);
			// Recycled views keep their old listener, so it is cleared when the cell is hidden.
			view.setOnClickListener(null);
		}else{
			// Made visible again because a recycled view may have been hidden for a placeholder.
			view.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams para = holderView.rlLayout.getLayoutParams();
			para.width = wdith;
			para.height = wdith;
			holderView.rlLayout.setLayoutParams(para);
			holderView.tvCount.setText(sm.getMemberCount() + "人");
			// Names longer than five characters break after the fifth; for example, "ABCDEFG"
			// shows as "ABCDE" over "FG".
			if (sm.getName().length() > 5) {
				holderView.tvName.setText(sm.getName().substring(0, 5) + "\n"
						+ sm.getName().substring(5, sm.getName().length()));
			} else {
				holderView.tvName.setText(sm.getName());
			}

			ViewGroup.LayoutParams paras = holderView.imgIcon.getLayoutParams();
			// The icon is 28 px smaller than the cell on each side, for example 134 for a 162
			// cell.
			paras.width = para.width - 28;
			paras.height = para.width - 28;
			holderView.imgIcon.setLayoutParams(paras);
			bitmapManage.get("http://www.studycircle.example" + sm.getIcon(), holderView.imgIcon);
			boolean isRecom = StringUtil.toBoolean(sm.getRecommend());

			if (isRecom) {
				holderView.imgRecom.setVisibility(View.VISIBLE);
			} else {
				holderView.imgRecom.setVisibility(View.GONE);
			}
			view.setOnClickListener(new IListener(this.activity, sm));
			
		}
		return view;
	}

	class HolderView {
		ImageView imgIcon, imgRecom;// 图标,推荐标记
		TextView tvName, tvCount;// 名称,人数
		RelativeLayout layout, rlLayout;
	}
	class IListener implements android.view.View.OnClickListener {
		private CircleListModel circleListModel;
		private Context context;

		public IListener(Context context, CircleListModel circleListModel) {
			this.context = context;
			this.circleListModel = circleListModel;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MainActivityGroup.class);
			// Set before starting the activity, so the chosen circle is already on the application
			// object when MainActivityGroup is launched.
			application.setCircleListModel(circleListModel);
			context.startActivity(intent);
		}
	}
}
