/*
 * Lists the users the current user follows, 20 per page and optionally filtered by name, and adds
 * a tapped user to the group whose id came in the intent. Header refresh, the search button and
 * the footer click each set pageIndex and call loadDatas. Page 1 replaces the adapter's data,
 * later pages are appended, and a page shorter than pageSize marks the end of the list. Tapping a
 * row sends an add request and leaves the list as it is. The back button and back key set result
 * 10, which the group screen uses to reload its members.
 */
package com.zx.vlearning.activitys.community.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.GroupMembersModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "InviteFriendsActivity";
    private ImageButton ibtnBack = null;
    private TextView tvTitle = null;
    private EditText etSearch = null;
    private ImageButton ibtnSearch = null;
    private String keyWord = "";
    private RefreshListView listView = null;
    private Adapter adapter = null;
    private CustomApplication application = null;
    /**
     * Holds only the most recently received page, not the whole list shown in the adapter.
     */
    private List<GroupMembersModel> groupMembersModels = null;
    /**
     * Pages are counted from 1. Page 1 means "replace" in the success handler, and any higher page
     * means "append".
     */
    private int pageIndex = 1;
    /**
     * Sent as page_size and also used as the end-of-list threshold, so the two must stay the same
     * value.
     */
    private int pageSize = 20;
    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
        }
        initViews();
        initEvents();
        // Unlike the group screen, this one loads the first page at once with an empty keyword.
        loadDatas();
    }

    /**
     * 初始化页面信息
     */
    private void initViews() {
        application = (CustomApplication) getApplication();
        groupMembersModels = new ArrayList<GroupMembersModel>();
        ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("我的关注");
        etSearch = (EditText) findViewById(R.id.et_invite_friend_search);
        ibtnSearch = (ImageButton) findViewById(R.id.ibtn_invite_friend_search);
        adapter = new Adapter(this);
        listView = (RefreshListView) findViewById(R.id.rfl_listview);
        listView.setAdapter(adapter);
    }

    private void initEvents() {
        ibtnBack.setOnClickListener(this);
        ibtnSearch.setOnClickListener(this);
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the result replace the list instead of being appended
                // to it.
                pageIndex = 1;
                loadDatas();
            }
        });

        listView.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page number moves forward before the request; the fail handler moves it
                // back, so retrying asks for the same page again.
                pageIndex++;
                loadDatas();
            }
        });
    }

    private void loadDatas() {
        HttpParam httpParam = new HttpParam("POST");
        String url = "http://www.campus-app.example"
                + "/sns/snsService.jws?listFollow";
        httpParam.setUrl(url);
        // The follow list is requested for the logged-in user, using the model's getId() value.
        httpParam.setParam("userId", application.getUserModel().getId());
        httpParam.setParam("page_no", pageIndex + "");
        httpParam.setParam("page_size", pageSize + "");
        // An empty keyword is sent as an empty userName, so until a search is made the request
        // carries no name filter.
        httpParam.setParam("userName", keyWord);
        listView.showHeaderLoading();
        ModelTask modelTask = new ModelTask(httpParam, this,
                GroupMembersModel.class, 1);
        modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {
                listView.showHeaderDone();
                groupMembersModels = (List<GroupMembersModel>) value;
                if (pageIndex == 1) {
                    adapter.changeDatas(groupMembersModels);
                } else {
                    adapter.addDatas(groupMembersModels);
                }
                // With pageSize 20, a page of 20 rows keeps the footer and calls setOver(false); a
                // page of 7 hides the footer and calls setOver(true), so no further page is
                // offered.
                if (groupMembersModels.size() < pageSize) {
                    listView.hiddenFooter();
                    listView.setOver(true);
                } else {
                    listView.setOver(false);
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                listView.showHeaderDone();
                // Page 1 is never decremented, so after a failed refresh or search pageIndex stays
                // at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(getApplicationContext(), e.getErrorMessage(),
                        0).show();
            }
        });
        modelTask.setNeedShowDialog(true);
        modelTask.setDialogText("正在加载好友列表...");
        modelTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnBack) {
            setResult(10);
            finish();
        } else if (v == ibtnSearch) {
            // Surrounding spaces are trimmed. Resetting to page 1 makes the search results replace
            // the current list.
            keyWord = etSearch.getText().toString().trim();
            pageIndex = 1;
            loadDatas();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(10);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Setting the result before finish lets CreatChatSuccessActivity's onActivityResult
            // see code 10 and reload its members; super.onKeyDown still runs afterwards.
            setResult(10);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 朋友列表的adapter
    private class Adapter extends CommonListAdapter {
        private Context mContext = null;
        private LayoutInflater layoutInflater = null;
        private BitmapManage bitmapManage = null;

        public Adapter(Context context) {
            this.mContext = context;
            layoutInflater = LayoutInflater.from(this.mContext);
            this.bitmapManage = BitmapManage.getInstance(mContext);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_invite_friend, parent, false);
                holder.imgIcon = (CircleImageView) convertView
                        .findViewById(R.id.iv_item_invite_finend_icon);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_invite_finend_name);
                holder.imgVip = (ImageView) convertView
                        .findViewById(R.id.iv_item_invite_finend_vip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupMembersModel model = (GroupMembersModel) list.get(position);
            holder.tvName.setText(model.getUserName());
            bitmapManage.get("http://www.campus-app.example"
                    + model.getUserPhoto(), holder.imgIcon);
            if (model.getVip().equals("0")) {
                holder.imgVip.setVisibility(View.GONE);
            } else {
                holder.imgVip.setVisibility(View.VISIBLE);
            }
            // The whole row is clickable here, and each tap sends one add request for that user.
            convertView.setOnClickListener(new IListener(model));
            return convertView;
        }

        class ViewHolder {
            CircleImageView imgIcon;
            TextView tvName;
            ImageView imgVip;
        }

        class IListener implements View.OnClickListener {
            private GroupMembersModel model;

            public IListener(GroupMembersModel model) {
                this.model = model;
            }

            @Override
            public void onClick(View v) {
                inviteFriend();
            }

            private void inviteFriend() {
                HttpParam httpParam = new HttpParam("GET");
                String url = "http://www.campus-app.example"
                        + "/friendGroup/friendGroupService.jws?groupMember&&userId="
                        + model.getUserId() + "&id=" + groupId + "&action=1";
                httpParam.setUrl(url);
                ModelTask modelTask = new ModelTask(httpParam, mContext, null,
                        3);
                modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

                    @Override
                    public void update(int process) {

                    }

                    @Override
                    public void success(Object value) {
                        Toast.makeText(getApplicationContext(), "添加好友成功...", 0)
                                .show();
                    }

                    @Override
                    public void fail(BaseTask.RemoteTaskException e) {
                        LogUtil.e(TAG, e.getErrorMessage());
                        Toast.makeText(getApplicationContext(),
                                e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                modelTask.setNeedShowDialog(true);
                modelTask.setDialogText("正在添加...");
                modelTask.execute();
            }
        }

    }
}
