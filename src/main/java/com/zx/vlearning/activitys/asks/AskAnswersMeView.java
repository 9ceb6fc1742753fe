/*
 * Scrollable menu of four text rows, each opening a list of the user's own question-and-answer
 * activity. Each row's tag numbers it from 1 to 4; rows 1 to 3 open MyAskAnswerActivity with that
 * tag as its "type" extra, matching that activity's MY_ASK, MY_ANSWER and AT_ME values, while row
 * 4 opens AllAnswerActivity with type 2.
 */
package com.zx.vlearning.activitys.asks;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zx.vlearning.R;

/**
 * 我的提问和回答界面
 * 
 */
public class AskAnswersMeView extends ScrollView implements View.OnClickListener {

	private Context mContext = null;

	public AskAnswersMeView(Context context) {
		super(context);
		mContext = context;
		initializa();
	}

	private void initializa() {
		String[] titleStrs = { "我的提问", "我的回答", "@我的问题", "未阅读的回答" };
		LinearLayout llMain = new LinearLayout(mContext);
		llMain.setOrientation(LinearLayout.VERTICAL);
		this.addView(llMain);

		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < titleStrs.length; i++) {
			TextView textView = new TextView(mContext);
			// Tags are boxed Integers counted from 1 so onClick can pass them on directly as the
			// type extra.
			textView.setTag(i + 1);
			textView.setBackgroundResource(R.drawable.zx_myself_itemlist_bg);
			textView.setTextSize(16);
			textView.setText(titleStrs[i]);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setOnClickListener(this);
			llMain.addView(textView, tvParams);
		}
	}

	@Override
	public void onClick(View v) {
		// Example: tapping the second row gives index 2 and opens the user's answers; the fourth
		// row goes to a different screen instead.
		int index = (Integer) v.getTag();
		if (index == 4) {
			Intent intent = new Intent(mContext, AllAnswerActivity.class);
			intent.putExtra("type", 2);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, MyAskAnswerActivity.class);
			intent.putExtra("type", index);
			mContext.startActivity(intent);
		}
	}

}
