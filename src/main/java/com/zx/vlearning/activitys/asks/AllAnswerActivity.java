/*
 * Shows a paged list of answers to one question, or of the unread answers in the current study
 * circle, and lets the viewer accept or delete answers. onCreate reads the intent extras, then
 * initViews, initEvents and loadData run in that order. loadData fetches page pageIndex, and the
 * adapter either replaces or extends its list. Pull-to-refresh resets pageIndex to 1 and the
 * footer click advances it, so pageIndex is shared state that the success and fail callbacks read
 * to choose between replacing and appending. Row buttons go through a per-row Listener to
 * submitData, delData or a profile screen, and both server actions update the adapter's list in
 * place without a reload.
 */
package com.zx.vlearning.activitys.asks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.models.AnswerModel;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.model.UserModel;

import java.text.ParseException;
import java.util.List;

/**
 *
 * @ClassName: AllAnswerActivity
 * @Description: 所有回答
 */
public class AllAnswerActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "AnswerActivity";

    /**
     * Values for the "type" extra. ALL_ANSWER lists the replies to the question in id. NOT_READ
     * lists the unread replies for the current study circle and makes rows use the avatar and
     * full-name fields.
     */
    public static final int ALL_ANSWER = 1;
    public static final int NOT_READ = 2;

    private int type = ALL_ANSWER;
    private ImageButton ibtnLeft = null;
    private TextView tvTitle = null;
    private Button btnRight = null;

    private RefreshListView listView = null;
    private Adapter adapter = null;

    /**
     * Question id, used in the reply-list URL, sent as problemId when accepting, and passed on to
     * AnswerActivity.
     */
    private String id = null;
    /**
     * "0" means no answer is accepted yet; submitData sets it to "1" so accept buttons disappear
     * on the next bind.
     */
    private String state = null;
    /**
     * Compared with the current user's id to decide whether the viewer may accept answers.
     */
    private String createUserId = null;

    private UserModel userModel = null;
    /**
     * Decides whether the header answer button is shown at all.
     */
    private boolean isShowAnswer = false;

    private BitmapManage bitmapManage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        bitmapManage = BitmapManage.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", ALL_ANSWER);
            id = intent.getStringExtra("id");
            createUserId = intent.getStringExtra("createUserId");
            state = intent.getStringExtra("state");
            isShowAnswer = intent.getBooleanExtra("isShowAnswer", false);
        }

        // Starting at page 1 makes the first loadData show the header spinner and makes its result
        // replace the adapter contents.
        pageIndex = 1;
        CustomApplication application = (CustomApplication) getApplication();
        userModel = application.getUserModel();

        initViews();
        initEvents();
        loadData();
    }

    private void initViews() {
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText("| 回答");
        btnRight.setVisibility(isShowAnswer ? View.VISIBLE : View.GONE);

        adapter = new Adapter();
        listView = (RefreshListView) findViewById(R.id.list_view);
        listView.setBackgroundColor(getResources().getColor(R.color.background));
        listView.setAdapter(adapter);

        if (type == ALL_ANSWER) {
            tvTitle.setText("所有回答");
        } else {
            tvTitle.setText("未阅读的回答");
        }
    }

    private void initEvents() {
        ibtnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success callback replace the list instead of
                // appending to it.
                pageIndex = 1;
                loadData();
            }
        });

        listView.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advanced before loading; fail moves it back, so a failed page is requested again
                // with the same number.
                pageIndex++;
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            finish();
        } else if (v == btnRight) {
            Intent intent = new Intent(this, AnswerActivity.class);
            intent.putExtra("title", "回答");
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    private void loadData() {
        CustomApplication application = (CustomApplication) getApplication();
        CircleListModel circleModel = application.getCircleListModel();

        // Page 1 shows the header spinner and later pages show the footer spinner, matching which
        // end of the list will change.
        if (pageIndex == 1) {
            listView.showHeaderLoading();
        } else {
            listView.showFooterLoading();
        }

        // For example, id "42", pageIndex 2 and PAGE_SIZE 10 request page_no=2&page_size=10 of the
        // replies to question 42.
        String urlStr = "http://www.server.example/problem/problemService.jws?listReply&id=" + id + "&page_no=" + pageIndex + "&page_size=" + PAGE_SIZE;
        // NOT_READ swaps in a URL keyed by the current circle's id, so the question id plays no
        // part for this type.
        if (type == NOT_READ) {
            urlStr = "http://www.server.example/problem/problemService.jws?unReadProblemReply&studyCircle=" + circleModel.getId() + "&page_no=" + pageIndex
                + "&page_size=" + PAGE_SIZE;
        }

        HttpParam httpParam = new HttpParam();
        httpParam.setType("GET");
        httpParam.setUrl(urlStr);
        ModelTask httpTask = new ModelTask(httpParam, this, AnswerModel.class, 1);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object value) {
                listView.showHeaderDone();
                listView.showFooterMore();
                List<AnswerModel> datas = (List<AnswerModel>) value;
                // A page shorter than PAGE_SIZE counts as the last one. For example, 7 results
                // with PAGE_SIZE 10 hide the footer, while exactly 10 keep the load-more footer.
                if (datas.size() < PAGE_SIZE) {
                    listView.hiddenFooter();
                } else {
                    listView.showFooterMore();
                }
                // Page 1 replaces the list so a refresh drops old rows; later pages are appended
                // after the rows already shown.
                if (pageIndex == 1) {
                    if (datas.size() == 0) {
                        Toast.makeText(AllAnswerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    adapter.changeDatas(datas);
                } else {
                    adapter.addDatas(datas);
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                // Rolls back the footer's increment so the next tap asks for the same page. Page 1
                // is left as is.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                listView.showHeaderDone();
                listView.showFooterMore();
                Toast.makeText(AllAnswerActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        httpTask.execute();
    }

    /**
     * Accepts the given answer for question id. On success, both the activity's state and the
     * model's state become "1", so the next bind hides the accept buttons and marks this row as
     * accepted without refetching.
     */
    private void submitData(final AnswerModel model) {
        HttpParam httpParam = new HttpParam();
        httpParam.setType("GET");
        httpParam.setUrl("http://www.server.example/problem/problemService.jws?accept");
        httpParam.setParam("problemId", id);
        httpParam.setParam("problemReplyId", model.getId());

        ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
        httpTask.setNeedShowDialog(true);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object value) {
                state = "1";
                model.setState("1");
                adapter.notifyDataSetChanged();
                Toast.makeText(AllAnswerActivity.this, "提交数据成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                Toast.makeText(AllAnswerActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        httpTask.execute();
    }

    /**
     * Deletes one reply on the server. On success, it removes the same model object from the
     * adapter's list and redraws, without reloading any page.
     */
    private void delData(final AnswerModel model) {
        HttpParam httpParam = new HttpParam();
        httpParam.setType("GET");
        httpParam.setUrl("http://www.server.example/problem/problemService.jws?delete&type=2&id=" + model.getId());

        ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
        httpTask.setNeedShowDialog(true);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object value) {
                adapter.list.remove(model);
                adapter.notifyDataSetChanged();
                Toast.makeText(AllAnswerActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                Toast.makeText(AllAnswerActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        httpTask.execute();
    }

    /**
     * Binds AnswerModel rows through a view holder kept in each row's tag. The list field and the
     * changeDatas and addDatas methods that loadData calls come from CommonListAdapter.
     */
    private class Adapter extends CommonListAdapter {
        private LayoutInflater layoutInflater = null;
        /**
         * Holds the holder of the row being bound; it is only meaningful within a single bindView
         * call.
         */
        private HolderView holderView = null;

        public Adapter() {
            layoutInflater = LayoutInflater.from(AllAnswerActivity.this);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // A recycled row without a tag is inflated afresh, so a holder is available for every
            // row below.
            if (convertView == null || convertView.getTag() == null) {
                holderView = new HolderView();
                convertView = layoutInflater.inflate(R.layout.item_answer, null);
                holderView.ibtnIcon = (CircularImage) convertView.findViewById(R.id.ibtn_icon);
                holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holderView.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
                holderView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holderView.btnDel = (Button) convertView.findViewById(R.id.btn_del);
                holderView.btnSelected = (Button) convertView.findViewById(R.id.btn_selected);
                holderView.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            AnswerModel model = (AnswerModel) list.get(position);
            // If the date does not parse, the time stays 0 and is still passed to friendlyTime;
            // the error is only logged.
            long createTime = 0;
            try {
                createTime = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss", model.getCreateDate());
            } catch (ParseException e) {
                LogUtil.e(TAG, e.getMessage());
            }

            // The VIP badge shows only when vip is exactly "1". Both branches set visibility, so a
            // recycled row never keeps a badge from its previous position.
            if (model.getVip() != null) {
                holderView.ivVip.setVisibility(model.getVip().equals("1") ? View.VISIBLE : View.GONE);
            } else {
                holderView.ivVip.setVisibility(View.GONE);
            }
            holderView.tvTime.setText(StringUtil.friendlyTime(String.valueOf(createTime)));
            boolean isSelf = userModel.getId().equals(model.getUserId());
            // Only the author of a reply sees its delete button; the accepted-row branch below may
            // hide it again.
            holderView.btnDel.setVisibility(isSelf ? View.VISIBLE : View.GONE);
            holderView.tvContent.setText(FaceView.formatImage(model.getContent(), AllAnswerActivity.this));

            if (type == ALL_ANSWER) {
                bitmapManage.get("http://www.server.example" + model.getUserPhoto(), holderView.ibtnIcon);
                holderView.tvName.setText(model.getUserAlias());
                // While the question is unaccepted ("0") and the viewer created it, every row gets
                // a live accept button. Otherwise, only a row whose state is "1" shows a
                // non-clickable accepted badge, and that row's delete button is hidden even for
                // its author.
                if (state.equals("0") && createUserId.equals(userModel.getId())) {
                    holderView.btnSelected.setVisibility(View.VISIBLE);
                    holderView.btnSelected.setOnClickListener(new Listener(model));
                } else {
                    holderView.btnSelected.setVisibility(View.GONE);
                    if (model.getState().equals("1")) {
                        holderView.btnSelected.setVisibility(View.VISIBLE);
                        holderView.btnSelected.setBackgroundResource(R.drawable.accept_btn);
                        holderView.btnSelected.setText("已采纳");
                        holderView.btnSelected.setOnClickListener(null);
                        holderView.btnDel.setVisibility(View.GONE);
                    }
                }
            } else {
                // Unread-reply rows use the avatar and full name fields instead of the photo and
                // alias used by the all-answers list.
                bitmapManage.get("http://www.server.example" + model.getAvatarSrc(), holderView.ibtnIcon);
                holderView.tvName.setText(model.getUserFullName());
            }

            // A fresh Listener on each bind ties the buttons to the model shown now, because the
            // row view may have served another position before.
            holderView.ibtnIcon.setOnClickListener(new Listener(model));
            holderView.btnDel.setOnClickListener(new Listener(model));
            holderView.ibtnIcon.setOnClickListener(new Listener(model));
            return convertView;
        }

        private class HolderView {
            private CircularImage ibtnIcon = null;
            private TextView tvName = null;
            private ImageView ivVip = null;
            private TextView tvTime = null;
            private Button btnDel = null;
            private Button btnSelected = null;
            private TextView tvContent = null;
        }

        /**
         * Dispatches by view id, so one class serves the avatar, accept and delete buttons of a
         * row.
         */
        private class Listener implements View.OnClickListener {
            private AnswerModel model = null;

            public Listener(AnswerModel model) {
                this.model = model;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ibtn_icon) {
                    // The viewer's own avatar opens their user center, and anyone else's opens
                    // that user's page with the userId extra. Both use request code 10.
                    if (userModel.getId().equals(model.getUserId())) {
                        Intent intent = new Intent(AllAnswerActivity.this, UserCenterActivity.class);
                        startActivityForResult(intent, 10);
                    } else {
                        Intent intent = new Intent(AllAnswerActivity.this, OthersIndexActivity.class);
                        intent.putExtra("userId", model.getUserId());
                        startActivityForResult(intent, 10);
                    }
                } else if (v.getId() == R.id.btn_selected) {
                    submitData(model);
                } else if (v.getId() == R.id.btn_del) {
                    delData(model);
                }
            }
        }
    }
}
