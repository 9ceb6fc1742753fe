/*
 * Loads one test by examId, builds a row per question and option at runtime, lets the user tick
 * one option per question when canChoice is set, and posts the answers. onCreate reads the course
 * and exam ids from the intent, then loadData fetches the test; its success callback stores the
 * model, takes the exam type from it and calls initItem to build the views. onCheckedChanged keeps
 * one tick per question and mirrors it into the option models' select flags, which submitData
 * reads to build the request. A successful submit opens KBTestResultActivity with the returned
 * userTestId and closes this screen.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.models.KBOptionModel;
import com.zx.vlearning.activitys.knowledgebank.models.KBQuestionModel;
import com.zx.vlearning.activitys.knowledgebank.models.KBTestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识钱库测评功能
 */
public class KBTestActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private final String TAG = "KBTestActivity";
	
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	private TextView tvTestTitle = null;
	private LinearLayout llContent = null;

	/**
	 * Sent unchanged with the submission; examType is replaced by the server's value once the test
	 * loads.
	 */
	private String courseId = null;
	private String courseType = null;
	private String examId = null;
	private String examType = null;
	// 测评是否可选
	private boolean canChoice = false;

	private KBTestModel testModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		Intent intent = this.getIntent();
		if(intent != null){				
			
			courseId = intent.getStringExtra("courseId");
			courseType = intent.getStringExtra("courseType");
			examId = intent.getStringExtra("examId");
			examType = intent.getStringExtra("testType");
			canChoice = intent.getBooleanExtra("canChoice", false);
			
		}
		
		initViews();
		initEvents();
		
		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("测评");
		
		btnRight = (Button) findViewById(R.id.btnRight);
		// Without canChoice the submit button keeps its layout visibility and the checkboxes are
		// built unclickable, so the test is view-only.
		if(canChoice){
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundColor(0);
			btnRight.setText("提交");
		}

		tvTestTitle = (TextView) findViewById(R.id.tv_test_title);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
	}

	/**
	 * 初始化项
	 */
	private void initItem() {

		// Builds views from testModel, so it must run only after loadData succeeds. Each question
		// gets a vertical block tagged with its 1-based number, holding a separator line and a row
		// for the stem and for each option, plus a closing line; each row is index, text and, for
		// options, a checkbox at child 2. With 4 options the block has 11 children and the option
		// rows sit at 3, 5, 7 and 9, which onCheckedChanged relies on.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemParams.topMargin = 40;

		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 80);
		LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
				30, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.weight = 1;
		LinearLayout.LayoutParams params=null;	
		// Exam type 2 indents the option text and prepares the weighted params used by the first
		// option row below.
		if("2".equals(examType)){
			contentParams.leftMargin=30;
			params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.weight=1;
		}
		LinearLayout.LayoutParams ckParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTestTitle.setText(testModel.getTitle());

		for (int j = 0; j < testModel.getQuestionList().size(); j++) {

			KBQuestionModel questionModel = testModel.getQuestionList().get(j);

			LinearLayout llItem = new LinearLayout(this);
			llItem.setTag(j + 1);
			llItem.setOrientation(LinearLayout.VERTICAL);
			llContent.addView(llItem, itemParams);
			// One pass more than the option count: pass 0 builds the stem row and pass i builds
			// option i-1.
			for (int i = 0; i < questionModel.getOptionList().size() + 1; i++) {

				TextView tvLine = new TextView(this);
				tvLine.setBackgroundColor(Color.parseColor("#BCBDC1"));
				llItem.addView(tvLine, lineParams);

				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setBackgroundColor(Color.WHITE);
				ll.setPadding(10, 0, 10, 0);
				llItem.addView(ll, llParams);

				TextView tvIndex = new TextView(this);
				tvIndex.setGravity(Gravity.CENTER_VERTICAL);
				ll.addView(tvIndex, indexParams);

				TextView tvContent = new TextView(this);
				tvContent.setBackgroundColor(Color.TRANSPARENT);
				tvContent.setSingleLine(true);
				tvContent.setGravity(Gravity.CENTER_VERTICAL);
				ll.addView(tvContent, contentParams);
				
				if (i == 0) {
					
					// The container's child count already includes this block, so it serves as the
					// question number shown.
					tvIndex.setText(String.valueOf(llContent.getChildCount()));
					tvContent.setHint(questionModel.getQuestionContent());
					
					// 测评类型为2时隐藏题干行
					if("2".equals(examType)){
						ll.setVisibility(View.GONE);
					}
					

				} else {

					KBOptionModel optionModel = questionModel.getOptionList()
							.get(i - 1);

					tvIndex.setTextColor(Color.parseColor("#BCBDC1"));
					// Letters run from A for the first option, so option 3 gets C.
					tvIndex.setText(String.valueOf((char) ('A' + i - 1)));
					// For type 2 the letters are hidden and the first option row shows the
					// question number instead, standing in for the hidden stem row.
					if("2".equals(examType)){
						tvIndex.setVisibility(View.GONE);
						
						if(i==1){
							tvIndex.setVisibility(View.VISIBLE);
							tvIndex.setText(String.valueOf(llContent.getChildCount()));
							
							tvContent.setLayoutParams(params);
						}
					}

					tvContent.setTextColor(Color.parseColor("#BCBDC1"));
					tvContent.setText(optionModel.getOptionContent());

					CheckBox ck = new CheckBox(this);
					// One-based option number; onCheckedChanged subtracts one to index the option
					// list.
					ck.setTag(i);
					ck.setButtonDrawable(R.drawable.ck_kb_selector);
					ck.setClickable(canChoice);
					ll.addView(ck, ckParams);
					
					if(canChoice){
						ck.setOnCheckedChangeListener(this);
					}
					
				}
			
			}

			TextView tvLine = new TextView(this);
			tvLine.setBackgroundColor(Color.parseColor("#BCBDC1"));
			llItem.addView(tvLine, lineParams);
			
		}

	}

	/**
	 * 初始化控件事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The checkbox sits in an option row whose parent is the question block built by initItem.
		LinearLayout llItem = (LinearLayout) buttonView.getParent()
				.getParent();

		if (isChecked) {

			// 选项行位于奇数下标，取消同一题中其他选项的勾选
			for (int i = 1; i < llItem.getChildCount() / 2; i++) {

				// A block has 2n+3 children for n options, so halving gives n+1 and i runs 1 to n,
				// reaching the option rows at 2i+1.
				LinearLayout ll = (LinearLayout) llItem.getChildAt(i * 2 + 1);
				CheckBox ck = (CheckBox) ll.getChildAt(2);
				// Unticking the others re-enters this listener with isChecked false, which changes
				// nothing.
				if (ck != buttonView) {
					ck.setChecked(false);
				}

			}

			int questionIndex = (Integer) llItem.getTag() - 1;
			int optionIndex = (Integer) buttonView.getTag() - 1;
			KBQuestionModel questionModel = testModel.getQuestionList().get(
					questionIndex);
			for (int i = 0; i < questionModel.getOptionList().size(); i++) {

				KBOptionModel optionModel = questionModel.getOptionList().get(
						i);
				// Marks only the ticked option as selected, so each question's model holds one
				// choice; unticking a box without ticking another leaves its flag set.
				optionModel.setSelect(optionIndex == i);

			}

		}

	}

	@Override
	public void onClick(View v) {

		if (v == ibtnLeft) {

			finish();

		} else if (v == btnRight) {

			submitData();

		}

	}
	
	/**
	 * 请求测评数据
	 */
	private void loadData() {

		// Fetches the test by examId with the task's progress dialog shown.
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.learning-portal.example/bankCourse/testService.jws?"
				+ "getTest&id=" + examId);

		ModelTask httpTask = new ModelTask(httpParam, this, KBTestModel.class,
				2);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				testModel = (KBTestModel) value;
				// The server's exam type replaces the intent value before initItem reads it, and
				// is what submitData and the result screen receive.
				examType=testModel.getExamType();
				initItem();

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {

				Toast.makeText(KBTestActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();

			}
		});

		httpTask.execute();

	}

	/**
	 * 测评提交
	 */
	private void submitData() {

		// Nothing can be submitted until the test has loaded.
		if (testModel == null) {
			return;
		}
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.learning-portal.example/bankCourse/testService.jws?"
				+ "submitTest");
		httpParam.setParam("courseId", courseId);
		httpParam.setParam("courseType", courseType);
		httpParam.setParam("examId", examId);
		httpParam.setParam("testType", examType);
		// Answers go as numbered pairs counted from 1, so the second question's answer uses
		// questionId2 and questionOptionId2, with questionNum giving how many pairs to expect.
		httpParam.setParam("questionNum",
				String.valueOf(testModel.getQuestionList().size()));
		for (int i = 0; i < testModel.getQuestionList().size(); i++) {

			KBQuestionModel questionModel = testModel.getQuestionList().get(i);

			httpParam.setParam("questionId" + (i + 1),
					questionModel.getQuestionId());

			int count = 0;
			// The first selected option is sent; if none is selected, count reaches the option
			// count and a prompt naming the question stops the submit before any request. A
			// question with no options adds no option parameter and raises no prompt.
			for (KBOptionModel optionModel : questionModel.getOptionList()) {

				if (optionModel.isSelect()) {

					httpParam.setParam("questionOptionId" + (i + 1),
							optionModel.getOptionId());
					break;

				} else {

					count++;
					if (count == questionModel.getOptionList().size()) {

						AlertDialogUtil.showDialog(KBTestActivity.this,
								"温馨提示", "请选择问题" + (i + 1));
						return;

					}

				}

			}

		}

		// No model class is given, so success receives the response text to parse.
		ModelTask httpTask = new ModelTask(httpParam, this, null,
				3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				try {

					JSONObject objJson = new JSONObject((String) value)
							.getJSONObject("obj");

					// A missing userTestId or malformed text goes to the catch, which keeps this
					// screen open.
					String userTestId = objJson.getString("userTestId");

					Intent intent = new Intent(KBTestActivity.this,
							KBTestResultActivity.class);
					intent.putExtra("userTestId", userTestId);
					intent.putExtra("testType", examType);
					startActivity(intent);

					// Finishing after starting the result screen means going back from it does not
					// return to the completed test.
					finish();

				} catch (JSONException e) {

					LogUtil.e(TAG, e.getMessage());

					Toast.makeText(KBTestActivity.this, "解析数据错误！",
							Toast.LENGTH_SHORT).show();

				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {

				Toast.makeText(KBTestActivity.this, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();

			}
		});

		httpTask.execute();

	}

}
