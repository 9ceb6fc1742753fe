/*
 * Lists, page by page, the interaction records for one user whose id arrives in the launching
 * intent's userId extra. The flow mirrors the user list: onCreate reads the id, builds views,
 * wires refresh and footer listeners, then loads page 1. pageIndex decides between replacing and
 * appending, and it is rolled back on a failed later page. Paging values and the user id are
 * placed straight into the request URL rather than set as separate parameters. Rows show only a
 * date and the record text, and tapping them does nothing.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.InterativeRecordModel;

import java.util.List;

/**
 * Function:人脉互动记录<br/>
 *
 */
public class InterativeRecordActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "InterativeRecordActivity";
    private ImageButton btnBack = null;          //返回按钮
    private TextView tvTitle = null;             //标题文字
    private RefreshListView rlvList = null;      //列表
    private InterativeRecordActivity.ListAdapter mAdapter = null; //列表

    /**
     * Replaced by the intent extra in onCreate; getStringExtra returns null when the key is
     * absent.
     */
    private String userId = "";                  //人脉互动人员id
    private int pageIndex = 1;
    /**
     * Sent as page_size in the URL and compared with the result size to detect the last page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Intent intent = getIntent();
        if (intent!=null){
            userId = intent.getStringExtra("userId");
        }
        initView();
        initEvent();
        loadData();
    }

    private void initView() {
        btnBack = (ImageButton)findViewById(R.id.ibtnLeft);
        tvTitle = (TextView)findViewById(R.id.tvTopTitle);
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("人脉互动记录");
        rlvList = (RefreshListView)findViewById(R.id.list_view);
        mAdapter = new InterativeRecordActivity.ListAdapter(this);
        rlvList.setAdapter(mAdapter);

    }

    //加载列表数据
    private void loadData() {
        if(pageIndex == 1){
            rlvList.showHeaderLoading();
        }else{
            rlvList.showFooterLoading();
        }

        HttpParam params = new HttpParam("GET");

        // Example: pageIndex 2 and pageSize 10 put page_no=2 and page_size=10 into the query,
        // followed by the userId value.
        params.setUrl("http://www.school.example/user/userService.jws?InteractContentList" + "&&page_no=" + pageIndex + "&page_size=" + pageSize + "&userId=" + userId);

        ModelTask task = new ModelTask(params ,this, InterativeRecordModel.class,1);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void success(Object value) {
                rlvList.showHeaderDone();
                List<InterativeRecordModel> model = (List<InterativeRecordModel>)value;
                // A refresh (page 1) replaces the rows; later pages are appended after the
                // existing ones.
                if(pageIndex == 1){
                    mAdapter.changeDatas(model);
                }else{
                    mAdapter.addDatas(model);
                }
                // Fewer rows than pageSize means the last page, so the footer is hidden and the
                // list marked over; a full page keeps the footer offering more.
                if(model.size() < pageSize){
                    rlvList.hiddenFooter();
                    rlvList.setOver(true);
                }else {
                    rlvList.showFooterMore();
                    rlvList.setOver(false);
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                rlvList.showHeaderDone();
                // Rolls back the footer's increment so a retry requests the same page; page 1 is
                // left unchanged.
                if(pageIndex > 1){
                    pageIndex --;
                    rlvList.showFooterMore();
                }
                Toast.makeText(InterativeRecordActivity.this,e.getErrorMessage(),Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG,e.getErrorMessage());
            }

            @Override
            public void update(int process) {

            }
        });
        task.execute();
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        rlvList.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData();
            }
        });
        rlvList.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex ++;
                loadData();
            }
        });
    }

    //监听事件
    @Override
    public void onClick(View v) {
        if(v == btnBack){
            finish();
        }
    }

    /**
     * 列表适配器
     */

    private class ListAdapter extends CommonListAdapter{
        private LayoutInflater mInflater = null;
        private Context mContext;

        private ListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View bindView(int i, View view, ViewGroup viewGroup) {
            InterativeRecordActivity.ViewHolder holder;
            if(view == null || view.getTag() == null){
                holder = new InterativeRecordActivity.ViewHolder();
                // Inflated without a parent, so the root layout parameters of the row layout are
                // not applied by the list.
                view = mInflater.inflate(R.layout.item_goal_record,null);
                holder.time = (TextView)view.findViewById(R.id.Time_GoalsRecord);
                holder.title = (TextView)view.findViewById(R.id.record_detail_title);
                holder.content = (TextView)view.findViewById(R.id.record_detail_content);

                view.setTag(holder);
            }else{
                holder = (InterativeRecordActivity.ViewHolder)view.getTag();
            }

            InterativeRecordModel model = (InterativeRecordModel)list.get(i);

            // Shows only the first 11 characters of the date's string form; that string must be at
            // least 11 characters long or substring throws.
            holder.time.setText(model.getCreateDate().toString().substring(0,11));
            holder.title.setText(model.getContent());
            // Blanked on every bind so a recycled row keeps no earlier text in this field.
            holder.content.setText("");
            // Clears any listener so rows do nothing when tapped.
            view.setOnClickListener(null);
            return view;
        }
    }

    /**
     * Declared on the activity rather than inside the adapter; the adapter stores one instance per
     * row view in its tag.
     */
    private class ViewHolder{
        private TextView time;
        private TextView title;
        private TextView content;
    }
}
