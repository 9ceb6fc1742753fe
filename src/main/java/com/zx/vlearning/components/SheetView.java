/*
 * Shows a full-screen action sheet: one button per string, stacked at the bottom over a
 * translucent backdrop, followed by a cancel button. show() builds the layout and popup again on
 * every call. Any button press reports its number to Lisenter and then dismisses. Item buttons
 * report 1 to n in list order and cancel reports 0. The context must be an Activity, since show()
 * casts it to one.
 */
package com.zx.vlearning.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

import java.util.ArrayList;
import java.util.List;

public class SheetView implements View.OnClickListener {
	private Context context = null;
	private PopupWindow popupWindow = null;
	private List<String> datas = null;
	private boolean isShow = false;
	private Lisenter lisenter = null;

	public SheetView(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	public SheetView(Context context, String[] datas) {
		this.context = context;
		
		// Copies the array into a new list, while the other constructor keeps the caller's list
		// reference.
		this.datas = new ArrayList<String>();
		for (String str : datas) {
			this.datas.add(str);
		}
	}

	public void show() {
		DisplayMetrics display = DeviceUtil
				.getScreenPixels((Activity) context);

		LinearLayout llMain = new LinearLayout(context);
		llMain.setBackgroundColor(Color.parseColor("#55000000"));
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.BOTTOM);

		int textColor = context.getResources().getColor(R.color.black);
		int textSize = 16;

		LinearLayout.LayoutParams layoutParams = null;

		// With null data, only the cancel button is shown.
		if (datas != null) {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			
			// A single item uses the same standalone background as cancel; longer lists use top,
			// center and bottom pieces so the buttons look like one group.
			if (datas.size() == 1) {
				Button btn = new Button(context);
				
				btn.setTag("1");
				btn.setBackgroundResource(R.drawable.btn_list_cancel_selector);
				btn.setTextColor(textColor);
				btn.setTextSize(textSize);
				btn.setText(datas.get(0));
				btn.setOnClickListener(this);

				llMain.addView(btn, layoutParams);
			} else {
				for (int x = 0; x < datas.size(); x++) {
					Button btn = new Button(context);
					// Tags are 1-based strings so that 0 can stand for cancel.
					btn.setTag((x+1)+"");
					
					btn.setTextColor(textColor);
					btn.setTextSize(textSize);
					btn.setText(datas.get(x));
					btn.setOnClickListener(this);

					llMain.addView(btn, layoutParams);
					// Example with 3 items: the first gets the top background, the last gets the
					// bottom one and the middle gets the center one; with 2 items there is no
					// center piece.
					if (x == 0) {
						btn.setBackgroundResource(R.drawable.btn_list_top_selector);
					} else if (x == datas.size() - 1) {
						btn.setBackgroundResource(R.drawable.btn_list_bottom_selector);
					} else {
						btn.setBackgroundResource(R.drawable.btn_list_center_selector);
					}
				}
			}

		}
		
		// 取消按钮
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The extra top and bottom margin sets cancel apart from the item group.
		layoutParams.setMargins(10, 5, 10, 5);
		Button btn = new Button(context);
		
		btn.setTag("0");
		btn.setBackgroundResource(R.drawable.btn_list_cancel_selector);
		btn.setTextColor(textColor);
		btn.setTextSize(textSize);
		btn.setText("取消");
		btn.setOnClickListener(this);

		llMain.addView(btn, layoutParams);

		
		popupWindow = new PopupWindow(llMain,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);			
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(display.widthPixels);
		// Sized to the full screen so the translucent backdrop covers it and the bottom gravity
		// keeps the buttons at the foot.
		popupWindow.setHeight(display.heightPixels);
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP, 0, 0);
		isShow = true;
	}

	public void dismiss() {
		isShow = false;
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View view) {
		// Parses the button's tag back into its number: 0 for cancel and 1 to n for items.
		int click = StringUtil.toInt((String)view.getTag());
		if (lisenter != null) {
			lisenter.onSelect(click);
		}
		
		// Any press closes the sheet, whether or not a listener is set.
		dismiss();
	}

	public boolean isShow() {
		return isShow;
	}

	public void setLisenter(Lisenter lisenter) {
		this.lisenter = lisenter;
	}

	public interface Lisenter {
		public void onSelect(int index);
	}
}
