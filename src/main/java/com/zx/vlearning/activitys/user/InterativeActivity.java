/*
 * Shows a paged list of users the current user has interacted with, and opens a per-user record
 * screen when a row is tapped. onCreate builds the views, wires the listeners, then requests page
 * 1. Pull-to-refresh resets pageIndex to 1 and a footer tap increments it, and both then call
 * loadData. The shared pageIndex field decides whether a result replaces or extends the adapter's
 * data, and it is rolled back when a later page fails. Rows are bound through a holder cached in
 * each view's tag, with avatars fetched by the BitmapManage singleton.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.model.UserModel;

import java.util.List;

/**
 * Function:人脉互动记录<br/>
 *
 */
public class InterativeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "IntegralRechargeActivity";
    private ImageButton btnBack = null;          //返回按钮
    private TextView tvTitle = null;             //标题文字
    private RefreshListView rlvList = null;      //列表
    private InterativeActivity.ListAdapter mAdapter = null; //列表

    private BitmapManage bitmapManage = null;    //使用单例加载图片

    /**
     * Page to request next, where 1 means a full reload; it is changed only by the refresh and
     * footer listeners and by the failure rollback.
     */
    private int pageIndex = 1;
    /**
     * Rows in a full page; a response shorter than this is taken as the last page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interative);
        // Fetched before initView so the adapter can load avatars through it when rows are bound.
        bitmapManage = BitmapManage.getInstance(this);

        initView();
        initEvent();
        // Runs after initEvent with pageIndex still 1, so the first request shows the header
        // spinner and replaces the empty list.
        loadData();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        btnBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView)findViewById(R.id.tvTopTitle);
        tvTitle.setText("人脉互动记录");
        rlvList = (RefreshListView)findViewById(R.id.rlv_interativeRecord);
        mAdapter = new ListAdapter(this);
        rlvList.setAdapter(mAdapter);
    }

    //加载列表数据
    private void loadData() {
        // Page 1 is a refresh and shows the header spinner; later pages show the footer spinner
        // instead.
        if(pageIndex == 1){
            rlvList.showHeaderLoading();
        }else{
            rlvList.showFooterLoading();
        }

        HttpParam params = new HttpParam();
        params.setType("GET");
        params.setUrl("http://www.school.example/user/userService.jws?InteractUserList");
        params.setParam("page_no", pageIndex+"");
        // Sent as a literal, so the end-of-list test against pageSize only holds while both stay
        // 10.
        params.setParam("page_size", "10");

        // The response is parsed into UserModel objects, and success receives the resulting list
        // as an Object.
        ModelTask task = new ModelTask(params ,this,UserModel.class,1);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {
                rlvList.showHeaderDone();
                List<UserModel> list = (List<UserModel>) value;
                // Page 1 replaces the rows so a refresh drops stale entries; later pages append to
                // what is shown.
                if(pageIndex == 1){
                    mAdapter.changeDatas(list);
                }else{
                    mAdapter.addDatas(list);
                }
                // Example: with pageSize 10, a page of 7 rows means no more pages, so the footer
                // is hidden and the list marked over; exactly 10 rows keep the footer offering
                // more, even if the next page turns out empty.
                if (list.size() < pageSize) {
                    rlvList.hiddenFooter();
                    rlvList.setOver(true);
                }else {
                    rlvList.setOver(false);
                    rlvList.showFooterMore();
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                rlvList.showHeaderDone();
                // Undoes the footer's increment so the next footer tap asks for the same page
                // again; a failed page 1 stays at 1.
                if(pageIndex > 1){
                    pageIndex--;
                    rlvList.showFooterMore();
                }
                Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, e.getErrorMessage());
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
                pageIndex++;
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

    private class ListAdapter extends CommonListAdapter {
        private LayoutInflater mInflater = null;
        private Context mContext;

        private ListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }


        @Override
        public View bindView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A view without a cached holder is inflated fresh, and its holder is stored in the
            // tag for reuse.
            if(view == null || view.getTag() == null){
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_interative_record_index,viewGroup,false);
                holder.user_logo = (CircleImageView)view.findViewById(R.id.img_interative_record_user);
                holder.user_name = (TextView)view.findViewById(R.id.name_interative_record_user);
                // Keeps the layout's initial avatar drawable so recycled rows can be reset to it.
                holder.defaultLogo = holder.user_logo.getDrawable();
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
                // Clears the previous row's avatar, which would otherwise show while the new one
                // loads or remain if this user has no avatar.
                holder.user_logo.setImageDrawable(holder.defaultLogo);
            }

            final UserModel model = (UserModel)list.get(i);

            holder.user_name.setText(model.getFullName());
            String ImgUrl = "http://www.school.example" + model.getAvatar();
            // Only a non-empty avatar path is fetched; otherwise the default drawable restored
            // above remains.
            if(!StringUtil.isEmpty(model.getAvatar())){
                bitmapManage.get(ImgUrl, holder.user_logo);
            }
            // A new listener on every bind ties the click to this position's model, because the
            // view may be reused for another user.
            view.setOnClickListener(new ItemClickListener(mContext, model));
            return view;
        }

        class ViewHolder {
            CircleImageView user_logo;
            Drawable defaultLogo;
            TextView user_name ;
        }

        //条目点击事件
        class ItemClickListener implements View.OnClickListener{

            Context context ;
            UserModel model;

            public ItemClickListener(Context context,UserModel model) {
                this.context = context;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InterativeRecordActivity.class);
                // InterativeRecordActivity reads this under the same key to choose whose records
                // to list.
                intent.putExtra("userId" ,model.getId());
                startActivity(intent);
            }
        }
    }
}
