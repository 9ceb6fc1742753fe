/*
 * Shows a paged list of comments and replies fetched from the server, and lets the user post,
 * reply to and delete comments. onCreate reads the intent extras, builds the views, wires the
 * listeners and loads page 1. When type is 1 it lists the comments on one entity under a header
 * showing that item's author and text; any other type lists the current user's comments in the
 * current study circle. Pull-to-refresh, the more footer and a returned result code of 10 all go
 * through loadData, which shares pageIndex with them to decide whether a result replaces or
 * extends the list.
 */
package com.zx.vlearning.activitys.community.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zx.vlearning.activitys.community.model.CommentListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：评论页面
 *
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CommentActivity";
    // 返回键
    private ImageButton ibtnBack = null;
    private TextView tvTitle = null;
    private Button btnRight = null;
    // 评论列表
    private RefreshListView listView = null;
    /**
     * Row binder for the comment list; created in initViews before setAdapter and fed by
     * loadData's success callback.
     */
    private Adapter adapter = null;

    /**
     * Inflated from the single-comment layout and filled from the intent extras; it is only added
     * to the list when type is 1.
     */
    private LinearLayout llHeaderView = null;
    private LinearLayout llLine;
    private CircleImageView ivHeaderIcon = null;
    private TextView tvHeaderName = null;
    private TextView tvHeaderContent = null;

    private BitmapManage bitmapManage = null;
    private LayoutInflater layoutInflater = null;
    private CustomApplication application = null;

    /**
     * 1 selects the per-entity comment list with a header; any other value, including the default
     * 0 when the extra is missing, selects the current user's comment list.
     */
    private int type;
    /**
     * 1-based page number sent as page_no: reset to 1 on refresh and after a reply is posted,
     * raised by the footer and stepped back by a failed load.
     */
    private int pageIndex = 1;
    /**
     * Page length sent as page_size; a returned page shorter than this marks the list as fully
     * loaded.
     */
    private int pageSize = 20;

    /**
     * Id of the entity whose comments are listed, also passed to ReplyCommentActivity as entityId.
     */
    private String entityId = "";
    /**
     * This field and the next two hold the author name, photo path and text of the commented item,
     * used only to fill the header view.
     */
    private String userName = "";
    private String userPhoto = "";
    private String content = "";

    // 评论列表
    private List<CommentListModel> commentListModels = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        layoutInflater = LayoutInflater.from(this);
        bitmapManage = BitmapManage.getInstance(this);
        application = (CustomApplication) getApplication();
        commentListModels = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            entityId = intent.getStringExtra("id");
            userName = intent.getStringExtra("userName");
            userPhoto = intent.getStringExtra("userPhoto");
            content = intent.getStringExtra("content");
            type = intent.getIntExtra("type", 0);
        }

        // Order matters: initViews creates listView and adapter, which initEvents and loadData's
        // callbacks use.
        initViews();
        initEvents();
        loadData();
    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnBack.setVisibility(View.VISIBLE);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("| 编辑");

        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("评论");

        // 评论列表
        listView = (RefreshListView) findViewById(R.id.list_view);
        // 人物信息
        llHeaderView = (LinearLayout) layoutInflater.inflate(
                R.layout.item_comment, null);
        llLine = (LinearLayout) llHeaderView
                .findViewById(R.id.ll_item_comment_vis);
        llLine.setVisibility(View.GONE);
        ivHeaderIcon = (CircleImageView) llHeaderView
                .findViewById(R.id.iv_item_comment_icon);
        tvHeaderName = (TextView) llHeaderView
                .findViewById(R.id.tv_item_comment_name);
        tvHeaderContent = (TextView) llHeaderView
                .findViewById(R.id.tv_item_comment_content);

        tvHeaderName.setText(userName);
        tvHeaderContent.append(FaceView.formatImage(content, this));
        bitmapManage.get("http://www.app-host.example" + userPhoto, ivHeaderIcon);
        // Measuring with unspecified specs (0, 0) gives the header a measured height before
        // layout, which the list then takes as its top margin.
        llHeaderView.measure(0, 0);

        listView.setCacheColorHint(0);
        listView.setMarginTop(llHeaderView.getMeasuredHeight());
        adapter = new Adapter(this);
        // The header is added before setAdapter; for other types it is still built and measured
        // but never attached.
        if (type == 1){
            listView.addHeaderView(llHeaderView);
        }
        listView.setAdapter(adapter);
        // Starts the pull-down loading indicator for the first load begun in onCreate; both
        // loadData callbacks end it with showHeaderDone.
        listView.showHeaderLoading();
    }

    private void initEvents() {
        ibtnBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // 设置头部下拉刷新监听器
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page, so success replaces the list
                // instead of appending to it.
                pageIndex = 1;
                loadData();
            }
        });
        // 设置底部点击更多监听器
        listView.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances the page before loading; if that load fails, fail() steps it back so
                // the next tap asks for the same page again.
                pageIndex++;
                loadData();
            }
        });
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // Builds a GET request for page pageIndex and runs it asynchronously; the callback, not
        // this method, updates the adapter and the footer.
        HttpParam param = new HttpParam("GET");
        String url;
        if (type == 1){
            url = "http://www.app-host.example/common/commonService.jws?listComment&&page_no=" + pageIndex
                    + "&page_size=" + pageSize + "&entityId=" + entityId;
        } else {
            // Lists the logged-in user's comments in the current study circle, so the application
            // must already hold both a circle model and a user model.
            url = "http://www.app-host.example/common/commonService.jws?listCommentByUser&&entityType=1" +
                    "&studyCircle=" +
                    application.getCircleListModel().getId() +
                    "&page_no=" + pageIndex
                    + "&page_size=" + pageSize + "&userId=" +
                    application.getUserModel().getId();
        }
        param.setUrl(url);

        // The reply is parsed into CommentListModel objects, which success receives as a List.
        ModelTask task = new ModelTask(param, this, CommentListModel.class, 1);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object value) {
                listView.showHeaderDone();
                // Holds only the page just received, not everything the list shows.
                commentListModels = (List<CommentListModel>) value;

                // 第一页，加载完清空列表数据
                if (pageIndex == 1) {
                    // Page 1 replaces what the adapter shows; any later page is appended after it.
                    adapter.changeDatas(commentListModels);
                } else {
                    adapter.addDatas(commentListModels);
                }
                // 判断是否全部加载完
                if (commentListModels.size() >= pageSize) {
                    // A full page means more may exist. With pageSize 20, a page of 20 items keeps
                    // the more footer, while a page of 7 sets the list over and hides the footer.
                    listView.showFooterMore();
                    listView.setOver(false);
                } else {
                    listView.setOver(true);
                    listView.hiddenFooter();
                }

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                listView.showHeaderDone();
                // Undoes the footer's increment so pageIndex again names the last page that
                // loaded; page 1 is never taken below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(getApplicationContext(), e.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnBack) {
            finish();
        }
        // Starts a top-level comment: level "1" with an empty parentId on the same entity, request
        // code 10.
        if (v == btnRight){
            Intent intent = new Intent(this, ReplyCommentActivity.class);
            intent.putExtra("level", "1");
            intent.putExtra("entityId", entityId);
            intent.putExtra("parentId", "");
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; 10 reloads from the first page so a new comment or
        // reply appears.
        if (resultCode == 10){
            pageIndex = 1;
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds CommentListModel rows, choosing the comment or reply form by level, offering reply on
     * top-level comments and delete on the user's own entries; it borrows the activity's inflater,
     * bitmap manager and application object.
     */
    private class Adapter extends CommonListAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public View bindView(final int position, View convertView,
                             ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view without a tag is inflated anew, so each row view carries exactly one
            // ViewHolder in its tag.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_comment_more, parent, false);

                holder.ibtnIcon = (CircleImageView) convertView
                        .findViewById(R.id.iv_item_comment_more_icon);
                holder.imgVip = (ImageView) convertView
                        .findViewById(R.id.iv_item_comment_more_vip);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_comment_more_name);

                holder.imgReplyVip = (ImageView) convertView
                        .findViewById(R.id.iv_item_comment_more_vip1);
                holder.tvReplyName = (TextView) convertView
                        .findViewById(R.id.tv_item_comment_more_name1);

                holder.btnReply = (Button) convertView
                        .findViewById(R.id.btn_item_comment_more_reply);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_item_comment_time);

                holder.tvDel = (TextView) convertView
                        .findViewById(R.id.tv_item_comment_del);

                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_item_comment_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast relies on the adapter's list holding CommentListModel items, as loadData
            // supplies them.
            final CommentListModel model = (CommentListModel) list.get(position);
            // 设置头像
            bitmapManage.get("http://www.app-host.example" + model.getUserPhoto(), holder.ibtnIcon);
            // 判断评论(level为1)和回复
            if (model.getLevel().equals("1")) {
                // Level "1" is a top-level comment: it gets a reply button, and the replied-to
                // name and its VIP badge are hidden. Level, vip and replyUserVip must be non-null,
                // since equals is called on them.
                holder.tvName.setText(model.getUserName());
                if (model.getVip().equals("1")) {
                    holder.imgVip.setVisibility(View.VISIBLE);
                } else {
                    holder.imgVip.setVisibility(View.GONE);
                }
                holder.btnReply.setVisibility(View.VISIBLE);
                holder.tvReplyName.setVisibility(View.GONE);
                holder.imgReplyVip.setVisibility(View.GONE);
            } else {
                // Any other level is a reply: the row names both users and hides the reply button,
                // so replies cannot be answered from this row.
                holder.tvName.setText(model.getUserName());
                holder.tvReplyName.setText(" 回复了 "
                        + model.getReplyUserFullName());
                holder.tvReplyName.setVisibility(View.VISIBLE);
                if (model.getVip().equals("1")) {
                    holder.imgVip.setVisibility(View.VISIBLE);
                } else {
                    holder.imgVip.setVisibility(View.GONE);
                }
                if (model.getReplyUserVip().equals("1")) {
                    holder.imgReplyVip.setVisibility(View.VISIBLE);
                } else {
                    holder.imgReplyVip.setVisibility(View.GONE);
                }
                holder.btnReply.setVisibility(View.GONE);
            }
            // Keeps only the text before the first space of the creation time, so a value "a b"
            // shows as "a".
            holder.tvTime.setText(model.getCreatedDate().split(" ")[0]);
            holder.tvContent.setText(FaceView.formatImage(model.getContent(), mContext));

            // 点击回复评论
            holder.btnReply.setOnClickListener(new ReplyClickListener(mContext, model));

            // Delete is offered only when the row's author id equals the logged-in user's id.
            if (model.getUserId().equals(application.getUserModel().getId())) {
                holder.tvDel.setVisibility(View.VISIBLE);
            } else {
                holder.tvDel.setVisibility(View.GONE);
            }

            // 删除自己评论
            holder.tvDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks before deleting; only the positive button calls delComment, and the
                    // negative button just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setTitle("提示")
                            .setMessage("是否删除?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            delComment(position, model);
                                        }
                                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }

                // Sends the delete by comment id and, on success, removes the row at the position
                // captured when this row was bound, then redraws the list.
                private void delComment(final int position,
                                        CommentListModel model) {
                    HttpParam param = new HttpParam();
                    param.setType("GET");
                    param.setUrl("http://www.app-host.example/common/commonService.jws"
                            + "?deleteComment&&id=" + model.getId());
                    ModelTask task = new ModelTask(param, mContext, null, 3);
                    task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
                        @Override
                        public void update(int process) {
                        }

                        @Override
                        public void success(Object value) {
                            Toast.makeText(mContext, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            list.remove(position);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void fail(BaseTask.RemoteTaskException e) {
                            LogUtil.e(TAG, e.getErrorMessage());
                            Toast.makeText(mContext, e.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    task.setNeedShowDialog(true);
                    task.execute();
                }
            });
            // 消除ListView的点击事件
            convertView.setOnClickListener(null);
            return convertView;
        }

        /**
         * 回复按钮点击事件
         */
         class ReplyClickListener implements View.OnClickListener{
            /**
             * The context must be an Activity, because onClick casts it to start
             * ReplyCommentActivity for a result.
             */
            private Context context;
            private CommentListModel model;

            public ReplyClickListener(Context context, CommentListModel model){
                this.context = context;
                this.model = model;
            }


             @Override
             public void onClick(View v) {
                 // A reply is level "2" with parentId set to the comment being answered; request
                 // code 10 returns to the hosting activity's onActivityResult.
                 Intent intent = new Intent(context, ReplyCommentActivity.class);
                 intent.putExtra("level", "2");
                 intent.putExtra("entityId", entityId);
                 intent.putExtra("parentId", model.getId());
                 ((Activity)context).startActivityForResult(intent, 10);
             }

        }
        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {

            CircleImageView ibtnIcon; // 头像
            ImageView imgVip; // VIP标志
            ImageView imgReplyVip; // 回复
            TextView tvName; // 人名
            TextView tvReplyName;
            Button btnReply; // 操作
            TextView tvDel;// 删除
            TextView tvContent; // 内容
            TextView tvTime; // 时间

        }
    }
}
