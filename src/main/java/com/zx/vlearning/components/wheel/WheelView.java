/*
 * Draws a WheelAdapter's items as text around a highlighted middle band, and turns drag, fling and
 * tap gestures into changes of currentItem. Drags feed a pixel offset through doScroll, which
 * turns each whole item height of offset into one step and stops at both ends. A fling is run by a
 * Scroller that a posted Runnable polls each frame. justify snaps the leftover offset to the
 * nearest item when a drag ends or a fling stops. Touches are ignored until setAdapter is called.
 */
package com.zx.vlearning.components.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel picker: shows the current item in the middle with its neighbours above and
 * below; scrolling, flinging or tapping above/below the middle changes the current item.
 */
public class WheelView extends View {
	/** 可见的条目数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	/**
	 * Index drawn in the middle band, kept in range by setCurrentItem.
	 */
	private int currentItem = 0;
	private int itemHeight = 0;
	/**
	 * Pixel shift of all labels from their rest positions, positive when dragged down. doScroll
	 * keeps it under one item height.
	 */
	private int scrollingOffset = 0;
	/**
	 * The last Scroller y seen by the fling runnable, so each frame scrolls only by the change
	 * since the previous frame.
	 */
	private int lastScrollY = 0;

	private Paint itemPaint = null;
	private Paint currentPaint = null;
	private Paint centerPaint = null;
	private GestureDetector gestureDetector = null;
	private Scroller scroller = null;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(18 * density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setTextSize(22 * density);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerPaint = new Paint();
		centerPaint.setColor(0x3333b5e5);
		// A fixed row height that measuring, drawing, scrolling and tap handling all use.
		itemHeight = (int) (36 * density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long-press off, holding still before dragging does not stop the scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		setBackgroundColor(Color.WHITE);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item with no offset, because the old index may not exist in the new
		// adapter.
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so -3 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	/**
	 * 当前条目的文字
	 */
	public String getCurrText() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits the longest item plus two extra digits in the current-item font, with a
		// minimum of two digits. Height fits five rows plus padding.
		int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		int width = (int) (currentPaint.measureText("0") * (length + 2))
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(),
				centerY + itemHeight / 2, centerPaint);
		if (adapter == null) {
			return;
		}
		// Draws one extra row past each visible edge (i from -3 to 3), so rows sliding in during a
		// scroll are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		float x = getWidth() / 2f;
		for (int i = -half; i <= half; i++) {
			// A null text, which NumericWheelAdapter returns for out-of-range indexes, leaves that
			// row empty.
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? currentPaint : itemPaint;
			// Rows sit one itemHeight apart from the centre and all shift by scrollingOffset.
			float y = centerY + i * itemHeight + scrollingOffset
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// The detector does not consume the up event that ends a plain drag, so that case is
		// snapped here. A fling or tap consumes the event instead.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 按像素滚动，整条目的位移换成当前条目的变化
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Division truncates toward zero. Offset 80 with itemHeight 36 gives count 2, leaves 8,
		// and moves the current index back by two.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		// At either end, only the steps that fit are taken, and only their pixels are removed from
		// the offset.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos > last) {
			count = currentItem - last;
			pos = last;
		}
		scrollingOffset -= count * itemHeight;
		setCurrentItem(pos);
		// 到达两端时不再继续偏移
		if ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 滚动停止后对齐到最近的条目
	 */
	private void justify() {
		// More than half a row of leftover offset counts as one more step. With itemHeight 36, an
		// offset of -20 moves to the next item, while 15 stays put.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			setCurrentItem(currentItem + (scrollingOffset > 0 ? -1 : 1));
		}
		scrollingOffset = 0;
		invalidate();
	}

	/**
	 * Polls the Scroller each frame and feeds the change in y to doScroll. It reposts itself until
	 * the fling ends, then snaps.
	 */
	private Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// The fling runs with negated velocity, so a downward fling makes y fall and
				// lastScrollY - y positive, the same sign as a downward drag.
				doScroll(lastScrollY - y);
				lastScrollY = y;
				post(this);
			} else {
				justify();
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling stops it and removes its pending runnable, so the finger
			// takes over from the current offset.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceY is the previous y minus the current y, so negating it makes a downward
			// drag positive.
			doScroll((int) -distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The bounds of about half the int range each way leave the fling effectively
			// unbounded, and doScroll does the clamping.
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0,
					-Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			post(flingRunnable);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int centerY = getHeight() / 2;
			// A tap above the band goes back one item and a tap below goes forward one. A tap
			// inside the band does nothing.
			if (e.getY() < centerY - itemHeight / 2) {
				setCurrentItem(currentItem - 1);
			} else if (e.getY() > centerY + itemHeight / 2) {
				setCurrentItem(currentItem + 1);
			}
			return true;
		}
	};
}
