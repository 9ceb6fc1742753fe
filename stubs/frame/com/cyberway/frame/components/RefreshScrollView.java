// Replaces RefreshScrollView of the missing com.cyberway.frame library: a ScrollView with a pull-down refresh header.
package com.cyberway.frame.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RefreshScrollView extends ScrollView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private static final int BAR_HEIGHT_DP = 50;

	private LinearLayout headerView = null;
	private TextView headerText = null;
	private LinearLayout childLayout = null;
	private int barHeight = 0;
	private int touchSlop = 0;

	private OnRefreshListener refreshListener = null;
	private boolean headerLoading = false;

	private float downY = 0;
	private float pullStartY = 0;
	private boolean pulling = false;

	public RefreshScrollView(Context context)
	{
		super(context);
		barHeight = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		headerView = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.DKGRAY);
		headerText.setText("下拉刷新");
		headerView.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
		setHeaderPadding(-barHeight);
		content.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		childLayout = new LinearLayout(context);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(childLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addChildView(View view)
	{
		childLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderRefreshListener(OnRefreshListener listener)
	{
		this.refreshListener = listener;
	}

	public void showHeaderLoading()
	{
		headerLoading = true;
		headerText.setText("正在加载...");
		setHeaderPadding(0);
	}

	public void showHeaderDone()
	{
		headerLoading = false;
		pulling = false;
		headerText.setText("下拉刷新");
		setHeaderPadding(-barHeight);
	}

	private void setHeaderPadding(int top)
	{
		headerView.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			downY = ev.getY();
			pulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		float y = ev.getY();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && refreshListener != null && !headerLoading && getScrollY() == 0 && y - downY > touchSlop)
			{
				pulling = true;
				pullStartY = y;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling)
			{
				int distance = Math.max(0, (int) ((y - pullStartY) / 2));
				setHeaderPadding(distance - barHeight);
				headerText.setText(distance >= barHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling)
			{
				pulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && (y - pullStartY) / 2 >= barHeight)
				{
					showHeaderLoading();
					refreshListener.onRefresh();
				}
				else
				{
					showHeaderDone();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
