// Replaces the missing com.cyberway.frame library: a list adapter over a java.util.List whose rows come from bindView.
package com.cyberway.frame.adapters;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonListAdapter extends BaseAdapter {

	public List list = new ArrayList();

	public CommonListAdapter() {
	}

	/** Replaces the rows with the given ones. */
	public void changeDatas(List datas) {
		list = new ArrayList();
		if (datas != null) {
			list.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/** Appends the given rows. */
	public void addDatas(List datas) {
		if (datas != null) {
			list.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/** Inserts the given rows at index. */
	public void addDatas(List datas, int index) {
		if (datas != null) {
			list.addAll(index, datas);
		}
		notifyDataSetChanged();
	}

	public List getDatas() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
