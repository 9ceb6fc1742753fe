/*
 * Collects free-text feedback and POSTs it as the "content" parameter to the suggestion service.
 * The send button triggers sendData, which validates the text before building the request; success
 * closes the screen and failure keeps it open with an error toast.
 */
package com.zx.vlearning.activitys.user;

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
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "FeedbackActivity";

	private TextView tvTitle = null;
	private ImageButton ibtnBack = null;
	private Button btnSend = null;
	private EditText etFeedback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initEvent();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		btnSend = (Button) findViewById(R.id.btnRight);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setBackgroundResource(0);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnSend.setText("| 发送");
		tvTitle.setText("意见反馈");

		etFeedback = (EditText) findViewById(R.id.et_feedback);

	}

	private void initEvent() {
		ibtnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == btnSend) {
			sendData();
		}
	}

	private void sendData() {
		// Trimmed so that input made only of spaces counts as empty and is rejected with a toast
		// before any request is made.
		String info = etFeedback.getText().toString().trim();
		if (StringUtil.isEmpty(info)) {
			Toast.makeText(getApplicationContext(), "意见不能为空...",
					Toast.LENGTH_SHORT).show();
			return;
		}

		HttpParam params = new HttpParam();
		params.setType("POST");
		params.setUrl("http://www.learnhub.example/common/commonService.jws?suggestion");

		params.setParam("content", info);

		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "发送成功！",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// On failure the activity stays open, so the typed text is kept for another
				// attempt.
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}

			@Override
			public void update(int process) {

			}

		});

		// Shows a blocking progress dialog with this text while the request runs, which keeps the
		// user from sending the same feedback twice.
		task.setDialogText("正在提交");
		task.setNeedShowDialog(true);
		task.execute();
	}
}
