/*
 * ArrayAdapter of SideModel that maps list positions to Sidebar letters, and letters to list
 * positions, by the first characters of each header.
 */
package com.zx.vlearning.components.sidebar;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * 带字母索引的列表适配器，供Sidebar定位各字母的第一行
 */
public class SideAdapter extends ArrayAdapter<SideModel> implements SectionIndexer {

	@SuppressWarnings("unchecked")
	public SideAdapter(Context context, int resource, List<?> objects) {
		// Elements are cast only when they are read, so a non-SideModel item fails later, in
		// getSectionForPosition.
		super(context, resource, (List<SideModel>) objects);
	}

	@Override
	public Object[] getSections() {
		return Sidebar.SECTIONS;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 0 is the search entry, which always jumps to the top.
		if (section <= 0) {
			return 0;
		}
		// A linear scan for the first row in the section. It returns -1 when no row has that
		// letter, for example when no name starts with Q.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String header = getItem(position).getHeader();
		if (header == null || header.length() == 0) {
			return 0;
		}
		for (int i = 0; i < Sidebar.SECTIONS.length; i++) {
			if (header.startsWith(Sidebar.SECTIONS[i])) {
				return i;
			}
		}
		// Headers that match no letter fall into the last section, #.
		return Sidebar.SECTIONS.length - 1;
	}
}
