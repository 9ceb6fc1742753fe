/*
 * Shows a paged list of learning circles fetched over HTTP, lets the user tick any number of them,
 * and hands the chosen ids to AddActivityActivity. loadData fetches the page in pageIndex; the
 * header pull resets it to 1 and the footer click advances it, so both refresh and "load more" run
 * through the same request and callbacks. The selectIds list is shared between the row click
 * listener, which adds or removes ids, bindView, which redraws each checkbox from it, and the
 * confirm button, which reads it.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.AddActivityActivity;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class CircleListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CircleListActivity";

    private ImageButton ibtnBack = null;
    private TextView tvTitle = null;
    private Button btnOk = null;
    private RefreshListView listView = null;
    private Adapter adapter = null;
    private CustomApplication application = null;
    /**
     * 1-based page number sent as page_no; 1 means "replace the list", anything higher means
     * "append".
     */
    private int pageIndex = 1;
    private List<CircleListModel> circleListModels = null;
    /**
     * Ids of the ticked circles. It is never cleared on refresh, so ticks made before a
     * pull-to-refresh survive and reappear on any row whose id is still in the list.
     */
    private ArrayList<String> selectIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        application = (CustomApplication) getApplication();
        selectIds = new ArrayList<String>();
        initViews();
        initEvents();
        loadData();
    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("选择学习圈");

        btnOk = (Button) findViewById(R.id.btnRight);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setText("| 确定");

        listView = (RefreshListView) findViewById(R.id.list_view);

        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData();
            }
        });
        listView.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageIndex ++;
                loadData();
            }

        });

    }

    private void initEvents() {
        ibtnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }


    /**
     * The loading indicator depends on the page: page 1 shows the header spinner, later pages the
     * footer spinner. The request asks for 10 items per page, which is the threshold used in
     * success to decide whether more pages exist.
     */
    private void loadData() {
        if(pageIndex == 1){
            listView.showHeaderLoading();
        }else{
            listView.showFooterLoading();
        }
        HttpParam param = new HttpParam();
        param.setType("GET");
        param.setUrl("http://www.learnhub.example/studyCircle/studyCircleService.jws?list&&userId=" + application.getUserModel().getId() + "&page_no=" + pageIndex + "&page_size=10&type=3");
        ModelTask task = new ModelTask(param, this, CircleListModel.class,
                1);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void success(Object value) {
                listView.showHeaderDone();
                circleListModels = (List<CircleListModel>) value;
                // A refresh (page 1) replaces the adapter contents, while a footer load appends to
                // them.
                if (pageIndex == 1) {
                    adapter.changeDatas(circleListModels);
                } else {
                    adapter.addDatas(circleListModels);
                }
                // A page shorter than the page size is taken as the last one: with 10 per page, a
                // page 3 returning 4 circles hides the footer and marks the list as over, while
                // exactly 10 keeps the "more" footer.
                if (circleListModels.size() < 10) {
                    listView.hiddenFooter();
                    listView.setOver(true);
                } else {
                    listView.showFooterMore();
                    listView.setOver(false);
                }

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
              listView.showHeaderDone();
                // Undoes the footer's increment so the next footer click asks for the same page
                // again; for example a failed page 3 leaves pageIndex at 2, and the next click
                // requests 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    listView.showFooterMore();
                }
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(getApplicationContext(), e.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void update(int process) {

            }

        });
        task.execute();

    }

    @Override
    public void onClick(View v) {
        if (v == ibtnBack) {
            finish();
        } else if(v == btnOk){
            // Confirming with nothing ticked shows a dialog and stops here, so the next screen
            // never receives an empty id string.
            if (selectIds.isEmpty()) {
                AlertDialogUtil.showDialog(this, "温馨提示", "请至少选择一个童学圈！");
                return;
            }
            // Joins the ids with commas in the order they were ticked, e.g. ticks on "7" then "12"
            // give "7,12", passed as the "circleId" extra.
            StringBuffer sb = new StringBuffer();
            for (String circleId : selectIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(circleId);
            }
            Intent intent = new Intent(this, AddActivityActivity.class);
            intent.putExtra("circleId", sb.toString());
            startActivity(intent);
        }
    }

    private class Adapter extends CommonListAdapter {
        private LayoutInflater layoutInflater = null;
        private Context mContext;
        private BitmapManage bitmapManage = null;

        public Adapter(Context context) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            bitmapManage = BitmapManage.getInstance(context);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the row's holder when the recycled view already carries one; otherwise
            // inflates a new row and caches its child views in the tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_circle_list, parent, false);
                holder.imgIcon = (ImageView) convertView
                        .findViewById(R.id.iv_item_circle_list_icon);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_circle_list_name);
                holder.tvIntro = (TextView) convertView
                        .findViewById(R.id.tv_item_circle_list_info);
                holder.ck = (CheckBox) convertView.findViewById(R.id.ck);

                convertView.setTag(holder);
            }
            CircleListModel model = (CircleListModel) list.get(position);

            bitmapManage.get("http://www.learnhub.example" + model.getIcon(),
                    holder.imgIcon);
            holder.tvName.setText(model.getName());
            holder.tvIntro.setText(StringUtil.clearHtmlTag(model.getIntro()));
            // recycled rows must show this item's own selection state
            holder.ck.setChecked(selectIds.contains(model.getId()));
            // The whole row, not only the checkbox, toggles the selection; a new listener is bound
            // each time so it refers to this position's model.
            convertView.setOnClickListener(new IListener(model, holder.ck));

            return convertView;
        }

        class IListener implements View.OnClickListener {
            CircleListModel model;
            CheckBox ck = null;

            public IListener(CircleListModel model, CheckBox ck) {
                this.model = model;
                this.ck = ck;
            }

            @Override
            public void onClick(View v) {
                // The new state is the opposite of what the checkbox shows now; because bindView
                // set the box from selectIds, an unticked box means the id is absent and gets
                // added, a ticked one means it is present and gets removed.
                boolean isChoose = ck.isChecked() ? false : true;
                if (isChoose) {
                    selectIds.add(model.getId());
                } else {
                    selectIds.remove(model.getId());
                }
                ck.setChecked(isChoose);
            }
        }

        class ViewHolder {
            ImageView imgIcon;
            TextView tvName;
            TextView tvIntro;
            CheckBox ck;
        }

    }

}
