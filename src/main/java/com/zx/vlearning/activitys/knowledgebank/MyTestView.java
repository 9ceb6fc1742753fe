/*
 * Shows a full-screen popup for choosing a test, listing the signed-in user's tests from the
 * server ten at a time in a refreshable list. show resets to page 1, starts the request and
 * displays the popup. Pulling down reloads page 1 and tapping the footer requests the next page;
 * pageIndex is shared between these paths and the response handlers. Tapping a title passes that
 * test to the registered Lisenter and closes the popup.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

public class MyTestView implements View.OnClickListener {
    private Activity mActivity = null;
    private PopupWindow popupWindow = null;
    private LinearLayout llMain = null;
    /**
     * Set by show and cleared by dismiss; isShow() reports it.
     */
    private boolean isShow = false;
    private Lisenter lisenter = null;
    private RefreshListView listView = null;
    private Adapter adapter = null;
    /**
     * Page being requested, counted from 1. The footer advances it, and a failed later page rolls
     * it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    public MyTestView(Activity activity) {
        this.mActivity = activity;
        initializa();
        initEvents();
    }

    /**
     * 初始化UI控件
     */
    private void initializa() {
        DisplayMetrics display = DeviceUtil.getScreenPixels(mActivity);
        llMain = new LinearLayout(mActivity);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackgroundColor(Color.parseColor("#55000000"));
        llMain.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes here are raw pixels: a 60-pixel title bar and a 400-pixel list, each with 10-pixel
        // side margins, on a half-transparent black backdrop.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
        tvParams.setMargins(10, 0, 10, 0);

        TextView tvTitle = new TextView(mActivity);
        tvTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.background));
        tvTitle.setTextSize(16);
        tvTitle.setText("选择评测");
        tvTitle.setPadding(10, 0, 0, 0);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        llMain.addView(tvTitle, tvParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
        params.setMargins(10, 0, 10, 0);
        adapter = new Adapter();
        listView = new RefreshListView(mActivity);
        listView.setBackgroundColor(mActivity.getResources().getColor(R.color.background));
        listView.setCacheColorHint(0x00000000);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        llMain.addView(listView, params);

        // The popup takes focus, closes on outside touch and is sized to the full screen in
        // pixels. The background drawable lets outside touches and the back key close it on
        // platform versions that require one.
        popupWindow = new PopupWindow(llMain, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(display.widthPixels);
        popupWindow.setHeight(display.heightPixels);
    }

    /**
     * 初始化列表的刷新和加载更多事件
     */
    private void initEvents() {
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, and the success handler then
                // replaces the list instead of appending to it.
                pageIndex = 1;
                loadTestData();
            }
        });
        listView.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incremented before the request; fail decrements it again, so a retry asks for
                // the same page.
                pageIndex++;
                loadTestData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void show() {
        isShow = true;
        pageIndex = 1;
        loadTestData();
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

    private void loadTestData() {
        // Page 1 uses the header spinner and later pages the footer one; the handlers below branch
        // on pageIndex the same way.
        if (pageIndex == 1) {
            listView.showHeaderLoading();
        } else {
            listView.showFooterLoading();
        }
        UserModel userModel = ((CustomApplication) mActivity.getApplication()).getUserModel();

        HttpParam httpParam = new HttpParam();
        httpParam.setType("GET");
        // testType is fixed at 1; page_no and page_size follow pageIndex and pageSize.
        httpParam.setUrl("http://www.learning-platform.example" + "/bankCourse/testService.jws?testList&userId=" + userModel.getId() + "&testType=1&page_no=" + pageIndex + "&page_size=" + pageSize);
        ModelTask httpTask = new ModelTask(httpParam, mActivity, TestModel.class, 1);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int value) {

            }

            @Override
            public void success(Object datas) {
                listView.showHeaderDone();
                listView.showFooterMore();
                List<TestModel> datas2 = (List<TestModel>) datas;
                // A short page means no more data. With pageSize 10, seven results hide the
                // footer; ten results keep it as "more".
                if (datas2.size() < pageSize) {
                    listView.hiddenFooter();
                } else {
                    listView.showFooterMore();
                }
                // Page 1 replaces the adapter's data and warns when it is empty; later pages
                // append.
                if (pageIndex == 1) {
                    if (datas2.size() == 0) {
                        Toast.makeText(mActivity, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    adapter.changeDatas(datas2);
                } else {
                    adapter.addDatas(datas2);
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException error) {
                // Only later pages are rolled back, so pageIndex never drops below 1.
                if (pageIndex == 1) {
                    listView.showHeaderDone();
                } else {
                    listView.showFooterMore();
                    pageIndex--;
                }
                Toast.makeText(mActivity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }

    /**
     * Builds each row in code: a top line, the white title, and a bottom line with a 20-pixel gap
     * below it.
     */
    private class Adapter extends CommonListAdapter {
        private TextView tvTitle = null;
        private LinearLayout.LayoutParams params = null;
        private LinearLayout.LayoutParams lineParams = null, lineParams2 = null;

        public Adapter() {
            this.params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            this.lineParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineParams2.bottomMargin = 20;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its title view in its tag. The shared tvTitle field is
            // reassigned on every call, so it always points at this row's title.
            if (convertView == null || convertView.getTag() == null) {
                LinearLayout llMain = new LinearLayout(mActivity);
                llMain.setOrientation(LinearLayout.VERTICAL);
                TextView tvLine = new TextView(mActivity);
                tvLine.setBackgroundColor(mActivity.getResources().getColor(R.color.line));
                llMain.addView(tvLine, lineParams);
                tvTitle = new TextView(mActivity);
                tvTitle.setBackgroundColor(Color.WHITE);
                tvTitle.setMinHeight(60);
                tvTitle.setTextSize(16);
                tvTitle.setPadding(10, 0, 10, 0);
                tvTitle.setGravity(Gravity.CENTER_VERTICAL);
                llMain.addView(tvTitle, params);
                TextView tvLine1 = new TextView(mActivity);
                tvLine1.setBackgroundColor(mActivity.getResources().getColor(R.color.line));
                llMain.addView(tvLine1, lineParams2);
                convertView = llMain;
                convertView.setTag(tvTitle);
            } else
                tvTitle = (TextView) convertView.getTag();
            TestModel model = (TestModel) list.get(position);
            tvTitle.setText(model.getTitle());
            // A new listener on each bind ties the click to the model now at this position, so a
            // recycled row never reports its earlier test.
            tvTitle.setOnClickListener(new Lisenter(model));
            return convertView;
        }

        private class Lisenter implements View.OnClickListener {
            private TestModel model = null;

            public Lisenter(TestModel model) {
                this.model = model;
            }

            @Override
            public void onClick(View v) {
                // The callback is optional; without one, a tap only closes the popup.
                if (lisenter != null) {
                    lisenter.onFinish(MyTestView.this, model);
                }
                MyTestView.this.dismiss();
            }
        }
    }

    /**
     * 选中评测后的回调监听器
     */
    public interface Lisenter {

        /**
         * Receives the popup that produced the choice and the chosen test; it is called before the
         * popup closes.
         */
        void onFinish(MyTestView control, TestModel model);
    }
}
