/*
 * Composes and posts a reply to the question whose id arrives in the intent, with a face picker
 * that inserts image tokens into the text. onCreate reads the title and id and gets the input
 * method manager, then initViews and initEvents wire the header buttons, the face button and the
 * text field. Tapping the face button hides the keyboard and shows the picker, and touching the
 * text field hides the picker again. submitData posts the text with the current study circle's id
 * and closes the screen only on success.
 */
package com.zx.vlearning.activitys.asks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

/**
 *
 * @ClassName: AnswerActivity
 * @Description: 回答提问
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "AnswerActivity";

    private String titleStr = null;
    private ImageButton ibtnLeft = null;
    private TextView tvTitle = null;
    private Button btnRight = null;
    private EditText etContent = null;
    private ImageButton ibtnAt = null;
    private ImageButton ibtnFace = null;
    private FaceView faceView = null;

    private InputMethodManager imm = null;

    /**
     * Question id, sent as the id parameter of the reply.
     */
    private String id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        Intent intent = getIntent();
        if (intent != null) {
            titleStr = intent.getStringExtra("title");
            id = intent.getStringExtra("id");
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
        initEvents();
    }

    private void initViews() {
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText(titleStr);

        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundColor(Color.TRANSPARENT);
        btnRight.setText("| 发送");

        etContent = (EditText) findViewById(R.id.et_content);
        ibtnAt = (ImageButton) findViewById(R.id.ibtn_at);
        // The @ button is hidden on this screen.
        ibtnAt.setVisibility(View.GONE);
        ibtnFace = (ImageButton) findViewById(R.id.ibtn_face);

        faceView = (FaceView) findViewById(R.id.face_view);
    }

    private void initEvents() {
        ibtnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        ibtnAt.setOnClickListener(this);
        ibtnFace.setOnClickListener(this);

        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                faceView.setVisibility(View.GONE);
                // Returning false lets the EditText still handle the touch, so the cursor moves
                // and the keyboard opens as usual.
                return false;
            }
        });

        faceView.setSelectLisenter(new FaceView.SelectLisenter() {
            @Override
            public void onSelect(FaceView faceView, String faceName) {
                // Inserts the formatted "[name]" token at the cursor; a negative or end-of-text
                // position appends it instead. For example, with "ab" and the cursor at 1, the
                // token lands between a and b.
                int index = etContent.getSelectionEnd();
                Editable editable = etContent.getEditableText();
                if (index < 0 || index >= editable.length()) {
                    editable.append(FaceView.formatImage("[" + faceName + "]", AnswerActivity.this));
                } else {
                    editable.insert(index, FaceView.formatImage("[" + faceName + "]", AnswerActivity.this));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        } else if (v == btnRight) {
            submitData();
        } else if (v == ibtnAt) {
            etContent.append("@");
        } else if (v == ibtnFace) {
            // The keyboard is hidden first so the picker takes its place rather than both showing
            // at once.
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
            faceView.setVisibility(View.VISIBLE);
        }
    }

    private void submitData() {
        CustomApplication application = (CustomApplication) getApplication();
        CircleListModel circleModel = application.getCircleListModel();

        // Posts studyCircle, id and content. The content is the text as typed, including any face
        // tokens, and empty text is not checked here.
        HttpParam httpParam = new HttpParam("POST");
        httpParam.setUrl("http://www.server.example/problem/problemService.jws?reply");
        httpParam.setParam("studyCircle", circleModel.getId());
        httpParam.setParam("id", id);
        httpParam.setParam("content", etContent.getText().toString());

        ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
        httpTask.setNeedShowDialog(true);
        httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            @Override
            public void update(int process) {
            }

            @Override
            public void success(Object value) {
                Toast.makeText(AnswerActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                // Finishing only on success leaves the typed text in place after a failure, so the
                // user can send it again.
                finish();
            }

            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(AnswerActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
            }
        });

        httpTask.execute();
    }
}
