/*
 * Lets a long press lift a grid item: the item is hidden, a translucent bitmap copy follows the
 * finger in dispatchDraw, and releasing over another enabled item reports both positions through
 * the listener. Coordinates flow from dispatchTouchEvent (press point) through startDrag (grab
 * offset) to onTouchEvent (current point) and then stopDrag, which resets all drag state.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可长按拖动排序的GridView：长按一项后拖到另一项上松开，通过OnChanageListener通知from和to，
 * 由调用者交换数据。拖动期间isCanScroll()为false，外层的DragScrollView不再拦截触摸。
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChanageListener;
	private boolean canScroll = true;
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private Bitmap dragBitmap;
	/**
	 * downX and downY are refreshed on every ACTION_DOWN; startDrag reads them later, when the
	 * long press fires.
	 */
	private int downX, downY, moveX, moveY;
	private int offsetX, offsetY;
	private Paint paint = new Paint();

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Alpha 180 of 255, so the dragged snapshot draws about 70% opaque.
		paint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	/**
	 * 拖动中返回false
	 */
	public boolean isCanScroll() {
		return canScroll;
	}

	private void startDrag(View view, int position) {
		canScroll = false;
		dragPosition = position;
		dragView = view;
		// Offset of the press inside the item: pressing at x=130 on an item whose left is 100
		// gives 30, and dispatchDraw then draws at moveX - 30, so the same point stays under the
		// finger.
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		moveX = downX;
		moveY = downY;
		// createBitmap rejects a zero width or height, so each side is forced to at least 1 pixel.
		dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		view.setVisibility(View.INVISIBLE);
		if (getParent() != null) {
			// Keeps the parent from taking over the gesture while the item moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a drag the grid behaves normally; during a drag every event is consumed here.
		if (canScroll) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			stopDrag(pointToPosition(moveX, moveY));
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(INVALID_POSITION);
			break;
		}
		return true;
	}

	private void stopDrag(int to) {
		int from = dragPosition;
		dragView.setVisibility(View.VISIBLE);
		dragView = null;
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		canScroll = true;
		invalidate();
		// State is cleared before the callback, so the listener sees a finished drag; a drop on no
		// item, on the start item or on a position the adapter reports as disabled calls nothing.
		if (to != INVALID_POSITION && to != from && getAdapter().isEnabled(to) && onChanageListener != null) {
			onChanageListener.onChange(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, paint);
		}
	}

}
