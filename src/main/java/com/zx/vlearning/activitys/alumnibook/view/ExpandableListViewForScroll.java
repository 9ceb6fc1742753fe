/*
 * Lets an ExpandableListView sit inside a ScrollView by measuring it at its full content height
 * instead of a single screen.
 */
package com.zx.vlearning.activitys.alumnibook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在ScrollView中的ExpandableListView，高度按全部内容计算
 */
public class ExpandableListViewForScroll extends ExpandableListView {

	public ExpandableListViewForScroll(Context context) {
		super(context);
	}

	public ExpandableListViewForScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
		// bits carry the mode. With AT_MOST the list measures all rows and takes their total
		// height, and the outer ScrollView does the scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
