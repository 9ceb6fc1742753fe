/*
 * Builds a horizontal row of equally weighted tabs from two parallel arrays of image resources,
 * one for the normal look and one for the selected look, and tracks which tab is selected. addItem
 * creates one item layout per position, holding a centred content layout with the image and a
 * hidden red-dot badge, and puts a separator image between neighbouring items, so item i sits at
 * child index 2*i of this bar. A click on an item or its content reaches onClick, which reads the
 * position from the string tag and calls selectIndex. selectIndex swaps images and backgrounds,
 * records the index and reports it to the registered OnClickTabBarListener.
 */
package com.zx.vlearning.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

import java.util.ArrayList;

public class TabBar extends LinearLayout implements View.OnClickListener {
    private Context context = null;
    private int selectIndex = -1;// 当前选中的索引
    private OnClickTabBarListener linstener = null;
    /**
     * Shared by every item layout; MATCH_PARENT width with weight 1 gives each item an equal share
     * of the bar's width.
     */
    private LinearLayout.LayoutParams childParams = null;
    private int[] mSelectResids = null;
    private int[] mNormalResids = null;
    private int mSelectTextColor = 0;
    private int mNormalTextColor = 0;
    /**
     * Read only while addItem builds the separators, so setLineResid must be called before addItem
     * to have any effect.
     */
    private int mLineResid = 0;
    /**
     * Read each time an item is selected, so it can be set at any point before selectIndex.
     */
    private int mItemSelectBackgroundResid = 0;
    /**
     * One red-dot image per item, added in item order, so a position in this list matches the tab
     * index used by setAlertViewVisibility.
     */
    private ArrayList<ImageView> alertImgList = null;

    public TabBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        childParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.weight = 1f;
        alertImgList = new ArrayList<ImageView>();
    }

    /**
     * 
     * @param normalResids
     *            普通状态图片集合
     * @param selectResids
     *            选中状态图片集合
     */
    public void addItem(int[] normalResids, int[] selectResids) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mNormalResids = normalResids;
        mSelectResids = selectResids;
        int length = 0;
        if (mNormalResids.length > normalResids.length) {
            length = mNormalResids.length;
        } else
            length = normalResids.length;
        for (int i = 0; i < length; i++) {
            // 总控件
            LinearLayout itemLayout = new LinearLayout(context);
            // The position is stored as a string tag on both the item and its content layout, so a
            // click on either one maps to the same tab in onClick.
            itemLayout.setTag("" + i);
            itemLayout.setLayoutParams(childParams);
            itemLayout.setGravity(Gravity.CENTER);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setOnClickListener(this);
            addView(itemLayout);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setTag("" + i);
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setOnClickListener(this);
            itemLayout
                    .addView(contentLayout, new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            // 设置item图片
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);// 根据bounds设置比例缩放
            if (mNormalResids.length > i) {
                imageView.setImageResource(mNormalResids[i]);
            } else {
                contentLayout.setGravity(Gravity.BOTTOM);
            }
            contentLayout.addView(imageView);
            // 设置红点控件
            LayoutParams alertParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Margins are in pixels and nudge the dot slightly down and to the right of the tab
            // image.
            alertParams.topMargin = 3;
            alertParams.leftMargin = 1;

            ImageView imgView = new ImageView(context);
            imgView.setImageResource(R.drawable.person_newicon_cire_small);
            imgView.setScaleType(ImageView.ScaleType.FIT_START);
            imgView.setVisibility(View.GONE);// 默认不显示
            itemLayout.addView(imgView, alertParams);
            alertImgList.add(imgView);
            // 项之间的分隔线
            if (i < mNormalResids.length - 1) {
                ImageView imgLine = new ImageView(context);
                imgLine.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                // With no line resource the separator is still added, just without a background.
                if (mLineResid != 0) {
                    imgLine.setBackgroundResource(mLineResid);
                }
                addView(imgLine);
            }

        }
    }

    public void setLineResid(int lineResid) {
        mLineResid = lineResid;
    }

    public void setItemSelectBackgroundResid(int itemSelectBackgroundResid) {
        mItemSelectBackgroundResid = itemSelectBackgroundResid;
    }

    public void setNormalTextColor(int normalTextColor) {
        mNormalTextColor = normalTextColor;
    }

    public void setSelectTextColor(int selectTextColor) {
        mSelectTextColor = selectTextColor;
    }

    /**
     * 
     * @param index
     *            获取某项的图片控件
     */
    public ImageView getImageView(int index) {
        // index*2 skips the separators; the item's first child is the content layout, and its
        // first child is the tab image. For example, index 1 reads child 2.
        LinearLayout layout = (LinearLayout) this.getChildAt(index * 2);
        LinearLayout l = (LinearLayout) layout.getChildAt(0);
        return (ImageView) l.getChildAt(0);
    }

    public TextView getTextView(int index) {
        return (TextView) ((LinearLayout) ((LinearLayout) this
                .getChildAt(index * 2)).getChildAt(0)).getChildAt(1);
    }

    /**
     * @param index
     * @param visibility
     *            设置红点显示隐藏
     */
    public void setAlertViewVisibility(int index, int visibility) {
        // index must be within the number of items already added.
        alertImgList.get(index).setVisibility(visibility);
    }

    /**
     * 选择某项
     * 
     * @param index
     */
    public void selectIndex(int index) {
        // On the first selection selectIndex is still -1, so there is no previous tab to restore.
        if (selectIndex >= 0 && selectIndex < mSelectResids.length) {// 不是第一次选中
            this.getChildAt(selectIndex * 2).setBackgroundColor(
                    Color.TRANSPARENT);

            if (mNormalResids != null && mNormalResids.length > selectIndex)
                getImageView(selectIndex).setImageResource(
                        mNormalResids[selectIndex]);

        }
        if (index >= 0 && index < mSelectResids.length) {
            if (mSelectResids != null && mSelectResids.length > index) {
                // Selecting index 2 sets mSelectResids[2] on the image in child 4 and gives that
                // item the selected background.
                getImageView(index).setImageResource(mSelectResids[index]);
                LinearLayout layout = (LinearLayout) this.getChildAt(index * 2);
                layout.setBackgroundResource(mItemSelectBackgroundResid);
            }
        }

        // The index is stored and the listener is told even when the same tab is chosen again or
        // selectIndex is called from code rather than by a click.
        selectIndex = index;
        if (linstener != null)
            linstener.onClick(
                    this.getChildAt(selectIndex * 2), selectIndex);
    }

    /**
     * 获取当前选中的项的索引
     * 
     * @return
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 设置项点击监听
     * 
     * @param linstener
     */
    public void setOnClickTabBarListener(OnClickTabBarListener linstener) {
        this.linstener = linstener;
    }

    /**
     * 点击监听接口
     * 
     * @param view
     * @param index
     *            点击项的索引
     */
    public interface OnClickTabBarListener {
        public void onClick(View view, int index);
    }

    @Override
    public void onClick(View v) {
        // Recovers the position stored as a string tag in addItem.
        int tag = StringUtil.toInt((String) v.getTag());
        selectIndex(tag);
    }

}
