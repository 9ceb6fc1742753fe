// Replaces RefreshListView of the missing com.cyberway.frame library: a ListView with a pull-down header and a "more" footer.
package com.cyberway.frame.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The pull-down header is always the list's first header view (position 0), collapsed to no height while idle.
 * The footer is added by setFooterClickListener or addFooter and starts hidden.
 */
public class RefreshListView extends ListView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private static final int BAR_HEIGHT_DP = 50;

	private LinearLayout headerView = null;
	private TextView headerText = null;
	private LinearLayout footerView = null;
	private TextView footerText = null;
	private int barHeight = 0;
	private int touchSlop = 0;

	private OnRefreshListener refreshListener = null;
	private View.OnClickListener footerClickListener = null;
	private boolean footerAdded = false;
	private boolean headerLoading = false;
	private boolean footerLoading = false;
	private boolean over = false;

	private float downY = 0;
	private float pullStartY = 0;
	private boolean pulling = false;

	public RefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		barHeight = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new LinearLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerText = newBarText(context, "下拉刷新");
		headerView.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
		setHeaderPadding(-barHeight);
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerText = newBarText(context, "更多");
		footerText.setVisibility(View.GONE);
		footerView.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
		footerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (footerClickListener != null && !footerLoading && !over && footerText.getVisibility() == View.VISIBLE)
				{
					showFooterLoading();
					footerClickListener.onClick(v);
				}
			}
		});
	}

	private TextView newBarText(Context context, String text)
	{
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.DKGRAY);
		textView.setText(text);
		return textView;
	}

	private void setHeaderPadding(int top)
	{
		headerView.setPadding(0, top, 0, 0);
	}

	public void setHeaderRefreshListener(OnRefreshListener listener)
	{
		this.refreshListener = listener;
	}

	public void setFooterClickListener(View.OnClickListener listener)
	{
		this.footerClickListener = listener;
		addFooter();
	}

	public void addFooter()
	{
		if (!footerAdded)
		{
			addFooterView(footerView, null, false);
			footerAdded = true;
		}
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

	public void showFooterLoading()
	{
		footerLoading = true;
		footerText.setText("正在加载...");
		footerText.setVisibility(View.VISIBLE);
	}

	public void showFooterMore()
	{
		footerLoading = false;
		footerText.setText("更多");
		footerText.setVisibility(View.VISIBLE);
	}

	public void hiddenFooter()
	{
		footerLoading = false;
		footerText.setVisibility(View.GONE);
	}

	/** true: every page is loaded, so the footer is hidden and no longer asks for more. */
	public void setOver(boolean over)
	{
		this.over = over;
		if (over)
		{
			hiddenFooter();
		}
	}

	public void setMarginTop(int top)
	{
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	private boolean isAtTop()
	{
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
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
			if (!pulling && refreshListener != null && !headerLoading && isAtTop() && y - downY > touchSlop)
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
