/*
 * Lets the user write a note for a course and post it to the course note service. onCreate reads
 * the course id and type from the launching intent, then wires the back and submit buttons. A tap
 * on submit checks the text and hands off to submitData, which posts it through an asynchronous
 * task and closes the screen once the server reports success.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

/**
 * 添加笔记
 *
 */
public class AddNoteActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddNoteActivity.class.getSimpleName();

	private ImageButton ibtnLeft = null;// 顶部导航 左按钮
	private TextView tvTitle = null;// 标题
	private Button btnRight = null;// 顶部导航 右按钮
	private EditText etContent = null;// 笔记内容

	/**
	 * Both course fields stay null when the activity is started without an intent or without these
	 * extras, and are then posted as they are.
	 */
	private String courseId = null;// 课程id；
	private String courseType = null;// 课程类型；

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_note);

		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
			courseType = intent.getStringExtra("courseType");
		}
		
		initViews();
		initEvents();
	}

	private void initViews() {

		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("添加笔记");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("| 提交");
		etContent = (EditText) findViewById(R.id.et_content);
	}

	private void initEvents() {

		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == ibtnLeft) {// 关闭
			finish();
		} else if (v == btnRight) {// 提交
			// The check uses trimmed text, so input of only spaces counts as empty and shows the
			// dialog instead of posting.
			String content = etContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "笔记内容不能为空！");
			} else {
				submitData();
			}
		}
	}

	private void submitData() {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam.setUrl("http://www.service.example/bankCourse/bankCourseService.jws?addCourseNote");
		httpParam.setParam("courseId", courseId);
		httpParam.setParam("courseType", courseType);
		// The posted content is the field's text as typed, not the trimmed copy checked in
		// onClick.
		httpParam.setParam("content", etContent.getText().toString());

		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				// Closing only after success means that when fail runs instead, the screen and its
				// text stay open, so the user can submit again.
				Toast.makeText(AddNoteActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {

				Toast.makeText(AddNoteActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		httpTask.execute();
	}
}
