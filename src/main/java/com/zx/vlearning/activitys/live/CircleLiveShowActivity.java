/*
 * Drives the screen for one live course, seen either as its teacher (the course owner) or as a
 * student. Course details are fetched over HTTP and drawn into a header and a slide pager, and the
 * signIn button's label holds the course state. A TextWatcher on that label reacts to each change
 * by showing slides, wiring voice-channel commands or disabling the button. The teacher advances
 * the state on the server and broadcasts each label, slide position and prize list through
 * VoiceUtil; students' listeners apply them to their own screens. A daemon Timer refreshes
 * comments every ten seconds until finish or onDestroy cancels it.
 */
package com.zx.vlearning.activitys.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.asyTask.OnFinishTaskListenerAdaper;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.community.square.SharePopupwindow;
import com.zx.vlearning.activitys.live.adapter.CommentAdapter;
import com.zx.vlearning.activitys.live.adapter.PlayPPTAdapter;
import com.zx.vlearning.activitys.live.model.CommentModel;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.activitys.live.model.PrizeModel;
import com.zx.vlearning.activitys.live.view.CommentWindow;
import com.zx.vlearning.activitys.live.view.PlayVideoView;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.im.VoiceUtil;
import com.zx.vlearning.model.UserModel;

import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleLiveShowActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CircleLiveShowActivity";

    /**
     * Daemon timer (second argument true), so its thread never keeps the process alive; it runs
     * CommentTask and is cancelled in both finish and onDestroy.
     */
    private Timer timer = new Timer("CircleLiveShowActivity-comment", true);

    private ImageButton back;// 返回
    private CircleImageView header;// 头像
    private TextView topic;// 主题
    private TextView teacher;// 老师
    private Button signIn;// 签到
    private TextView online;// 报名人数
    private TextView desc;// 简介
    private ImageButton close;// 关闭/展开按钮
    private ViewPager pager;// ppt
    private RefreshListView listView;// 评论
    private Button gift;// 礼物
    private Button comment;// 评论
    ScrollView view;
    private BitmapManage bitmapManage;
    private CommentAdapter adapter;
    /**
     * Bound to the main looper in onCreate.
     */
    private Handler handler = null;
    private FrameLayout top;
    private TextView title;

    private PlayPPTAdapter playPPTAdapter;
    private TimerTask commentTask;
    private LiveCircleModel liveCircleModel;
    /**
     * Set in getCourseUrlTask when the fetched course's owner id equals the logged-in user's id;
     * it selects the teacher or student branch everywhere else.
     */
    private boolean isTeacher = false;
    /**
     * Null when construction failed in onCreate; canUseHX is then false, so no later call reaches
     * it.
     */
    VoiceUtil voiceUtil = null;
    /**
     * For students, gates the voice listener: slide and status commands are ignored until this is
     * true.
     */
    private boolean isApplyed = false;
    /**
     * Count of "apply" commands received by the teacher since the screen opened, added to the
     * server's applicant count.
     */
    private int newApplyCount = 0;
    /**
     * Cleared by the first exception from any voiceUtil call; after that every voice step shows a
     * toast instead of calling voiceUtil.
     */
    private boolean canUseHX = true;
    private LinearLayout share;
    private UserModel user;
    private PopupWindow window;
    /**
     * Indexed by the course state number from the server, 0 to 4; the labels double as button text
     * and as the broadcast status commands, so comparisons elsewhere must use these exact strings.
     */
    private final String[] STATUS = {"未开始", "签到", "进行中", "已结束", "抽奖"};
    private PopupWindow reportWindow;
    private PopupWindow returnWindow;
    private LinearLayout report;
    private Button sexContent;
    private Button dutyContent;
    private Button reportCancle;

    private PlayVideoView videoView;

    /**
     * Tracks whether the header details are expanded; toggled by the close button.
     */
    private boolean isOpen = true;
    private Button more;// 更多选项
    CircleListModel model;
    private CustomApplication application = null;

    /**
     * Students get a pager that ignores touches so only teacher commands can turn pages.
     */
    private void showPPT(List<String> urls) {
        if (isTeacher) {
            showTeacherPPT(urls);
        } else {
            showStudentPPT(urls);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else in onCreate.
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_live_circle_show);
        application = (CustomApplication) getApplication();
        model = ((CustomApplication) getApplication()).getCircleListModel();
        user = ((CustomApplication) getApplication()).getUserModel();
        // Optional course passed in by the caller; only used for the title in initView until
        // getCourseUrlTask replaces it with the fetched one.
        if (getIntent().getBundleExtra("model") != null) {
            liveCircleModel = (LiveCircleModel) getIntent().getBundleExtra("model").get("model");
        }

        bitmapManage = BitmapManage.getInstance(this);

        // 初始化环信通话
        try {
            voiceUtil = new VoiceUtil(this);
        } catch (Exception e) {

            showToastShort(e.getMessage());
            canUseHX = false;
        }

        // Views must be looked up before initEvent attaches listeners to them.
        initView();
        initEvent();

        commentTask = new CommentTask();
        // Runs immediately and then every 10 seconds; getCommentInfo falls back to the circleId
        // extra while liveCircleModel is still null.
        timer.schedule(commentTask, 0, 10 * 1000);
        getCourseUrlTask();

    }

    // 处理直播指令
    private void handerCommand() {
        if (isTeacher) {
            // 如果开始上课老师调用直播接口
            if (StringUtils.equals("进行中", signIn.getText().toString().trim())) {
                if (canUseHX) {

                    try {
                        voiceUtil.start(liveCircleModel.getEasemobGroupId());
                        showToastShort("开启语音");
                    } catch (Exception e) {
                        showToastShort(e.getMessage());
                        canUseHX = false;
                    }
                } else {
                    showToastShort("通话不可使用");
                }

            }

            // 老师发送翻页指令
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if (StringUtils.equals("进行中", signIn.getText().toString().trim())) {
                        if (canUseHX){
                            try {
                                voiceUtil.sendText(String.valueOf(position));
                            } catch (Exception e) {
                                showToastShort(e.getMessage());
                                canUseHX = false;
                            }
                        }else{
                            showToastShort("通话不可使用");
                        }

                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // 老师监听学生报名指令
            if (canUseHX){
                try {
                    voiceUtil.setLisenter(new VoiceUtil.CommandLisenter() {

                        @Override
                        public void receiveTxtMessage(String commandStr) {
                            // Each student who applies sends "apply" (see apply()); e.g. applyList
                            // "5" plus two such messages shows 已报名:7人.
                            if (StringUtils.startsWith(commandStr, "apply")) {
                                newApplyCount++;
                                online.setText("已报名:" + (Integer.parseInt(liveCircleModel.getApplyList()) + newApplyCount) + "人");
                            }
                        }
                    });
                } catch (Exception e) {
                    showToastShort(e.getMessage());
                    canUseHX = false;
                }
            }else{
                showToastShort("通话不可使用");
            }
        } else {

            // Any label other than "报名" means the student is already enrolled or the course has
            // moved on, so they join the group to receive commands.
            if (!StringUtils.equals(signIn.getText().toString(), "报名")) {
                if (canUseHX){
                    try {
                        voiceUtil.addGroup();
                    } catch (Exception e) {
                        showToastShort(e.getMessage());
                        canUseHX = false;
                    }
                }else{
                    showToastShort("通话不可使用");
                }
            }

            if (canUseHX){
                try {
                    voiceUtil.setLisenter(new VoiceUtil.CommandLisenter() {

                        @Override
                        public void receiveTxtMessage(String commandStr) {
                            if (isApplyed) {
                                try {
                                    // Numeric commands are page turns; anything that fails to
                                    // parse falls into the catch and is treated as a text command.
                                    int curr = Integer.parseInt(commandStr.trim());
                                    pager.setCurrentItem(curr, true);
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "==返回命令:" + commandStr);
                                    // Prize list command: the text after the "抽奖" prefix is the
                                    // HTML built in getPrizeName; any window already open is
                                    // closed first so only one is shown.
                                    if (StringUtils.startsWith(commandStr, "抽奖")) {
                                        if (returnWindow != null && returnWindow.isShowing()) {
                                            returnWindow.dismiss();
                                            returnWindow = null;
                                        }

                                        showReturnWindow(Html.fromHtml(StringUtils.substringAfter(commandStr, "抽奖")));
                                    } else if (!StringUtils.startsWith(commandStr, "apply")) {
                                        // Any other text is a status label from the teacher;
                                        // setting it fires the TextWatcher in initEvent, which
                                        // updates the student's screen.
                                        signIn.setText(commandStr);
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    showToastShort(e.getMessage());
                    canUseHX = false;
                }
            }else{
                showToastShort("通话不可使用");
            }
        }

    }

    // 老师端ppt处理
    private void showTeacherPPT(List<String> urls) {
        playPPTAdapter = new PlayPPTAdapter(this, urls);
        pager.setAdapter(playPPTAdapter);
        pager.setCurrentItem(0);
    }

    // 学生端ppt特殊处理：禁止手动翻页
    private void showStudentPPT(List<String> urls) {
        // Returning true consumes every touch, so students cannot swipe; pages change only through
        // setCurrentItem from received commands.
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playPPTAdapter = new PlayPPTAdapter(this, urls);
        pager.setAdapter(playPPTAdapter);
        pager.setCurrentItem(0);
    }

    /**
     * Loads the course by the circleId extra; on success the steps run in order: voice group id,
     * slide URLs, role, header data, then commands and slides.
     */
    private void getCourseUrlTask() {
        HttpParam p = new HttpParam();
        p.setUrl("http://www.server.example/course/liveCourseService.jws?detailLiveCourse");
        p.setType("POST");
        p.setParam("id", getIntent().getStringExtra("circleId"));
        ModelTask task = new ModelTask(p, this, LiveCircleModel.class, 2);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

            @Override
            public void success(Object value) {
                // Replaces any model passed in the intent.
                liveCircleModel = (LiveCircleModel) value;

                // 语音通话设置群id

                if (canUseHX) {
                    try {
                        voiceUtil.setGroupId(liveCircleModel.getEasemobGroupId());
                    } catch (Exception e) {
                        showToastShort(e.getMessage());
                        canUseHX = false;
                    }
                } else {
                    showToastShort("通话不可使用");
                }
                // Must run before initData and showPPT so the image URL list is filled.
                handPlayUrl(liveCircleModel);
                if (!StringUtils.equals(liveCircleModel.getOwnerId(), user.getId())) {
                    isTeacher = false;
                    // A student counts as applied unless the course is at state 0 and isApply is
                    // not "1"; e.g. state "2" makes isApplyed true whatever isApply says.
                    if (StringUtil.toInt(liveCircleModel.getState()) == 0 && !"1".equals(liveCircleModel.getIsApply())) {
                        isApplyed = false;
                    } else {
                        isApplyed = true;
                    }
                } else {
                    isTeacher = true;
                }
                initData(liveCircleModel);
                // When the label becomes "进行中", initData's setText has already fired the watcher,
                // which called showPPT and handerCommand; skipping them here avoids doing it
                // twice.
                if (!StringUtils.equals("进行中", signIn.getText().toString())) {
                    handerCommand();
                    showPPT(liveCircleModel.getImageUrls());
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                showToastShort(e.getMessage());
            }
        });
        task.setDialogText("正在获取课程详情");
        task.setNeedShowDialog(true);
        task.execute();

    }

    /**
     * Builds one image URL per slide from pptFile plus a 1-based number and ".PNG", with the
     * literal "幻灯片" replaced by its URL-encoded form; e.g. fileCount "3" yields three URLs ending
     * 1.PNG, 2.PNG, 3.PNG. A non-numeric count stops the loop and shows the exception message.
     */
    private void handPlayUrl(LiveCircleModel liveCircleModel) {
        if (StringUtils.isNotBlank(liveCircleModel.getPptFile()) && StringUtils.isNotBlank(liveCircleModel.getFileCount())) {
            int count;
            try {
                count = Integer.parseInt(liveCircleModel.getFileCount().trim());
                for (int i = 0; i < count; i++) {
                    String url = liveCircleModel.getPptFile() + (i + 1) + ".PNG";
                    String en = URLEncoder.encode("幻灯片");
                    url = StringUtils.replace(url, "幻灯片", en);
                    liveCircleModel.addURL(url);
                }
            } catch (Exception e) {
                showToastShort(e.getMessage());
            }

        }
    }

    /**
     * Teacher's confirmed press: once the course has ended it only redraws the prize list;
     * otherwise it asks the server to move the course to its next state.
     */
    private void handerTeacherStatus(LiveCircleModel model) {
        if (StringUtils.equals("已结束", signIn.getText().toString())) {
            // 如果已经结束 抽奖
            getPrizeName();
        } else {
            String url = "http://www.server.example/course/liveCourseService.jws?changeCourseState";
            HttpParam p = new HttpParam("POST");
            p.setUrl(url);
            p.setParam("courseId", model.getId());
            ModelTask task = new ModelTask(p, this, null, 3);
            task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

                @Override
                public void success(Object value) {

                    // On success the label advances one step along STATUS (未开始 → 签到 → 进行中 → 已结束);
                    // the else-if chain reads the label once per branch, so only one step is
                    // taken.
                    if (StringUtils.equals("未开始", signIn.getText().toString())) {
                        signIn.setText("签到");
                    } else if (StringUtils.equals("签到", signIn.getText().toString())) {
                        signIn.setText("进行中");
                    } else if (StringUtils.equals("进行中", signIn.getText().toString())) {
                        signIn.setText("已结束");

                        // Ending the course immediately fetches and broadcasts the prize draw.
                        getPrizeName();

                    } else if (StringUtils.equals("已结束", signIn.getText().toString())) {

                    }

                    if (canUseHX) {

                        try {
                            // Broadcasts the new label; students set it as their own label (see
                            // the listener in handerCommand).
                            voiceUtil.sendText(signIn.getText().toString());
                            showToastShort("发送指令:" + signIn.getText().toString());
                        } catch (Exception e) {
                            showToastShort(e.getMessage());
                            canUseHX = false;
                        }
                    } else {
                        showToastShort("通话不可使用");
                    }
                }

                @Override
                public void fail(BaseTask.RemoteTaskException e) {

                    showToastShort(e.getMessage());
                }
            });
            task.setNeedShowDialog(true);
            task.setDialogText("正在提交状态");
            task.execute();
        }

    }

    /**
     * Fetches the draw results, shows them to the teacher and broadcasts them prefixed with "抽奖"
     * so students show the same window.
     */
    private void getPrizeName() {

        HttpParam p = new HttpParam("GET");
        p.setUrl("http://www.server.example/course/liveCourseService.jws?" + "liveCourseDraw&&" + "liveCourseId="
                + liveCircleModel.getId());
        ModelTask task = new ModelTask(p, this, PrizeModel.class, 2);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

            @Override
            public void success(Object value) {
                PrizeModel model = (PrizeModel) value;
                // An empty first-prize field is treated as no draw at all, and nothing is shown or
                // sent.
                if (value == null || StringUtil.isEmpty(model.getFirstSize())) {
                    showToastShort("没有抽奖");
                    return;
                }
                StringBuffer sb = new StringBuffer();

                // Each prize with a name adds a "<name>:" div followed by one div per winner;
                // prizes without a name are left out, along with their winners.
                sb.append("<br>");
                if (StringUtils.isNotBlank(model.getFirstPrizeName())) {
                    sb.append("<div>").append(model.getFirstPrizeName()).append(":</div>");
                    for (int i = 0; i < model.getFirstUserNameList().size(); i++) {
                        sb.append("<div>").append(model.getFirstUserNameList().get(i)).append("</div>");
                    }
                }

                if (StringUtils.isNotBlank(model.getSecondPrizeName())) {
                    sb.append("<div>").append(model.getSecondPrizeName()).append(":</div>");
                    for (int i = 0; i < model.getSecondUserNameList().size(); i++) {
                        sb.append("<div>").append(model.getSecondUserNameList().get(i)).append("</div>");
                    }
                }
                if (StringUtils.isNotBlank(model.getThreePrizeName())) {
                    sb.append("<div>").append(model.getThreePrizeName()).append(":</div>");
                    for (int i = 0; i < model.getThreeUserNameList().size(); i++) {
                        sb.append("<div>").append(model.getThreeUserNameList().get(i)).append("</div>");
                    }
                }

                String html = sb.toString();
                showReturnWindow(Html.fromHtml(html));

                if (canUseHX) {

                    try {
                        voiceUtil.sendText("抽奖" + html);
                    } catch (Exception e) {
                        showToastShort(e.getMessage());
                        LogUtil.e(TAG, e.getMessage());
                        canUseHX = false;
                    }
                } else {
                    showToastShort("通话不可使用");
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                showToastShort(e.getMessage());
            }
        });
        task.setDialogText("正在获取中奖名单");
        task.setNeedShowDialog(true);
        task.execute();
    }

    /**
     * Student's confirmed press: "报名" applies, "签到" records a sign-in, "未开始" does nothing, and any
     * other label is ignored.
     */
    private void handerStudentStatus(LiveCircleModel model) {
        if (StringUtils.equals("报名", signIn.getText().toString())) {

            apply();

        } else if (StringUtils.equals("未开始", signIn.getText().toString())) {

        } else if (StringUtils.equals("签到", signIn.getText().toString())) {

            signInTask();
        }

    }

    /**
     * Fills the header and picks the button label; the setText at the end fires the TextWatcher
     * from initEvent.
     */
    private void initData(final LiveCircleModel model) {
      if (model!=null) {
        if (StringUtils.isNotBlank(model.getAvatar())) {
            bitmapManage.get("http://www.server.example" + model.getAvatar(), header);
        }
        topic.setText(model.getName());
        teacher.setText("讲师." + model.getTeacher());
        desc.setText("简介：" + Html.fromHtml(model.getIntroduction()));
        online.setText("已报名:" + model.getApplyList() + "人");
        String signInText;
        if (isTeacher) {
            // State text is parsed to an int and used as the STATUS index, e.g. "1" gives "签到".
            signInText = STATUS[StringUtil.toInt(liveCircleModel.getState())];
           
        } else {
            signInText = STATUS[StringUtil.toInt(liveCircleModel.getState())];
            // A student who has not applied to a course that hasn't started sees "报名" instead,
            // which routes their press to apply().
            if ("未开始".equals(signInText)) {
                if ("1".equals(liveCircleModel.getIsApply())) {
                    signInText = "未开始";
                } else {

                    signInText = "报名";
                }
            }
        }
        // Falls back to the "没有字段" label if the chosen text is blank.
        signIn.setText(StringUtils.defaultIfBlank(signInText, "没有字段"));
        signIn.setVisibility(View.VISIBLE);
      }

    }

    private void initEvent() {
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        signIn.setOnClickListener(this);
        more.setOnClickListener(this);
        gift.setOnClickListener(this);
        comment.setOnClickListener(this);
        // Central reaction to every label change, whether from initData, server callbacks or
        // teacher commands.
        signIn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Entering the in-progress state shows the slides and wires the voice commands for
                // the current role.
                if (StringUtils.equals(s.toString(), "进行中")) {
                    showPPT(liveCircleModel.getImageUrls());
                    handerCommand();
                } else if (StringUtils.equals(s.toString(), "已结束")) {
                    if (isTeacher) {

                        if (canUseHX){
                            try {
                                // The teacher leaves the voice call when the course ends; the
                                // return skips the enable logic below, which only applies to
                                // students anyway.
                                voiceUtil.stop();
                                return;
                            } catch (Exception e) {
                                showToastShort(e.getMessage());
                                LogUtil.e(TAG, e.getMessage());
                                canUseHX = false;
                            }
                        }else{
                            showToastShort("通话不可使用");
                            return;
                        }
                      
                         
                    } else {
                        signIn.setEnabled(false);//不可再报名
                    }

                }
                if (!isTeacher) {
                    // Students can press the button only when there is an action for them
                    // (applying or signing in); every other label disables it.
                    if (StringUtils.equals(s.toString(), "报名") || StringUtils.equals(s.toString(), "签到")) {//让学生登陆后可以选择报名、签到操作
                        signIn.setEnabled(true);
                    } else {
                        signIn.setEnabled(false);
                    }
                }

            }
        });
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tvTopTitle);
        // The title prefers the passed course name and falls back to the circle model; names over
        // 10 characters are cut to 10 plus "...", e.g. a 12-character name shows its first 10.
        if (liveCircleModel != null && StringUtils.isNotBlank(liveCircleModel.getName())) {
            if (liveCircleModel.getName().length() > 10) {
                title.setText(liveCircleModel.getName().subSequence(0, 10) + "...");
            } else {
                title.setText(liveCircleModel.getName());
            }
        } else {
            if (model != null) {
                if (model.getName().length() > 10) {
                    title.setText(model.getName().subSequence(0, 10) + "...");
                } else {
                    title.setText(model.getName());
                }
            }
        }

        back = (ImageButton) findViewById(R.id.ibtnLeft);
        back.setVisibility(View.VISIBLE);

        more = (Button) findViewById(R.id.btnRight);
        more.setVisibility(View.VISIBLE);
        more.setBackgroundResource(R.drawable.public_top_nav_more_btn);
        view = (ScrollView) findViewById(R.id.live_circle_show_scroll);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Header area gets a fifth of the screen height, e.g. 384 px on a 1920 px screen; showView
        // restores the same value.
        int height = DeviceUtil.getScreenPixels(this).heightPixels / 5;
        int i = DeviceUtil.getScreenPixels(this).widthPixels / 2;
        params.height = height;
        view.setLayoutParams(params);
        header = (CircleImageView) findViewById(R.id.live_circle_show_civ_header);
        topic = (TextView) findViewById(R.id.live_circle_show_tv_type);
        teacher = (TextView) findViewById(R.id.live_circle_show_tv_tearcher);
        signIn = (Button) findViewById(R.id.live_circle_show_iv_sign_in);
        online = (TextView) findViewById(R.id.live_circle_show_tv_online_person);
        desc = (TextView) findViewById(R.id.live_circle_show_desc);
        close = (ImageButton) findViewById(R.id.live_circle_show_down);
        pager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new CommentAdapter(this);
        listView = (RefreshListView) findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.hiddenFooter();
        gift = (Button) findViewById(R.id.live_circle_show_gift);

        comment = (Button) findViewById(R.id.live_circle_show_comment);
        top = (FrameLayout) findViewById(R.id.top);
    }

    /**
     * Reloads only the first page of up to 11 top-level comments and replaces the adapter's data;
     * it is run by CommentTask on the timer's schedule.
     */
    private void getCommentInfo() {
        HttpParam p = new HttpParam("GET");
        StringBuilder url = new StringBuilder();
        url.append("http://www.server.example").append("/common/commonService.jws?listComment&page_no=1&page_size=11&level=1");
        if (liveCircleModel != null) {
            url.append("&entityId=").append(liveCircleModel.getId());
        } else {
            url.append("&entityId=").append(getIntent().getStringExtra("circleId"));
        }
        p.setUrl(url.toString());
        ModelTask task = new ModelTask(p, this, CommentModel.class, 1);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object value) {
                adapter.changeDatas((List<CommentModel>) value);

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {

                showToastShort(e.getErrorMessage());
            }
        });
        task.execute();
    }

    /**
     * Expands the header back to a fifth of the screen height and shows its detail views.
     */
    private void showView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        
        int height = DeviceUtil.getScreenPixels(this).heightPixels / 5;
        params.height = height;
        header.setVisibility(View.VISIBLE);
        topic.setVisibility(View.VISIBLE);
        teacher.setVisibility(View.VISIBLE);
        online.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);
        close.setBackgroundResource(R.drawable.lessomore_btn_close);
    }

    /**
     * Collapses the header to wrap its content by hiding the detail views.
     */
    private void closeView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        header.setVisibility(View.GONE);
        topic.setVisibility(View.GONE);
        teacher.setVisibility(View.GONE);
        online.setVisibility(View.GONE);
        desc.setVisibility(View.GONE);
        close.setBackgroundResource(R.drawable.lessomore_btn_open);
    }

    /**
     * Single click handler for the screen's buttons and for the popup buttons registered later in
     * showPopWindow and showReportWindow; those fields are null until their popup is built, so
     * their branches cannot match before then.
     */
    @Override
    public void onClick(View v) {
        if (v == back) {
            setResult(250);
            finish();
        } else if (v == signIn) {
            String alertMsg = "报名";
            // For the teacher the prompt names the next action for the current state; for a
            // student it is the label itself.
            if (isTeacher) {
                if (StringUtils.equals("未开始", signIn.getText().toString())) {
                    alertMsg = "开始签到";
                } else if (StringUtils.equals("签到", signIn.getText().toString())) {
                    alertMsg = "开始进行";
                } else if (StringUtils.equals("进行中", signIn.getText().toString())) {
                    alertMsg = "结束";
                } else if (StringUtils.equals("已结束", signIn.getText().toString())) {
                    alertMsg = "查看抽奖名单";
                }
            } else {
                alertMsg = signIn.getText().toString();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要" + alertMsg + "吗?");
            // Nothing changes until the user confirms; the handler then reads the label again.
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isTeacher) {
                        handerTeacherStatus(liveCircleModel);
                    } else {
                        handerStudentStatus(liveCircleModel);
                    }

                }
            });
            builder.setNegativeButton("否", null);
            builder.show();

        } else if (v == more) {
            showPopWindow();
        } else if (v == close) {
            if (isOpen) {
                closeView();
                close.setBackgroundResource(R.drawable.lessomore_btn_open);
                isOpen = false;
            } else {
                showView();
                close.setBackgroundResource(R.drawable.lessomore_btn_close);
                isOpen = true;
            }
        } else if (v == gift) {

            Intent intent = new Intent(this, SendGiftActivity.class);
            intent.putExtra("entityId", getIntent().getStringExtra("circleId"));
            intent.putExtra("entityType", "5");
            startActivity(intent);

        } else if (v == comment) {

            Intent i = new Intent(this, CommentWindow.class);
            if (StringUtils.isNotBlank(getIntent().getStringExtra("studyCircleName"))) {
                i.putExtra("topic", getIntent().getStringExtra("studyCircleName"));
            }else if(model!=null){
                i.putExtra("topic", model.getName());
            }
            i.putExtra("courseId", getIntent().getStringExtra("circleId"));
            i.putExtra("studyCircleId", getIntent().getStringExtra("studyCircleId"));
            // Request code 888 for the comment screen.
            startActivityForResult(i, 888);
        }

        else if (v == share) {
            // Dismisses the "more" popup before showing the share sheet at the bottom of the main
            // layout.
            SharePopupwindow sWindow = new SharePopupwindow(this, liveCircleModel.getId(), "4",  "http://www.server.example" + liveCircleModel.getAvatar(), application.getUserModel().getFullName(),
                    liveCircleModel.getName(), "");
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            sWindow.showAtLocation((View) findViewById(R.id.live_ll_main), Gravity.BOTTOM, 0, 0);

        } else if (v == report) {
            showReportWindow();
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (v == reportCancle) {
            if (reportWindow != null && reportWindow.isShowing()) {
                reportWindow.dismiss();
            }
        } else if (v == sexContent) {
            // Report type "1" for this button and "0" for the next, matching the reportTask doc.
            reportTask(getIntent().getStringExtra("circleId"), "1");
        } else if (v == dutyContent) {
            reportTask(getIntent().getStringExtra("circleId"), "0");
        }
    }

    /**
     * 举报
     * 
     * @param type 0 不负责任，1 性骚扰
     */
    private void reportTask(String courseID, String type) {
        HttpParam param = new HttpParam("POST");
        param.setUrl("http://www.server.example/course/liveCourseService.jws?reportLiveCourse");
        param.setParam("id", getIntent().getStringExtra("circleId"));
        param.setParam("type", type);
        ModelTask task = new ModelTask(param, this, null, 3);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

            @Override
            public void success(Object result) {

                showToastShort("举报成功！");
                reportWindow.dismiss();

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {

                showToastShort(e.getErrorMessage());

            }
        });

        task.setNeedShowDialog(true);
        task.setDialogText("正在举报...");
        task.execute();
    }

    /**
     * Records a sign-in for the course; success sets the label to "进行中", which through the watcher
     * shows the slides and wires commands.
     */
    private void signInTask() {
        HttpParam param = new HttpParam("POST");
        param.setUrl("http://www.server.example/common/commonService.jws?record");
        param.setParam("entityId", getIntent().getStringExtra("circleId"));
        param.setParam("entityType", "5");
        param.setParam("recordType", "Sign");
        ModelTask task = new ModelTask(param, this, null, 3);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {

            @Override
            public void success(Object result) {

                showToastShort("签到成功！");
                signIn.setText("进行中");

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {

                showToastShort(e.getErrorMessage());

            }
        });

        task.execute();
    }

    /**
     * Applies the user to the course; the response's "obj" field decides the outcome: 1 is
     * success, 2 means the user must first join the study circle, other values do nothing.
     */
    private void apply() {
        HttpParam param = new HttpParam("GET");
        param.setUrl("http://www.server.example/course/liveCourseService.jws?applyLiveCounrse&&userId=" + user.getId()
                + "&id=" + liveCircleModel.getId());
        ModelTask task = new ModelTask(param, this, null, 3);
        task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
            @Override
            public void success(Object result) {

                JSONObject obj;
                try {
                    obj = new JSONObject((String) result);

                    int code = obj.getInt("obj");

                    if (code == 1) {

                        online.setText("已报名:" + (Integer.parseInt(liveCircleModel.getApplyList()) + 1) + "人");
                        showToastShort("报名成功！");
                        signIn.setText("未开始");
                        // Marks the student as applied so the voice listener starts acting on
                        // teacher commands.
                        isApplyed = true;
                        if (canUseHX) {
                            try {
                                // Joins the voice group and announces "apply" so the teacher's
                                // counter increments.
                                if (voiceUtil.addGroup()) {
                                    voiceUtil.sendText("apply");
                                } else {
                                    showToastShort("加入通话失败");
                                }
                            } catch (Exception e) {
                                showToastShort(e.getMessage());
                                LogUtil.e(TAG, e.getMessage());
                                canUseHX = false;
                            }
                        } else {
                            showToastShort("通话不可使用");
                        }

                    } else if (code == 2) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CircleLiveShowActivity.this);
                        dialog.setTitle("温馨提示").setMessage("你尚未加入该童学圈\n是否加入？").setPositiveButton("加入", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToCircle();

                            }
                        }).setNegativeButton("取消", null);

                        dialog.show();
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }

            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                showToastShort(e.getMessage());
            }

        });
        task.setNeedShowDialog(true);
        task.execute();
    }

    /**
     * Joins the user to the course's study circle; on success the user is only told to apply
     * again, and apply() is not retried automatically.
     */
    private void addToCircle() {
        HttpParam param = new HttpParam("GET");
        param.setUrl("http://www.server.example/studyCircle/studyCircleService.jws?join&&id="
                + liveCircleModel.getStudyCircle() + "&action=1");
        ModelTask task = new ModelTask(param, this, null, 3);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void success(Object result) {
                Toast.makeText(getApplicationContext(), "加入童学圈成功，现在可以报名了!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void update(int process) {
            }
        });
        task.setNeedShowDialog(true);
        task.execute();
    }

    /**
     * Runs on the Timer's thread.
     */
    class CommentTask extends TimerTask {

        @Override
        public void run() {

            getCommentInfo();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (videoView != null) {
            videoView.onpause();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    /**
     * Cancels the timer and tears down the video view and voice session; distroy is skipped when
     * voice was disabled earlier.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        timer.cancel();
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (canUseHX) {
            try {
                voiceUtil.distroy();
            } catch (Exception e) {
                showToastShort(e.getMessage());
                LogUtil.e(TAG, e.getMessage());
                canUseHX = false;
            }
        } else {
            showToastShort("通话不可使用");
        }
    }

    /**
     * The popup is inflated once and then reused; its report and share rows send clicks to
     * onClick.
     */
    private void showPopWindow() {

        if (window == null) {
            View windowView = getLayoutInflater().inflate(R.layout.circle_live_show_popuwindow, null);
            report = (LinearLayout) windowView.findViewById(R.id.circle_live_show_pop_report);
            report.setOnClickListener(this);
            share = (LinearLayout) windowView.findViewById(R.id.circle_live_show_pop_share);
            share.setOnClickListener(this);
            window = new PopupWindow(windowView);
            window.setWidth(LayoutParams.MATCH_PARENT);
            window.setHeight(LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            window.setBackgroundDrawable(dw);
            window.setOutsideTouchable(true);
        }
        window.showAsDropDown(title, 0, 0);
    }

    /**
     * A touch that reaches the activity closes the "more" popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 举报窗口
     */
    private void showReportWindow() {
        if (reportWindow == null) {
            View content = getLayoutInflater().inflate(R.layout.circle_live_report_view, null);
            sexContent = (Button) content.findViewById(R.id.circle_live_report_sex);
            dutyContent = (Button) content.findViewById(R.id.circle_live_report_duty);
            reportCancle = (Button) content.findViewById(R.id.circle_live_report_cancle);
            reportWindow = new PopupWindow(content);
            reportWindow.setWidth(LayoutParams.MATCH_PARENT);
            reportWindow.setHeight(LayoutParams.WRAP_CONTENT);
            reportWindow.setBackgroundDrawable(new BitmapDrawable());
            reportWindow.setFocusable(true);
            reportCancle.setOnClickListener(this);
            sexContent.setOnClickListener(this);
            dutyContent.setOnClickListener(this);
        }
        reportWindow.showAsDropDown(top, 0, 0);
    }

    /**
     * 抽奖窗口
     */
    private void showReturnWindow(Spanned prize) {
        View view = getLayoutInflater().inflate(R.layout.show_live_choujiang, null);
        TextView textView = (TextView) view.findViewById(R.id.live_show_return);
        textView.setText(prize);
        Button close = (Button) view
                .findViewById(R.id.live_show_close);
        returnWindow = new PopupWindow(view);
        returnWindow.setHeight(LayoutParams.MATCH_PARENT);
        returnWindow.setWidth(LayoutParams.MATCH_PARENT);
        returnWindow.setFocusable(true);
        returnWindow.setOutsideTouchable(false);
        returnWindow.showAtLocation((View) findViewById(R.id.live_ll_main), Gravity.CENTER, 0, 0);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (returnWindow != null) {
                    returnWindow.dismiss();
                    returnWindow = null;
                }

            }
        });
    }

    @Override
    public void finish() {

        // Stops comment polling before leaving, and returns the same result code 250 as the back
        // button.
        timer.cancel();
        commentTask.cancel();
        setResult(250);

        super.finish();
    }

}
