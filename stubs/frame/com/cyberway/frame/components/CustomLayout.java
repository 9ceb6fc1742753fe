// Replaces CustomLayout of the missing com.cyberway.frame library: a LinearLayout that keeps horizontal swipes for its ViewPager.
package com.cyberway.frame.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CustomLayout extends LinearLayout
{
	private ViewPager child_viewpager = null;
	private float downX = 0;
	private float downY = 0;
	private int touchSlop = 0;

	public CustomLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setChild_viewpager(ViewPager child_viewpager)
	{
		this.child_viewpager = child_viewpager;
	}

	/** While a swipe inside this layout is sideways, the scrolling parent (the list) may not take it away from the ViewPager. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (child_viewpager != null && getParent() != null)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dy > touchSlop && dy > dx)
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
