/*
 * Vertical strip that draws the search mark, A to Z and # in rows of equal height. While it is
 * touched, it tints its background and scrolls the attached ListView to the first row of the
 * letter under the finger. That row is found through the adapter's SectionIndexer, unwrapping a
 * header-wrapped adapter and adding its header count. Touches have no effect until setListView is
 * called.
 */
package com.zx.vlearning.components.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的字母索引条，按下字母时列表跳到该字母的第一行
 */
public class Sidebar extends View {
	/**
	 * The order matters: SideAdapter uses these indices as section numbers, with 0 as the search
	 * entry and the last as #.
	 */
	public static final String[] SECTIONS = { "搜", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private ListView listView = null;
	private Paint paint = null;
	private boolean pressed = false;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed) {
			canvas.drawColor(0x33000000);
		}
		// Each of the 28 labels gets an equal share of the height. Subtracting half of ascent plus
		// descent centres the text in its row.
		float itemHeight = getHeight() / (float) SECTIONS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < SECTIONS.length; i++) {
			float y = itemHeight * i + itemHeight / 2
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(SECTIONS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			selectSection(sectionAt(event.getY()));
			break;
		// Up, cancel and any other action clear the pressed tint.
		default:
			pressed = false;
			break;
		}
		invalidate();
		// Consuming every event keeps move events arriving after the down.
		return true;
	}

	private int sectionAt(float y) {
		// Example: a height of 560 gives 20 px rows, so y 45 maps to index 2 (B). Positions above
		// or below the strip are clamped to the first or last label.
		int index = (int) (y / (getHeight() / (float) SECTIONS.length));
		return Math.max(0, Math.min(index, SECTIONS.length - 1));
	}

	private void selectSection(int section) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		int headers = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(section);
			if (position >= 0) {
				// List positions include header views, so the adapter position is shifted by their
				// count.
				listView.setSelection(position + headers);
			}
		}
	}
}
