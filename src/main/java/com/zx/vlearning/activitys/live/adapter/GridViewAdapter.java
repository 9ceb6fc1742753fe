package com.zx.vlearning.activitys.live.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cyberway.frame.adapters.CommonListAdapter;

import java.util.List;

/**
 * 开课图片网格的Adapter：每一项就是source中的View，最后一项是添加按钮。
 * The caller's list is kept as it is, so its own changes show after notifyDataSetChanged.
 */
public class GridViewAdapter extends CommonListAdapter {

	@SuppressWarnings("rawtypes")
	public GridViewAdapter(List<View> source) {
		this.list = (List) source;
	}

	/**
	 * 添加图片：插在末尾的添加按钮之前
	 */
	@SuppressWarnings("unchecked")
	public void addView(View v) {
		list.add(list.size() - 1, v);
		notifyDataSetChanged();
	}

	/**
	 * 添加按钮不参与拖动排序
	 */
	@Override
	public boolean isEnabled(int position) {
		return position < list.size() - 1;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		return (View) list.get(position);
	}

}
