/*
 * Shows a newly created group: a header with the group name and rule taken from the launching
 * intent, above a list of the group's members with the owner left out. Members load only when a
 * pull-down refresh calls loadData, or when the invite screen returns result code 10. loadData
 * replaces the list from the server's ChatModel. Each row's delete icon asks for confirmation,
 * sends a removal request, and drops that row on success. The back button sets result code 10 for
 * the caller and finishes.
 */
package com.zx.vlearning.activitys.community.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zx.vlearning.activitys.community.model.ChatModel;
import com.zx.vlearning.activitys.community.model.GroupMembersModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class CreatChatSuccessActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "CreatChatSuccessActivity";
    private ImageButton ibtnLeft = null;
    private TextView tvTitle = null;
    private RefreshListView listView = null;
    private Adapter adapter = null;
    private LayoutInflater layoutInflater = null;
    private LinearLayout llHeaderView = null;
    private TextView tvHeaderGroupName = null;
    private TextView tvHeaderGroupRule = null;
    private String groupId = "";
    private String groupName = "";
    private String groupRule = "";
    private RelativeLayout rlHeaderInviteFriend = null;
    private ChatModel chatModel = null;
    /**
     * Starts as the logged-in user's id and is replaced by the group's owner id each time loadData
     * succeeds; the owner filter uses whichever value is current.
     */
    private String ownerId = null;
    private CustomApplication application = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        application = (CustomApplication) getApplication();
        // ownerId is set before any data arrives, so it holds the current user until the first
        // successful load.
        ownerId = application.getUserModel().getUserId();
        layoutInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // Any extra that is absent stays null and is shown or sent as it is; the header's setText
        // calls and the request URL both use these values.
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
            groupRule = intent.getStringExtra("groupRule");
        }
        initViews();
        initEvents();
    }

    /**
     * 初始化页面信息
     */
    private void initViews() {
        // 上方的标题信息
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("创建成功");

        llHeaderView = (LinearLayout) layoutInflater.inflate(
                R.layout.activity_create_chat_success, null);
        tvHeaderGroupName = (TextView) llHeaderView
                .findViewById(R.id.tv_creat_chat_success_name);
        tvHeaderGroupRule = (TextView) llHeaderView
                .findViewById(R.id.tv_creat_chat_success_rule);
        rlHeaderInviteFriend = (RelativeLayout) llHeaderView
                .findViewById(R.id.rl_creat_chat_success_friend);
        listView = (RefreshListView) findViewById(R.id.list_view);
        // Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so the header is measured at its
        // natural size before it is handed to the list.
        llHeaderView.measure(0, 0);
        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter has been set.
        listView.addHeaderView(llHeaderView);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        tvHeaderGroupName.setText(groupName);
        tvHeaderGroupRule.setText(groupRule);
    }

    private void initEvents() {
        ibtnLeft.setOnClickListener(this);
        rlHeaderInviteFriend.setOnClickListener(this);
        // Only the pull-down refresh is wired here, so the member list stays empty until the user
        // refreshes or returns from the invite screen with result 10.
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            // Result code 10 tells the launching screen that this screen was left on purpose.
            setResult(10);
            finish();
        } else if (v == rlHeaderInviteFriend) {
            Intent intent = new Intent();
            intent.setClass(this, InviteFriendActivity.class);
            intent.putExtra("groupId", groupId);
            // Request code 10 is not checked on return; onActivityResult reacts only to result
            // code 10, which InviteFriendActivity sets on each of its back paths.
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(10);
        finish();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        listView.showHeaderLoading();
        HttpParam httpParam = new HttpParam("GET");
        // groupId is appended as it stands, so a missing extra produces the text "null" in the
        // query.
        String url = "http://www.campus-app.example"
                + "/friendGroup/friendGroupService.jws?get&&id=" + groupId;
        httpParam.setUrl(url);
        ModelTask modelTask = new ModelTask(httpParam, this, ChatModel.class,
                2);
        modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {
                listView.showHeaderDone();
                chatModel = (ChatModel) value;
                ownerId = chatModel.getOwnerId();
                List<GroupMembersModel> lists = new ArrayList<GroupMembersModel>();
                // The empty ArrayList is discarded; lists is the model's own member list, so
                // removals below change chatModel's data as well.
                lists = chatModel.getGroupMembersModels();
                // 列表中不显示群主
                for (int i = 0; i < lists.size(); i++) {
                    // Compares each member's user id with the owner id just read from the model,
                    // and removes matching entries before the list reaches the adapter.
                    if (ownerId.equals(lists.get(i).getUserId())) {
                        lists.remove(i);
                    }
                }
                adapter.changeDatas(lists);
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                listView.showHeaderDone();
                LogUtil.e(TAG, e.getErrorMessage());
                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(getApplicationContext(), e.getErrorMessage(),
                        0).show();
            }
        });
        modelTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {
            // Reloads after the invite screen closes with result 10, so newly added members appear
            // without a manual refresh.
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 群成员列表的adapter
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
            // A recycled view without a tag is treated like a new one, so every reused row carries
            // a ViewHolder.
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
                holder.imgDel = (ImageView) convertView
                        .findViewById(R.id.iv_item_invite_finend_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupMembersModel model = (GroupMembersModel) list.get(position);
            holder.tvName.setText(model.getUserName());
            // The member's photo path is appended to the server base address, so it is expected to
            // be a path on that server.
            bitmapManage.get("http://www.campus-app.example"
                    + model.getUserPhoto(), holder.imgIcon);
            // Only the string "0" hides the VIP badge; any other value shows it.
            if (model.getVip().equals("0")) {
                holder.imgVip.setVisibility(View.GONE);
            } else {
                holder.imgVip.setVisibility(View.VISIBLE);
            }
            // The delete icon exists in the shared row layout, and this screen always makes it
            // visible.
            holder.imgDel.setVisibility(View.VISIBLE);
            // A new listener is created on each bind and captures the model and the position as
            // they were at bind time.
            holder.imgDel.setOnClickListener(new IListener(model, position));
            // Clears any row click listener left on a recycled view, so only the delete icon
            // reacts to taps.
            convertView.setOnClickListener(null);
            return convertView;
        }

        class ViewHolder {
            CircleImageView imgIcon;
            TextView tvName;
            ImageView imgVip;
            ImageView imgDel;
        }

        /**
         * Holds the member and list position for one row, and runs the confirm-then-remove flow
         * for that row.
         */
        class IListener implements View.OnClickListener {
            private GroupMembersModel model;
            private int pos;

            public IListener(GroupMembersModel model, int pos) {
                this.model = model;
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示").setMessage("是否移除该成员?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The removal request is sent only from the positive button; the
                                // negative button has no listener, so it just closes the dialog.
                                delMember();
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

            // 删除成员操作
            private void delMember() {
                HttpParam httpParam = new HttpParam("GET");
                // Uses the same groupMember endpoint as the invite screen; here action=0, while
                // InviteFriendActivity sends action=1 to add a member.
                String url = "http://www.campus-app.example"
                        + "/friendGroup/friendGroupService.jws?groupMember&&userId="
                        + model.getUserId() + "&id=" + groupId + "&action=0";
                httpParam.setUrl(url);
                // No model class is passed, so the response body is not mapped to a type; only
                // success or failure is used.
                ModelTask modelTask = new ModelTask(httpParam, mContext, null,
                        3);
                modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

                    @Override
                    public void update(int process) {

                    }

                    @Override
                    public void success(Object value) {
                        Toast.makeText(getApplicationContext(), "移除成员成功", 0)
                                .show();
                        // Removes by the position captured at bind time. notifyDataSetChanged then
                        // rebinds every visible row, which gives the remaining rows fresh
                        // positions and listeners.
                        list.remove(pos);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void fail(BaseTask.RemoteTaskException e) {
                        LogUtil.e(TAG, e.getErrorMessage());
                        Toast.makeText(getApplicationContext(),
                                e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                modelTask.setNeedShowDialog(true);
                modelTask.execute();
            }
        }
    }
}
