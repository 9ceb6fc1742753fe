/*
 * Builds the knowledge-bank panel inside a pull-to-refresh scroll view, in one of two modes chosen
 * at construction. ALL mode shows document, video and activity totals plus the circle's owner and
 * system administrator; STUDY mode shows collected, recommended and own courses. Pulling down or
 * calling execData fires the HTTP requests. loadData fills three count labels and up to four
 * course titles per section, looking up numbered view IDs through reflection on R.id. In ALL mode
 * the owner request only stores ownerModel, and the administrator response then calls initUser
 * with whatever ownerModel holds at that moment.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshScrollView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgebankView extends RefreshScrollView implements View.OnClickListener {
    private final String TAG = "KBAllView";
    /**
     * Mode values, also sent as the "type" extra; the third section sends 3 next to these two.
     */
    public static final int ALL = 1;
    public static final int STUDY = 2;
    private BaseActivity mActivity = null;
    private int mType = ALL;
    private LayoutInflater layoutInflater = null;
    private View llMain = null;
    private TextView tvBottom = null;
    private CustomApplication application = null;
    /**
     * Set by execData and never cleared, so isLoad() reports whether a load has been started at
     * least once.
     */
    private boolean isLoad = false;
    private BitmapManage bitmapManage = null;
    //timeLong 上次查询时间
    private SharedPreferences sharedPreferences = null;
    /**
     * Read at construction and appended to the ALL-mode URL; the success handler of loadData
     * clears it to an empty string, so later refreshes of the same view send an empty timeLong.
     */
    private String timeLong = "";

    private LinearLayout bankSystemLayout = null;
    private LinearLayout bankUserLayout = null;
    private LinearLayout bankMoreLayout = null;
    /**
     * Owner of the current study circle, written by the loadUserData response and read by the
     * loadSysUserData response; stays null until that response arrives.
     */
    private UserModel ownerModel = null;

    public KnowledgebankView(BaseActivity activity, int type) {
        super(activity);
        mActivity = activity;
        this.mType = type;
        application = (CustomApplication)activity.getApplication();
        layoutInflater = LayoutInflater.from(mActivity);
        bitmapManage = BitmapManage.getInstance(mActivity);
        sharedPreferences = mActivity.getSharedPreferences("ZXVLearning", Activity.MODE_PRIVATE);
        // An empty string is used when no query time has been stored yet.
        timeLong = sharedPreferences.getString("timeLong", "");
        initializa();
        // Pull-to-refresh runs the full load, the same path as an explicit execData call.
        this.setHeaderRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                execData();
            }
        });
    }

    /**
     * 初始化UI控件
     */
    private void initializa() {
        // The two modes use different layouts, but both must declare ll_1 to ll_3 and the numbered
        // item views that loadData looks up by name.
        int layId = R.layout.view_knowledge_bank_all;
        if (mType == STUDY) {
            layId = R.layout.view_knowledge_bank_study;
        }
        llMain = layoutInflater.inflate(layId, null);
        this.addChildView(llMain);
        // Resolves R.id.ll_1, ll_2 and ll_3 by field name; getInt ignores the object passed
        // because these fields are static. A missing field or view is logged and skipped, so the
        // other sections still get the click listener.
        for (int i = 1; i < 4; i++) {
            try {
                // 查找相对应的控件ID
                int id = R.id.class.getDeclaredField("ll_" + i).getInt(mActivity);
                llMain.findViewById(id).setOnClickListener(this);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // Only the ALL layout has the bottom user-count label; tvBottom stays null in STUDY mode
        // and is written only in the ALL branch of loadData.
        if (mType != STUDY) {
            tvBottom = (TextView)llMain.findViewById(R.id.tv_bottom);
        }
    }

    /*
   * 学习圈的系统管理员跟拥有人
   * */
    private void initUser(UserModel sysDatas, UserModel datas) {
        // Only the ALL layout has the owner and administrator rows, so STUDY mode binds nothing
        // here.
        if (mType == ALL) {
            bankSystemLayout = (LinearLayout) llMain.findViewById(R.id.bank_system_layout);
            bankUserLayout = (LinearLayout) llMain.findViewById(R.id.bank_user_layout);
            bankMoreLayout = (LinearLayout) llMain.findViewById(R.id.bank_more_layout);

            CircularImage bankUserImage = (CircularImage) llMain.findViewById(R.id.bank_user_image);
            TextView bankUserName = (TextView) llMain.findViewById(R.id.bank_user_name);

            CircularImage bankSysUserImage = (CircularImage) llMain.findViewById(R.id.bank_system_user_image);
            TextView bankSysUserName = (TextView) llMain.findViewById(R.id.bank_system_user_name);

            // Either user may be null if its request failed or, for the owner, had not yet
            // answered; that row then keeps its layout defaults. Avatar paths are relative and get
            // the server host as a prefix.
            if (datas != null) {
                bitmapManage.get("http://www.learning-platform.example"+datas.getAvatar(), bankUserImage);
                bankUserName.setText(datas.getFullName());
            }
            if (sysDatas != null) {
                bitmapManage.get("http://www.learning-platform.example"+sysDatas.getAvatar(), bankSysUserImage);
                bankSysUserName.setText(sysDatas.getFullName());
            }
            // Listeners are attached even for null users, and Lisenter ignores the tap in that
            // case. The "more" row shares the owner's listener but always opens the user list.
            bankSystemLayout.setOnClickListener(new Lisenter(sysDatas));
            bankUserLayout.setOnClickListener(new Lisenter(datas));
            bankMoreLayout.setOnClickListener(new Lisenter(datas));
        }
    }

    /**
     * Click handler for the owner, administrator and "more" rows, holding the user whose screen
     * should open.
     */
    private class Lisenter implements View.OnClickListener {
        private UserModel userModel = null;

        public Lisenter(UserModel userModel) {
            this.userModel = userModel;
        }

        @Override
        public void onClick(View v) {
            bankSystemLayout = (LinearLayout) llMain.findViewById(R.id.bank_system_layout);
            bankUserLayout = (LinearLayout) llMain.findViewById(R.id.bank_user_layout);
            bankMoreLayout = (LinearLayout) llMain.findViewById(R.id.bank_more_layout);
            // The "more" row needs no user, so it is handled before the null check.
            if(v.getId()==R.id.bank_more_layout)
            {
                Intent intent = new Intent(mActivity, KBUserActivity.class);
                mActivity.startActivity(intent);
            }else
            {
                // 用户数据尚未加载时不跳转
                if (userModel == null) {
                    return;
                }
                Intent intent = new Intent(mActivity, KBAdminOrOwnerAtivity.class);
                // The detail screen receives the user's ID and full name as extras.
                intent.putExtra("userId", userModel.getId());
                intent.putExtra("fullName", userModel.getFullName());
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For ll_1, ll_2 and ll_3 the "type" extra is 1, 2 and 3. ALL mode always opens
        // KBAllActivity with the signed-in user's ID and TAG "1". STUDY mode opens KBStudyActivity
        // for the first two sections and KBRecommendActivity for the third.
        if (v.getId() == R.id.ll_1) {
            if (mType == ALL) {
                Intent intent = new Intent(mActivity, KBAllActivity.class);
                intent.putExtra("type", ALL);
                intent.putExtra("otherUserId", application.getUserModel().getId());
                intent.putExtra("TAG", "1");
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, KBStudyActivity.class);
                intent.putExtra("type", ALL);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_2) {
            if (mType == ALL) {
                Intent intent = new Intent(mActivity, KBAllActivity.class);
                intent.putExtra("type", STUDY);
                intent.putExtra("otherUserId", application.getUserModel().getId());
                intent.putExtra("TAG", "1");
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, KBStudyActivity.class);
                intent.putExtra("type", STUDY);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_3) {
            if (mType == ALL) {
                Intent intent = new Intent(mActivity, KBAllActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("otherUserId", application.getUserModel().getId());
                intent.putExtra("TAG", "1");
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, KBRecommendActivity.class);
                intent.putExtra("type", 3);
                // Started for a result with request code 10, so the outcome goes to the hosting
                // activity's onActivityResult, not to this view.
                mActivity.startActivityForResult(intent, 10);
            }
        }
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * Marks the view loaded, then starts the course request and, in ALL mode, the owner and
     * administrator requests. All three run asynchronously, with no order between them.
     */
    public void execData() {
        isLoad = true;
        loadData();
        if (mType == ALL) {
            loadUserData();
            loadSysUserData();
        }
    }

    private void loadData() {
        showHeaderLoading();
        // STUDY mode asks for page 1 with four items per section, which matches the four title
        // slots per section; ALL mode instead sends the stored timeLong. Both use the current
        // circle's ID, so a circle must be selected before loading.
        String url = "/bankCourse/bankCourseService.jws?studyAll&studyCircle="+application.getCircleListModel().getId()+"&page_no=1&page_size=4";
        if (mType == ALL) {
            url = "/bankCourse/bankCourseService.jws?all&&studyCircle="+application.getCircleListModel().getId()+"&timeLong=" + timeLong;
        }
        HttpParam httpParam = new HttpParam("GET");
        httpParam.setUrl("http://www.learning-platform.example" + url);
        // No model class is given, so success treats the result as the raw JSON string.
        ModelTask httpTask = new ModelTask(httpParam, mActivity, null, 3);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int value) {

            }

            @Override
            public void success(Object datas) {
                showHeaderDone();
                try {
                    JSONObject objJson = new JSONObject((String) datas).getJSONObject("obj");
                    int[] counts = null;
                    JSONArray[] courses = null;
                    if (mType == ALL) {
                        // In ALL mode, the stored "timeLong" is overwritten with the stored
                        // "nextTimeLong" (empty if never set) as soon as a response arrives; the
                        // value this request used is the one in the timeLong field.
                        String nextTimeLong = sharedPreferences.getString("nextTimeLong", "");
                        sharedPreferences.edit().putString("timeLong", nextTimeLong).commit();
                        counts = new int[]{objJson.getInt("docNum"), objJson.getInt("videoNum"), objJson.getInt("activityNum")};
                        int[] countUpdates = new int[]{objJson.getInt("docNumLatest"), objJson.getInt("videoNumLatest"), objJson.getInt("activityNumLatest")};
                        int userNum = objJson.getInt("userNum");
                        JSONArray docsJson = objJson.getJSONArray("docs");
                        JSONArray videosJson = objJson.getJSONArray("videos");
                        JSONArray activitysJson = objJson.getJSONArray("activitys");
                        courses = new JSONArray[]{docsJson, videosJson, activitysJson};

                        //更新用户数
                        tvBottom.setText("知识账户 ");
                        // The user count is appended as HTML so it appears in its own colour after
                        // the label text.
                        tvBottom.append(Html.fromHtml(new StringBuilder("  <font color='#50c5cc'>").append(userNum).append("</font>").toString()));
                    } else {
                        counts = new int[]{objJson.getInt("collectNum"), objJson.getInt("recommendNum"), objJson.getInt("myNum")};
                        JSONArray collectsJson = objJson.getJSONArray("collects");
                        JSONArray recommendsJson = objJson.getJSONArray("recommends");
                        JSONArray myCoursJson = objJson.getJSONArray("myCours");
                        courses = new JSONArray[]{collectsJson, recommendsJson, myCoursJson};
                    }

                    //更新数量和显示条目名称
                    for (int i = 1; i < 4; i++) {
                        int id = R.id.class.getDeclaredField("tv_item_num_" + i).getInt(mActivity);
                        TextView tvItem = (TextView) llMain.findViewById(id);
                        tvItem.setText(String.valueOf(counts[i - 1]));

                        JSONArray datas2 = courses[i - 1];
                        // At most four titles are shown per section, and the loop stops early when
                        // the array is shorter. With two documents, tv_1_1 and tv_1_2 are filled
                        // and slots 3 and 4 keep whatever they showed before.
                        for (int j = 0; j < 4; j++) {
                            if (j == datas2.length()) {
                                break;
                            }
                            JSONObject itemJson = datas2.getJSONObject(j);
                            id = R.id.class.getDeclaredField("tv_" + i + "_" + (j + 1)).getInt(mActivity);
                            TextView tvItem1 = (TextView) llMain.findViewById(id);
                            tvItem1.setText(itemJson.getString("courseName"));

                            id = R.id.class.getDeclaredField("layout_word_" + i + "_" + (j + 1)).getInt(mActivity);
                            LinearLayout linerLayout = (LinearLayout) llMain.findViewById(id);
                            // A row whose courseName is empty is hidden rather than shown blank.
                            if(!StringUtil.isEmpty(itemJson.getString("courseName")))
                            {
                               linerLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                linerLayout.setVisibility(View.GONE);
                            }
                            // Separators are looked up only for rows 1 to 3 (liner_word_i_1 to
                            // liner_word_i_3), so the fourth row has none; each separator follows
                            // its row's visibility.
                            if(j!=3)
                            {
                                id = R.id.class.getDeclaredField("liner_word_" + i + "_" + (j + 1)).getInt(mActivity);
                                LinearLayout line = (LinearLayout) llMain.findViewById(id);
                                if(!StringUtil.isEmpty(itemJson.getString("courseName")))
                                {
                                    line.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    line.setVisibility(View.GONE);
                                }

                            }
                        }
                        if (mType == ALL) {
                            id = R.id.class.getDeclaredField("btn_item_" + i).getInt(mActivity);
                            Button button = (Button) llMain.findViewById(id);
                        }
                    }
                    // Cleared after the first successful parse, so only the first request from
                    // this view sends the time read at construction.
                    timeLong = "";
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                    Toast.makeText(mActivity, "解析数据错误！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException error) {
                // The header loading state is ended on failure too, so the refresh indicator does
                // not stay visible.
                showHeaderDone();
                Toast.makeText(mActivity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }

    /**
     * 学习圈的拥有人
     */
    private void loadUserData() {
        HttpParam httpParam = new HttpParam("GET");
        // Asks for the owner of the current circle; the response is only stored and is shown later
        // when the administrator response calls initUser.
        httpParam.setUrl("http://www.learning-platform.example" + "/user/userService.jws?findStudyCircleOwner&&studyCircleId="+application.getCircleListModel().getId());
        ModelTask httpTask = new ModelTask(httpParam, mActivity, UserModel.class, 2);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int value) {
            }

            @Override
            public void success(Object datas) {
                ownerModel = (UserModel) datas;
            }

            @Override
            public void fail(BaseTask.RemoteTaskException error) {
                Toast.makeText(mActivity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }

    /**
     * 学习圈的系统管理员
     */
    private void loadSysUserData() {
        HttpParam httpParam = new HttpParam("GET");
        // Unlike the owner request, this one sends no circle ID.
        httpParam.setUrl("http://www.learning-platform.example" + "/user/userService.jws?adminUserList&&");
        ModelTask httpTask = new ModelTask(httpParam, mActivity, UserModel.class, 2);
        httpTask.setNeedShowDialog(false);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int value) {
            }

            @Override
            public void success(Object datas) {
                UserModel sysDatas = (UserModel) datas;
                // Passes ownerModel as it stands now. If the owner request has not answered yet,
                // the value is null and the owner row stays unfilled until the next refresh.
                initUser(sysDatas, ownerModel);
            }

            @Override
            public void fail(BaseTask.RemoteTaskException error) {
                Toast.makeText(mActivity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }


}
