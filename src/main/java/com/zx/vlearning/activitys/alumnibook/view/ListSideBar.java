/*
 * Draws a vertical column of index letters and turns touches into letter selections. It starts
 * with "A"–"Z" plus "#"; setLetterList replaces that list and clearArrayB empties it. Each touch
 * maps its Y position to a slot and reports a newly reached letter to the listener, also showing
 * it in the optional TextView. Up or cancel clears the highlight and hides that TextView.
 */
package com.zx.vlearning.activitys.alumnibook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表右侧的字母索引条
 */
public class ListSideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	/**
	 * The list actually drawn and hit-tested; LETTERS only seeds it and fixes the slot height.
	 */
	private List<String> b = new ArrayList<String>();
	/**
	 * Index of the highlighted letter in b, or -1 when nothing is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView textDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public ListSideBar(Context context) {
		super(context);
		init();
	}

	public ListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		for (String letter : LETTERS) {
			b.add(letter);
		}
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	// 清空默认的字母
	public void clearArrayB() {
		b.clear();
		invalidate();
	}

	public void setLetterList(List<String> letterList) {
		b.clear();
		b.addAll(letterList);
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.isEmpty()) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Slot height is always height / 27, even when b holds fewer letters, so a short list sits
		// at the top with space below. Example: a 540 px view gives 20 px slots and 14 px text.
		int singleHeight = height / LETTERS.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < b.size(); i++) {
			paint.setColor(i == choose ? Color.parseColor("#2E8BD8") : Color.parseColor("#666666"));
			// Each letter's baseline is at the bottom of its slot, horizontally centred because
			// the paint uses Align.CENTER.
			canvas.drawText(b.get(i), width / 2, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (b.isEmpty()) {
			// With nothing to show, the touch is not consumed and passes on to other views.
			return false;
		}
		int singleHeight = getHeight() / LETTERS.length;
		// Example: 20 px slots and y = 65 give index 3, "D" in the default list. A view shorter
		// than 27 px gives 0 px slots and index -1, which is ignored. A y slightly above the top
		// truncates to 0 and selects the first letter.
		int index = singleHeight > 0 ? (int) (event.getY() / singleHeight) : -1;
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// The listener fires only when the slot changes, so dragging within one letter does not
		// repeat it; indices past the end of b are ignored.
		if (index != choose && index >= 0 && index < b.size()) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b.get(index));
			}
			if (textDialog != null) {
				textDialog.setText(b.get(index));
				textDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Every event is consumed while b is non-empty, including DOWN, so the following MOVE
		// events keep arriving here.
		return true;
	}
}
