/*
 * Shows a full-screen popup for picking a date and a time: three edit fields for year, month and
 * day, preset from a Calendar taken at construction, and two wheels for hours 0–23 and minutes
 * 0–59. The constructor inflates the layout and wires the buttons, then attaches focus listeners
 * that clamp each date field to a valid range when it loses focus. show and dismiss open and close
 * the popup and update the isShow flag. Pressing OK passes the date text and a zero-padded time
 * string to the Lisenter, and any button click closes the popup.
 */
package com.zx.vlearning.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.wheel.NumericWheelAdapter;
import com.zx.vlearning.components.wheel.WheelView;

import java.util.Calendar;

public class TimeView implements View.OnClickListener {
    private Activity mActivity = null;
    private PopupWindow popupWindow = null;
    private LinearLayout llMain = null;
    private boolean isShow = false;
    private Lisenter lisenter = null;
    private LayoutInflater layoutInflater = null;
    private EditText etYear = null;
    private EditText etMonth = null;
    private EditText etDay = null;
    private WheelView wvHour = null;
    private WheelView wvMin = null;
    private Button btnCancel = null;
    private Button btnOk = null;
    /**
     * Captured once, so "today" for the defaults and the clamping ranges is the moment this
     * TimeView was built.
     */
    private Calendar calendar = null;

    public TimeView(Activity activity) {
        mActivity = activity;
        layoutInflater = LayoutInflater.from(mActivity);
        calendar = Calendar.getInstance();
        initializa();
        initEvents();
    }

    private void initializa() {
        DisplayMetrics display = DeviceUtil.getScreenPixels(mActivity);
        llMain = (LinearLayout) layoutInflater.inflate(R.layout.view_time,
                null);
        etYear = (EditText) llMain.findViewById(R.id.et_year);
        etMonth = (EditText) llMain.findViewById(R.id.et_month);
        etDay = (EditText) llMain.findViewById(R.id.et_date);
        wvHour = (WheelView) llMain.findViewById(R.id.wv_hour);
        wvMin = (WheelView) llMain.findViewById(R.id.wv_min);
        btnCancel = (Button) llMain.findViewById(R.id.btn_cancel);
        btnOk = (Button) llMain.findViewById(R.id.btn_ok);

        etYear.setText(getString(calendar.get(Calendar.YEAR)));
        // Calendar months count from 0, hence the +1; the values are zero-padded, for example 3
        // becomes "03".
        etMonth.setText(getString(calendar.get(Calendar.MONTH) + 1));
        etDay.setText(getString(calendar.get(Calendar.DAY_OF_MONTH)));

        wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        wvMin.setAdapter(new NumericWheelAdapter(0, 59));
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // The popup is then resized to the screen width and height returned by DeviceUtil.
        popupWindow = new PopupWindow(llMain,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(display.widthPixels);
        popupWindow.setHeight(display.heightPixels);
    }

    private void initEvents() {
        etYear.setOnFocusChangeListener(new EditLisenter());
        etMonth.setOnFocusChangeListener(new EditLisenter());
        etDay.setOnFocusChangeListener(new EditLisenter());
    }

    /**
     * Parses the wheel's current text and pads single digits, so "5" becomes "05"; the text must
     * be numeric.
     */
    private String getString(String numStr) {
        StringBuffer sb = new StringBuffer();
        int num = Integer.parseInt(numStr);
        if (num < 10) {
            sb.append("0");
        }
        sb.append(num);
        return sb.toString();
    }

    private String getString(int num) {
        StringBuffer sb = new StringBuffer();
        if (num < 10) {
            sb.append("0");
        }
        sb.append(num);
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // The date is joined from the field texts as they stand, for example "2030-07-09" once
            // the focus listener has padded the month and day.
            StringBuffer dateSB = new StringBuffer();
            dateSB.append(etYear.getText().toString());
            dateSB.append("-");
            dateSB.append(etMonth.getText().toString());
            dateSB.append("-");
            dateSB.append(etDay.getText().toString());

            StringBuffer timeSB = new StringBuffer();
            timeSB.append(getString(wvHour.getCurrText()));
            timeSB.append(":");
            timeSB.append(getString(wvMin.getCurrText()));
            if (lisenter != null)
                lisenter.onFinish(dateSB.toString(), timeSB.toString());
        }
        // Runs for both buttons, after the listener has been told on OK.
        dismiss();
    }

    public void show() {
        isShow = true;
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        isShow = false;
        popupWindow.dismiss();
    }

    public boolean isShow() {
        return isShow;
    }

    public void setLisenter(Lisenter lisenter) {
        this.lisenter = lisenter;
    }

    public interface Lisenter {
        public void onFinish(String date, String time);
    }

    // 失去焦点时将输入的年月日限制在有效范围内
    private class EditLisenter implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = (EditText)v;
            if (hasFocus) {
                // On gaining focus the cursor moves to the end of the existing text.
                et.setSelection(et.getText().toString().length());
            } else {
                int currYear = calendar.get(Calendar.YEAR);
                int currMonth = calendar.get(Calendar.MONTH) + 1;
                int currDay = calendar.get(Calendar.DAY_OF_MONTH);
                int max = 0;
                int min = 0;
                // The year may range from the current year up to 30 years later.
                if (et == etYear) {
                    min = currYear;
                    max = min + 30;
                } else if (et == etMonth) {
                    // A month earlier than the current one is allowed only when a later year is
                    // chosen.
                    if (StringUtil.toInt(etYear.getText().toString()) == currYear) {
                        min = currMonth;
                    } else {
                        min = 1;
                    }
                    max = 12;
                } else if (et == etDay) {
                    int year = StringUtil.toInt(etYear.getText().toString());
                    int month = StringUtil.toInt(etMonth.getText().toString());
                    if (year == currYear && month == currMonth) {
                        min = currDay;
                    } else {
                        min = 1;
                    }
                    // February gets 29 days whenever the year divides by 4, otherwise 28.
                    if (month == 2) {
                        if (year % 4 == 0) {
                            max = 29;
                        } else {
                            max = 28;
                        }
                    } else if (month == 1 || month == 3 || month == 5
                            || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        max = 31;
                    } else if (month == 4 || month == 6 || month == 9
                            || month == 11) {
                        max = 30;
                    }
                }
                // As above, StringUtil.toInt is used so an empty or non-numeric field does not throw.
                int curr = StringUtil.toInt(et.getText().toString());
                // Example: month 4 gives max 30, so a typed day of 31 becomes "30". A typed month
                // of 7 in a later year lies between 1 and 12 and is padded to "07".
                if (curr > max) {
                    et.setText(String.valueOf(max));
                } else if (curr < min) {
                    et.setText(getString(min));
                } else {
                    et.setText(getString(curr));
                }
                // The allowed days depend on the year and month, so the day is checked again.
                if (et != etDay) {
                    // Changing the year or month can make the day invalid, so only the day is
                    // re-clamped here. Checking et != etDay stops the recursion after one step.
                    onFocusChange(etDay, false);
                }
            }
        }

    }
}
