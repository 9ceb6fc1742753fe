/*
 * Builds the screen for asking a question: text with faces and @mentions, a reward score and up to
 * nine photos, sent in one POST request. onClick checks the input and either launches the photo
 * picker or camera or submits. Photos live in the static Properties.photoInfos list, which the
 * grid adapter shows and onActivityResult refreshes. submitData reads that list, the text, the
 * score and atMap. On success it lowers the user's points locally, clears the list and finishes.
 * Leaving through back() also clears the list, so the static list never carries photos into the
 * next visit.
 */
package com.zx.vlearning.activitys.asks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.CustomGridView;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;
import com.zx.vlearning.components.photoAlbum.adapter.GridAdapter;
import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;
import com.zx.vlearning.components.photoAlbum.util.BitmapUtil;
import com.zx.vlearning.model.AttentionUserModel;
import com.zx.vlearning.model.UserModel;
import com.zx.vlearning.utils.Bimp;
import com.zx.vlearning.utils.Properties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddAskActivity extends BaseActivity implements View.OnClickListener, AttentionUserView.Lisenter {

    private final String TAG = AddAskActivity.class.getSimpleName();

    private ImageButton ibtnLeft = null;

    private TextView tvTitle = null;

    private Button btnRight = null;

    private EditText etContent = null;

    private TextView tvTileScore = null;

    private EditText etScore = null;

    private CustomGridView gridView = null;

    private GridAdapter adapter = null;

    private LinearLayout llBottom = null;

    private ImageButton ibtnPhoto = null;

    private ImageButton ibtnCamera = null;

    private ImageButton ibtnAt = null;

    private ImageButton ibtnFace = null;

    private FaceView faceView = null;

    private AttentionUserView attentionUserView = null;

    private InputMethodManager imm = null;

    private CustomApplication application = null;

    /**
     * Maps each mentioned user's id to their name. Choosing the same user twice overwrites the
     * entry instead of adding the id again. The keys become userIdStr on submit.
     */
    private HashMap<String, String> atMap = null;

    /**
     * The application's user object: its total points limit the reward before sending and are
     * reduced after a successful post.
     */
    private UserModel userModel = null;

    /**
     * Output file of the latest camera launch; photo() sets it and onActivityResult reads it back
     * when the capture returns.
     */
    private Uri uri;

    /**
     * Camera request code; the photo picker uses 10, and onActivityResult switches on both.
     */
    private static final int TAKE_PICTURE = 0x000001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_ask);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        application = (CustomApplication) getApplication();

        atMap = new HashMap<String, String>();
        userModel = ((CustomApplication) getApplication()).getUserModel();

        initViews();
        initEvents();
    }

    private void initViews() {
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("提问");
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundColor(Color.TRANSPARENT);
        btnRight.setText("| 发送");
        etContent = (EditText) findViewById(R.id.et_content);
        tvTileScore = (TextView) findViewById(R.id.tv_title_score);
        etScore = (EditText) findViewById(R.id.et_score);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ibtnPhoto = (ImageButton) findViewById(R.id.ibtn_photo);
        ibtnCamera = (ImageButton) findViewById(R.id.ibtn_camera);
        ibtnAt = (ImageButton) findViewById(R.id.ibtn_at);
        ibtnFace = (ImageButton) findViewById(R.id.ibtn_face);
        gridView = (CustomGridView) findViewById(R.id.gv_add_square);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter shares the static photo list, so any addition appears once
        // notifyDataSetChanged is called.
        adapter = new GridAdapter(this, Properties.photoInfos);
        gridView.setAdapter(adapter);
        faceView = (FaceView) findViewById(R.id.face_view);

        // 初始化数据
        tvTileScore.setText(Html
                .fromHtml("悬赏积分<font color=#A6A6A6 >(不少于10分)</font>"));
    }

    private void initEvents() {
        ibtnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        ibtnPhoto.setOnClickListener(this);
        ibtnCamera.setOnClickListener(this);
        ibtnAt.setOnClickListener(this);
        ibtnFace.setOnClickListener(this);
        // Any focus change hides the face panel, and the bottom toolbar shows only while the
        // content field has focus.
        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                faceView.setVisibility(View.GONE);
                if (hasFocus) {
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    llBottom.setVisibility(View.GONE);
                }
            }
        });
        faceView.setSelectLisenter(new FaceView.SelectLisenter() {

            @Override
            public void onSelect(FaceView faceView, String faceName) {
                // getSelectionEnd is -1 with no cursor. That, or a cursor at the end, appends the
                // face; otherwise it is inserted at the cursor, e.g. cursor 2 in "hello" puts it
                // after "he".
                int index = etContent.getSelectionEnd();
                Editable editable = etContent.getEditableText();
                if (index < 0 || index >= editable.length()) {
                    editable.append(FaceView.formatImage("[" + faceName + "]",AddAskActivity.this));
                } else {
                    editable.insert(index, FaceView.formatImage("[" + faceName + "]",AddAskActivity.this));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            back();
        } else if (v == btnRight) {
            // Checks run in order: empty content, empty score, score under 10, score above the
            // user's points. Only input passing all four is submitted. For example, with 15 points
            // and a reward of 20 the "not enough points" dialog shows.
            String contentStr = etContent.getText().toString().trim();
            if (StringUtil.isEmpty(contentStr)) {
                AlertDialogUtil.showDialog(this, "温馨提示", "问题内容不能为空！");
            } else {
                String scoreStr = etScore.getText().toString().trim();
                if (StringUtil.isEmpty(scoreStr)) {
                    AlertDialogUtil.showDialog(this, "温馨提示", "悬赏金额！");
                } else if (Integer.parseInt(scoreStr) < 10) {
                    AlertDialogUtil
                            .showDialog(this, "温馨提示", "悬赏金额不能少于10分！");
                } else {
                    if (StringUtil.toInt(userModel.getTotalPoint()) < StringUtil
                            .toInt(scoreStr)) {
                        AlertDialogUtil
                                .showDialog(this, "温馨提示", "您的积分不足！");
                    } else {
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // 提交数据
                        submitData();
                    }
                }
            }
        } else if (v == ibtnPhoto) {
            // The limit of nine is checked before launching; the camera result checks it again
            // with a < 9 test.
            if (Properties.photoInfos.size() == 9) {
                AlertDialogUtil.showDialog(this, "温馨提示", "最多只能选择9张图片");
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SelectPhotoActivity.class);
                startActivityForResult(intent, 10);
            }
        } else if (v == ibtnCamera) {
            if (Properties.photoInfos.size() == 9) {
                AlertDialogUtil.showDialog(this, "温馨提示", "最多只能选择9张图片");
            } else {
                photo();
            }
        } else if (v == ibtnAt) {
            // The keyboard and face panel are hidden so they don't cover the mention picker, which
            // is created once and reused.
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
            faceView.setVisibility(View.GONE);

            if (attentionUserView == null) {
                attentionUserView = new AttentionUserView(this, false);
                attentionUserView.setLisenter(this);
            }
            attentionUserView.show();
        } else if (v == ibtnFace) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
            faceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelect(AttentionUserView attentionUserView,
                         List<AttentionUserModel> datas) {
        // Each chosen user adds "@name " to the text and an id entry to atMap.
        for (AttentionUserModel model : datas) {
            etContent.append("@" + model.getName() + " ");
            atMap.put(model.getId(), model.getName());
        }
    }

    // 返回上个页面
    private void back() {
        // Clearing the shared photo list here keeps the next opening of this screen from showing
        // these photos.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        Properties.photoInfos.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling runs first, then back(), so a hardware back also hides the
        // keyboard and clears the photo list.
        super.onBackPressed();
        back();
    }

    public void photo() {
        // A millisecond timestamp in the file name keeps successive captures from overwriting each
        // other.
        uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this) + System.currentTimeMillis() + ".png"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // This case has no break, so it falls through to case 10 and the grid refreshes
                // after both camera and picker results. A cancelled capture, or one taken while
                // nine photos are held, adds nothing.
                if (Properties.photoInfos.size() < 9 && resultCode == RESULT_OK) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPath_file("file://" + uri.getPath());
                    photoInfo.setPath_absolute(uri.getPath());
                    Properties.photoInfos.add(photoInfo);
                }
            case 10:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    // 提交数据
    private void submitData() {
        // Joins the mentioned ids with commas and no trailing separator, e.g. keys 7 and 9 give
        // "7,9"; with no mentions it is an empty string.
        Iterator<String> iterator = atMap.keySet().iterator();
        StringBuffer idSB = new StringBuffer();
        while (iterator.hasNext()) {
            idSB.append(idSB.length() > 0 ? "," : "").append(iterator.next());
        }
        HttpParam httpParam = new HttpParam("POST");
        httpParam.setUrl("https://api.asks.example/problem/problemService.jws?ask");
        httpParam.setParam("studyCircle", application.getCircleListModel()
                .getId());
        httpParam.setParam("content", etContent.getText().toString());
        httpParam.setParam("userIdStr", idSB.toString());
        httpParam.setParam("point", etScore.getText().toString());
        int imgCount = 0;
        // imgCount rises only after decoding and rotation succeed, so parameter names stay
        // contiguous. With three photos where the second fails, it sends imgFile1 and imgFile2 and
        // imgCount "2".
        for (int i = 0; i < Properties.photoInfos.size(); i++) {
            try {
                Bitmap bitmap = Bimp.revitionImageSize(Properties.photoInfos.get(i).getPath_absolute());
                bitmap = BitmapUtil.reviewPicRotate(bitmap, Properties.photoInfos.get(i).getPath_absolute());
                httpParam.setParam("imgFile" + (++imgCount), bitmap);
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        httpParam.setParam("imgCount", String.valueOf(imgCount));
        // The logged-in user's key goes with the request alongside the other parameters.
        httpParam.setParam("l_key", application.getUserModel().getKey());
        ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
        httpTask.setNeedShowDialog(true);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object model) {
                // Deducts the reward locally so the shown balance matches without reloading, e.g.
                // 50 points and reward 20 leave "30".
                int point = StringUtil.toInt(userModel.getTotalPoint())
                        - StringUtil.toInt(etScore.getText().toString());
                userModel.setTotalPoint(String.valueOf(point));
                // The shared list is cleared before finishing, as back() does, so a finished post
                // leaves no photos behind.
                Properties.photoInfos.clear();
                Toast.makeText(AddAskActivity.this, "发布成功！",
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException exception) {
                // On failure the server's message is shown and the screen stays open with its
                // input, so the user can send again.
                Toast.makeText(AddAskActivity.this,
                        exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.execute();
    }
}
