/*
 * Shows the result of one test, chosen by the userTestId and testType extras of the launching
 * Intent. onCreate builds the views, swaps the text view for the web view when testType is "2",
 * and then requests the result from the server once. On success, testType "1" writes the total,
 * correct count and score into the TextView as coloured HTML. Testype "2" reads a server path from
 * the reply and opens it in the WebView. Any other testType leaves both views as they are.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KBTestResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Log tag, used only when the JSON reply cannot be parsed.
	 */
	private final String TAG = "KBTestResultActivity";
	private TextView tvTitle = null;
	private TextView tvContent =null;
	private WebView wvContent = null;
	private Button btnFinish = null;
	/**
	 * Both fields stay null when the Intent or an extra is missing, and they are concatenated into
	 * the request URL as they are.
	 */
	private String userTestId = null;
	private String testType = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb_test_result);
		Intent intent = getIntent();
		if(intent != null){
			userTestId = intent.getStringExtra("userTestId");
			testType = intent.getStringExtra("testType");
		}
		initViews();
    	initEvents();
		// Must come after initViews, which assigns both views; for any testType other than "2"
		// their visibility stays as the layout defines it.
		if("2".equals(testType)){
			tvContent.setVisibility(View.GONE);
			wvContent.setVisibility(View.VISIBLE);
		}
		loadData();
	}
    private void initViews(){
    	tvTitle = (TextView)findViewById(R.id.tvTopTitle);
    	tvTitle.setText("测评结果");
    	tvContent = (TextView)findViewById(R.id.tv_content);
    	wvContent = (WebView)findViewById(R.id.wv_content);
    	btnFinish = (Button)findViewById(R.id.btn_finish);
    	// Setting a WebViewClient keeps links opened inside this WebView, and JavaScript is
    	// enabled for the result page it loads.
    	wvContent.setWebChromeClient(new WebChromeClient());
    	wvContent.setWebViewClient(new WebViewClient());
    	wvContent.getSettings().setJavaScriptEnabled(true);
    }
    
    private void initEvents(){
    	btnFinish.setOnClickListener(this);
    }
	@Override public void onClick(View v) {
		if(v == btnFinish){
			finish();
		}
	}
    
    private void loadData() {
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.study-server.example/bankCourse/testService.jws?getTestResult&userTestId="+userTestId+"&testType="+testType);
		// No model class is passed, and the success handler below casts the value to a String and
		// parses it as JSON itself.
		ModelTask httpTask = new ModelTask(httpParam, this,null,3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override public void update(int process) {}

			@Override public void fail(BaseTask.RemoteTaskException exception) {Toast.makeText(KBTestResultActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();}

			@Override public void success(Object value) {
				try {
					// The branch follows the testType extra, not anything in the reply.
					if("1".equals(testType)){
						JSONObject objJson =new JSONObject((String)value);
						JSONObject obj =objJson.getJSONObject("obj");
						// getInt throws JSONException when a key is missing or not numeric, which
						// lands in the catch below; e.g. totalNum 10, correctNum 7, score 70
						// become three lines in black, green and red.
						int totalNum = obj.getInt("totalNum");
						int correctNum = obj.getInt("correctNum");
						int score = obj.getInt("score");
						KBTestResultActivity.this.tvContent.setText(Html.fromHtml("<font color='black'>问题总数："+totalNum+"</font><br />"+
																				 "<font color='green'>问题正确数："+correctNum+"</font><br />"+
																				 "<font color='red'>分数："+score+"</font>"
															));
					}else if("2".equals(testType)){
						// "obj" is a path here, appended to the server host to form the page
						// address.
						String objString = new JSONObject((String)value).getString("obj");
						HashMap<String, String> map = new HashMap<String, String>();
						// Sends the value from HttpUtil.getSessionId as the Cookie header of the
						// page request.
						map.put("Cookie", HttpUtil.getSessionId());
						KBTestResultActivity.this.wvContent.loadUrl("http://www.study-server.example"+objString, map);
					}
				} catch (JSONException e) {
					// Only JSONException is handled here; the user sees a parse-error toast and
					// the views keep their earlier content.
					LogUtil.e(TAG, e.getMessage());
					Toast.makeText(KBTestResultActivity.this, "解析数据错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs asynchronously, so onCreate returns before either callback fires.
		httpTask.execute();
	}

}
