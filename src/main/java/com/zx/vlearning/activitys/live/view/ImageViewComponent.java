/*
 * A horizontal LinearLayout row of square items that starts with the given add button and holds at
 * most maxSize children. Each view goes through addBaseView. That method sizes the view so that
 * maxSize items plus margins fill the screen width, inserts it at position length, and removes the
 * add button once length reaches maxSize. The first constructor keeps the default limit of four.
 * The size constructor takes the limit from the caller and gives the row a 10 px top margin.
 */
package com.zx.vlearning.activitys.live.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyberway.frame.utils.DeviceUtil;

public class ImageViewComponent extends LinearLayout {
    // 默认的显示数量
    private int maxSize = 4;
    /**
     * Counts the views added through addBaseView, including the add button; removing the add
     * button does not lower the count.
     */
    private int length = 0;
    private Activity context;
    private LinearLayout.LayoutParams layoutParams;
    private View addButton;
    
    /**
     * @param context
     * @param addButton
     *            如果是单独使用的ImageViewComnent调用此构造函数
     */
    public ImageViewComponent(Activity context, View addButton) {
        super(context);
        android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams
                (android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget
                .LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOrientation(LinearLayout.HORIZONTAL);
        p.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(p);
        this.context = context;
        this.addButton = addButton;
        this.initLayoutParam();
        this.addBaseView(addButton);
        length = 0;
    }
    
    /**
     * @param context
     * @param addButton
     * @param size
     *            如果是多个构造成一个集合的调用此构造函数
     */
    public ImageViewComponent(Activity context, View addButton, int size) {
        super(context);
        android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams
                (android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget
                .LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOrientation(LinearLayout.HORIZONTAL);
        p.gravity = Gravity.CENTER_VERTICAL;
        p.setMargins(0, 10, 0, 0);
        this.setLayoutParams(p);
        this.context = context;
        maxSize = size;
        this.initLayoutParam();
        this.addBaseView(addButton);
        this.addButton = addButton;
        length = 0;
    }
    
    // 设置大小
    private void initLayoutParam() {
        // Fixed dip sizes are converted to pixels. At density 2.0, 10 dip becomes 20 px and 90 dip
        // becomes 180 px.
        int leftMargins = 10;
        int itemWidth = 90;
        leftMargins = dip2px(leftMargins, DeviceUtil.getScreenPixels(context).density);
        itemWidth = dip2px(itemWidth, DeviceUtil.getScreenPixels(context).density);
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);// 注意不要复用一个参数
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
        }
        layoutParams.leftMargin = leftMargins;
        layoutParams.rightMargin = leftMargins;
        layoutParams.topMargin = leftMargins;
        layoutParams.bottomMargin = leftMargins;
    }
    
    // 根据屏幕的分辨率来设定尺寸
    public static int dip2px(float dipValue, float scale) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 9 dip at density 1.5 gives 13.5 + 0.5 = 14.
        return (int) (dipValue * scale + 0.5f);
    }
    
    /**
     * 初始化需要添加的View的Layout
     * 
     * @param params
     * @return
     */
    private LinearLayout.LayoutParams initLayoutParam(LinearLayout.LayoutParams params) {
        DisplayMetrics m = DeviceUtil.getScreenPixels(context);
        int leftMargins = 10;
        leftMargins = dip2px(leftMargins, DeviceUtil.getScreenPixels(context).density);
        // Each item has a margin on both sides, and one extra margin is added. Example: maxSize 4,
        // margin 20 px and a 1080 px screen give 4*2*20+20 = 180, so itemWidth = (1080-180)/4 =
        // 225 px.
        int horizontalMargins = (maxSize * 2 * leftMargins + leftMargins);
        int itemWidth = (m.widthPixels - horizontalMargins) / maxSize;
        if (params == null) {
            params = new LinearLayout.LayoutParams(itemWidth, itemWidth);// 注意不要复用一个参数
        } else {
            params.width = itemWidth;
            params.height = itemWidth;
        }
        params.leftMargin = leftMargins;
        params.rightMargin = leftMargins;
        params.topMargin = leftMargins;
        params.bottomMargin = leftMargins;
        return params;
    }
    
    public void addBaseView(View view) {
        // The cast requires the view's current params to be LinearLayout.LayoutParams or null;
        // null gets new square params.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
        p = this.initLayoutParam(p);
        view.setLayoutParams(p);
        // Inserting at index length places each view after those already added; because the add
        // button is added first, later items follow it.
        super.addView(view, length);
        length++;
        // Example with maxSize 4: the add button plus three more views bring length to 4, and the
        // add button is removed.
        if (length == maxSize) {
            removeView(addButton);
        }
    }
    
    public int getLength() {
        return length;
    }
    
    public int getMaxSize() {
        return maxSize;
    }
}
