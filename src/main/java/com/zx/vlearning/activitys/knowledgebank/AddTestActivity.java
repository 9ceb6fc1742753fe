/*
 * Builds a multiple-choice test form in which each question is a block of views created in code,
 * then checks it and posts it. onCreate lays out one empty block, and the add button appends more.
 * Each block holds a question row and four option rows, each option with a checkbox, and
 * onCheckedChanged keeps at most one box checked per block. On submit, onClick checks the title
 * and every field, then submitData walks the same view tree by child index to build numbered
 * request fields. The layout built by addItem is the only record of the test, so both readers
 * depend on its child order.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

/**
 * 编辑测评问卷
 *
 */
public class AddTestActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private final String TAG = AddTestActivity.class.getSimpleName();

	private ImageButton btnLeft = null;// 顶部导航 左按钮
	private TextView tvTitle = null;// 标题
	private Button btnRight = null;// 顶部导航 右按钮
	private EditText etTitle = null;// 测评标题
	private LinearLayout llTest = null;// 试题
	private ImageButton ibtnAdd = null;// 增加题目

	/**
	 * Letters for the four option rows: option row j (1 to 4) of a block uses indexs[j - 1], so
	 * the length must match the four answer rows built in addItem.
	 */
	private String[] indexs = { "A", "B", "C", "D" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_test);

		initViews();
		initEvents();
		addItem();
	}

	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("编辑测评问卷");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setText("| 提交");
		etTitle = (EditText) findViewById(R.id.et_title);
		llTest = (LinearLayout) findViewById(R.id.ll_test);
		ibtnAdd = (ImageButton) findViewById(R.id.ibtn_add);
	}

	private void initEvents() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		ibtnAdd.setOnClickListener(this);
	}

	/**
	 * Appends one question block to llTest. The block alternates divider lines and rows: line,
	 * question row, line, option A row, and so on through option D, then a closing line. That
	 * gives 11 children, with row j at child j * 2 + 1. Within a row, child 0 is the label and
	 * child 1 the EditText; option rows also have the CheckBox as child 2.
	 */
	private void addItem() {

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.topMargin = 40;

		LinearLayout llItem = new LinearLayout(this);
		llItem.setOrientation(LinearLayout.VERTICAL);
		// The block is added before its rows are built so that llTest's child count already
		// includes it, giving the first block the label 1, the second 2, and so on.
		llTest.addView(llItem, itemParams);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 80);
		LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(30,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.weight = 1;

		LinearLayout.LayoutParams ckParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < 5; i++) {
			TextView tvLine = new TextView(this);
			tvLine.setBackgroundColor(Color.parseColor("#BCBDC1"));
			llItem.addView(tvLine, lineParams);
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setBackgroundColor(Color.WHITE);
			ll.setPadding(10, 0, 10, 0);
			llItem.addView(ll, llParams);

			TextView tvIndex = new TextView(this);
			tvIndex.setGravity(Gravity.CENTER);
			ll.addView(tvIndex, indexParams);

			EditText etContent = new EditText(this);
			etContent.setBackgroundColor(Color.TRANSPARENT);
			etContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			etContent.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			etContent.setSingleLine(true);
			ll.addView(etContent, contentParams);
			// Row 0 is the question; rows 1 to 4 are options A to D.
			if (i == 0) {
				tvIndex.setText(String.valueOf(llTest.getChildCount()));
				etContent.setHint("问题");
				etContent.setTextColor(Color.parseColor("#BCBDC1"));
				etContent.setTextSize(16);
			} else {
				tvIndex.setTextColor(Color.parseColor("#BCBDC1"));
				tvIndex.setText(indexs[i - 1]);
				etContent.setTextSize(16);
				etContent.setTextColor(Color.parseColor("#BCBDC1"));
				etContent.setHint("答案");
				CheckBox ck = new CheckBox(this);
				ck.setButtonDrawable(R.drawable.ck_kb_selector);
				ck.setOnCheckedChangeListener(this);
				ll.addView(ck, ckParams);
				// Option A starts checked, so each new question has a correct answer by default.
				// At this point the block has only four children, so onCheckedChanged skips its
				// clearing loop.
				if (i == 1)
					ck.setChecked(true);
			}
		}
		TextView tvLine = new TextView(this);
		tvLine.setBackgroundColor(Color.parseColor("#BCBDC1"));
		llItem.addView(tvLine, lineParams);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 每题只允许一个正确答案：选中时取消同题其他选项
		LinearLayout llItem = (LinearLayout) buttonView.getParent().getParent();
		// The row is the box's parent and the block its grandparent. The size test lets the loop
		// run only on finished blocks of 11 children, which skips the default check made while
		// addItem is still building one. Unchecking a box changes nothing else, so a block can end
		// with no box checked.
		if (llItem.getChildCount() >= 10 && isChecked) {
			// childCount / 2 is 5 for a finished block, so i runs from 1 to 4 and covers the
			// option rows at children 3, 5, 7 and 9. Each setChecked(false) calls back here with
			// isChecked false, which returns without looping.
			for (int i = 1; i < llItem.getChildCount() / 2; i++) {
				LinearLayout ll = (LinearLayout) llItem.getChildAt(i * 2 + 1);
				CheckBox ck = (CheckBox) ll.getChildAt(2);
				if (ck != buttonView)
					ck.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {// 关闭
			finish();
		} else if (v == btnRight) {// 提交
			String titleStr = etTitle.getText().toString().trim();
			if (StringUtil.isEmpty(titleStr)){
				AlertDialogUtil.showDialog(this, "温馨提示", "测评标题不能为空！");
				return;
			}
			boolean isEmpty = false;
			String alertMsg = null;
			// Stops at the first empty field, taken block by block and then row by row, so only
			// one message is shown. For example, an empty third row in the second block (i = 1, j
			// = 2) gives the message for question 2, option B.
			for (int i = 0; i < llTest.getChildCount(); i++) {
				LinearLayout llItem = (LinearLayout) llTest.getChildAt(i);
				for (int j = 0; j < llItem.getChildCount() / 2; j++) {
					LinearLayout ll = (LinearLayout) llItem.getChildAt(j * 2 + 1);
					EditText etContent = (EditText) ll.getChildAt(1);
					if (StringUtil.isEmpty(etContent.getText().toString().trim())) {
						isEmpty = true;
						alertMsg = "问题" + (i + 1) + ","
								+ (j == 0 ? "标题" : indexs[j - 1] + "选项") + "内容不能为空！";
						break;
					}
				}
				if (isEmpty)
					break;
			}
			if (isEmpty) {
				AlertDialogUtil.showDialog(this, "温馨提示", alertMsg);
			} else {
				submitData();
			}
		} else if (v == ibtnAdd) {
			addItem();
		}
	}

	private void submitData() {
		// Question and option numbers in the field names are 1-based. For example, the second
		// block's first option goes out as question2OptionContent1, with question2OptionCorrect1
		// set to 1 when its box is checked and 0 otherwise.
		int qCount = llTest.getChildCount();
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.service.example/bankCourse/testService.jws?publishNormalTest");
		httpParam.setParam("title", etTitle.getText().toString());
		httpParam.setParam("questionNum", String.valueOf(qCount));
		for (int i = 0; i < qCount; i++) {
			LinearLayout llItem = (LinearLayout) llTest.getChildAt(i);
			for (int j = 0; j < llItem.getChildCount() / 2; j++) {
				LinearLayout ll = (LinearLayout) llItem.getChildAt(j * 2 + 1);
				EditText etContent = (EditText) ll.getChildAt(1);
				if (j == 0) {
					httpParam.setParam("questionCode" + (i + 1), "");
					httpParam.setParam("questionContent" + (i + 1), etContent.getText().toString());
					// The count is always 4, matching the four option rows that addItem creates.
					httpParam.setParam("optionNum" + (i + 1), "4");
				} else {
					CheckBox ck = (CheckBox) ll.getChildAt(2);
					httpParam.setParam("question" + (i + 1) + "OptionCode" + j, "");
					httpParam.setParam("question" + (i + 1) + "OptionContent" + j, etContent
							.getText().toString());
					httpParam.setParam("question" + (i + 1) + "OptionCorrect" + j, ck.isChecked()? "1": "0");
				}
			}
		}

		ModelTask httpTask = new ModelTask(httpParam, AddTestActivity.this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				Toast.makeText(AddTestActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				// Result code 10 is set only on success; on failure the form stays open with its
				// contents intact.
				setResult(10);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {

				Toast.makeText(AddTestActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		httpTask.execute();
	}
}
