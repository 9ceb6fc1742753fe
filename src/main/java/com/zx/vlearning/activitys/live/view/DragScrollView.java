/*
 * A ScrollView that stops handling touches while its linked DragGridView reports that it cannot
 * scroll. With no grid set, it behaves as a plain ScrollView.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 当关联的GridView不可滚动时不处理触摸事件的ScrollView
 */
public class DragScrollView extends ScrollView {

	private DragGridView gridView;

	public DragScrollView(Context context) {
		super(context);
	}

	public DragScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridView getGridView() {
		return gridView;
	}

	public void setGridView(DragGridView gridView) {
		this.gridView = gridView;
	}

	/**
	 * 中断滚动事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed, so this view does not scroll while the grid
		// is in that state.
		if (gridView != null && !gridView.isCanScroll()) { // 是否不可以滚动
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * 拦截用户的滚动事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets touches pass on to child views such as the grid instead of the
		// scroll view taking them.
		if (gridView != null && !gridView.isCanScroll()) { // 是否不可以滚动
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

}
