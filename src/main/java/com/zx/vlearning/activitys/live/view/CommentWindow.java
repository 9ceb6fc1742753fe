/*
 * Runs as a centred, full-width activity where the user writes a comment, adds face images and
 * @-mentions, and then posts it. onCreate sizes the window, reads the optional studyCircleId and
 * sets up views and listeners. Focus on the text box shows the bottom toolbar, and the face and @
 * buttons hide the soft keyboard before opening their pickers. Sending trims and checks the text,
 * then submitData posts it with ModelTask. On success the activity returns result code 10 and
 * closes; on failure it stays open and shows a toast. Users picked through AttentionUserView are
 * appended as "@name " text and stored in atMap by user id.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.model.AttentionUserModel;

import java.util.HashMap;
import java.util.List;

/**
 * 发表评论的popWindow类
 */
public class CommentWindow extends BaseActivity implements View.OnClickListener, AttentionUserView.Lisenter {
    private static final String TAG = "CommentWindow";
    private ImageButton ibtnLeft = null;
    private TextView tvTitle = null;
    private Button btnRight = null;
    private EditText etContent = null;
    private ImageButton ibtnAt = null;
    private ImageButton ibtnFace = null;
    private LinearLayout llBottom = null;
    private FaceView faceView = null;
    
    private InputMethodManager imm = null;
    private CustomApplication application = null;
    /**
     * Maps each mentioned user's id to the user's name; a user picked twice keeps one entry but
     * appears twice as an @ mention in the text.
     */
    private HashMap<String, String> atMap = null;
    /**
     * The circle to post into; when it is empty, submitData uses the application's current circle
     * instead.
     */
    private String studyCircleId = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        //弹出窗口大小
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Full width, wrapped height and centre gravity make the activity look like a dialog over
        // the previous screen.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.CENTER);
        p.alpha = 1.0f;      // 设置本身透明度
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        application = (CustomApplication) getApplication();
        atMap = new HashMap<String, String>();
        Intent intent = getIntent();
        if(intent != null){
            studyCircleId  = intent.getStringExtra("studyCircleId");
        }
        
        this.initViews();
        this.initEvents();
    }
    /**
     * 控件初始化
     */
    private void initViews(){
        this.ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
        this.ibtnLeft.setVisibility(View.VISIBLE);
        this.tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
        this.tvTitle.setText(getIntent().getStringExtra("topic"));
        this.btnRight = (Button) this.findViewById(R.id.btnRight);
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setBackgroundColor(Color.TRANSPARENT);
        this.btnRight.setText("| 发送");
        this.etContent = (EditText) this.findViewById(R.id.et_content);
        this.llBottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
        this.ibtnAt = (ImageButton) this.findViewById(R.id.ibtn_at);
        this.ibtnFace = (ImageButton) this.findViewById(R.id.ibtn_face);
        this.faceView = (FaceView) this.findViewById(R.id.face_view);
    }
    
    /**
     * 事件初始化
     */
    private void initEvents(){
    	this.ibtnLeft.setOnClickListener(this);
    	this.btnRight.setOnClickListener(this);
    	this.ibtnAt.setOnClickListener(this);
    	this.ibtnFace.setOnClickListener(this);
    	
    	this.etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 软键盘弹出时还原表情列表
				faceView.setVisibility(View.GONE);
				if (hasFocus) {
					llBottom.setVisibility(View.VISIBLE);
				} else {
					llBottom.setVisibility(View.GONE);
				}
			}
    	});
    	
    	this.faceView.setSelectLisenter(new FaceView.SelectLisenter() {
			@Override
			public void onSelect(FaceView faceView, String faceName) {
				// Inserts the face token at the cursor, and appends it when there is no cursor
				// (-1) or the cursor is at the end. For example, with text "abc", cursor 3 appends
				// and cursor 1 inserts between a and b.
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				if (index < 0 || index >= editable.length()) {
					editable.append(FaceView.formatImage("[" + faceName
							+ "]", CommentWindow.this));
				} else {
					editable.insert(index, FaceView.formatImage("["
							+ faceName + "]", CommentWindow.this));
				}
			}
		});
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        if(v == this.ibtnLeft){
        	// Toggles the soft keyboard with HIDE_NOT_ALWAYS as the hide flag before the window
        	// closes.
        	this.imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            this.finish();
        }else if(v == this.btnRight){
        	// The trimmed copy is used only for the empty check; submitData reads the field again
        	// and sends the text untrimmed.
        	String contentStr =  this.etContent.getText().toString().trim();
        	if (StringUtil.isEmpty(contentStr)) {
    			AlertDialogUtil.showDialog(this, "温馨提示", "发布内容不能为空！");
    			return;
    		}
        	this.imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            this.submitData();
        }else if(v == this.ibtnAt){
        	// The keyboard is hidden first so it does not cover the user picker; the picked users
        	// come back through onSelect below.
        	this.imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			AttentionUserView attentionUserView = new AttentionUserView(this,
					false);
			attentionUserView.setLisenter(this);
			attentionUserView.show();
        }else if(v == this.ibtnFace){
        	// 隐藏软键盘
        	this.imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			// Toggles the face grid between GONE and VISIBLE; any state other than GONE, including
			// INVISIBLE, counts as shown and is hidden.
			if (this.faceView.getVisibility() == View.GONE) {
				this.faceView.setVisibility(View.VISIBLE);
			} else {
				this.faceView.setVisibility(View.GONE);
			}
        }
    }
    
    
    
    /**
     * 发布评论
     */
    private void submitData(){
        HttpParam param = new HttpParam("POST");
        param.setUrl("http://www.app-host.example/common/commonService.jws?comment");
        //圈子信息
        if(!StringUtil.isEmpty(studyCircleId)){
            param.setParam("studyCircle", this.studyCircleId);
        }else{
            param.setParam("studyCircle",application.getCircleListModel().getId());
        }
        param.setParam("content",this.etContent.getText().toString());
        // level 1 and entityType 5 are fixed values sent with every comment; entityId comes from
        // the "courseId" extra.
        param.setParam("level", "1");
        param.setParam("entityId", this.getIntent().getStringExtra("courseId"));
        param.setParam("entityType", "5");
        
        ModelTask task = new ModelTask(param, this, null, 3);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
            
            @Override
            public void update(int process) {
            }
            
            @Override
            public void success(Object value) {
                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                // Result code 10 is returned to the caller to signal that the comment was posted.
                setResult(10);
                finish();
            }
            
            @Override
            public void fail(BaseTask.RemoteTaskException e) {
                // On failure the window stays open with the text intact, so the user can send
                // again.
                LogUtil.e(TAG, e.getErrorMessage());
                Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        task.setNeedShowDialog(true);
        task.execute();
    }
    
    @Override
	public void onSelect(AttentionUserView attentionUserView,
			List<AttentionUserModel> datas) {
		// Each picked user is appended at the end of the text, not at the cursor, followed by a
		// space; an empty list changes nothing.
		for (AttentionUserModel model : datas) {
			this.etContent.append("@" + model.getName() + " ");
			this.atMap.put(model.getId(), model.getName());
		}
	}
}
