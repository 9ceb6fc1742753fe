/*
 * Builds a scrollable menu of grouped, tappable text rows and routes each tap to the matching list
 * screen. Group headers come from titleStrs and item rows from itemTitleStrs, all stacked in one
 * vertical LinearLayout. Each item carries a running 1-based number as its view tag, and onClick
 * reads that tag to choose between KBMyTestActivity and KBMyActivity.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zx.vlearning.R;

public class KBMeView extends ScrollView implements View.OnClickListener{
	
	private Context mContext = null;
	
	public KBMeView(Context context){
		super(context);
		mContext = context;
		initializa();
	}
	
	private void initializa(){
		String[] titleStrs = {"我的发布"};
		String[][] itemTitleStrs = {
				{"文档","视频","活动","测评"}};
		LinearLayout llMain = new LinearLayout(mContext);
		llMain.setOrientation(LinearLayout.VERTICAL);
		this.addView(llMain);
		
		// Header rows get a fixed height of 80 pixels, while item rows size to their text.
		LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
		LinearLayout.LayoutParams tvItemTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Counts the items in earlier groups, so tags keep counting across groups instead of
		// restarting at 1.
		int lastLength = 0;
		for (int i = 0; i < itemTitleStrs.length; i++) {
			TextView textView = new TextView(mContext);
			textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			textView.setPadding(10, 0, 0, 0);
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#BCBDC1"));
			textView.setText(titleStrs[i]);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			llMain.addView(textView, tvTitleParams);
			if (i > 0) {
				// Skipped for the first group; after the four-item first group lastLength becomes
				// 4, so a second group's first tag would be 5.
				lastLength += itemTitleStrs[i-1].length;
			}
			for (int j = 0; j < itemTitleStrs[i].length; j++) {
				TextView textView1 = new TextView(mContext);
				// With the single group the tags are 文档=1, 视频=2, 活动=3, 测评=4, and onClick depends
				// on these exact numbers.
				textView1.setTag(lastLength + j + 1);
				textView1.setBackgroundResource(R.drawable.zx_myself_itemlist_bg);
				textView1.setTextSize(16);
				textView1.setText(itemTitleStrs[i][j]);
				textView1.setGravity(Gravity.CENTER_VERTICAL);
				textView1.setOnClickListener(this);
				llMain.addView(textView1, tvItemTitleParams);
			}
		}
		
	}

	/**
	 * 点击itemView触发事件
	 */
	@Override
	public void onClick(View v) {
		// Tag 4 is the assessment item; any other tag is passed on as the "type" extra, which
		// KBMyActivity uses for its title and query.
		int index = (Integer)v.getTag();
		if (index == 4) {//点击我的 - 测评 跳到我发布的测评界面
			Intent intent = new Intent(mContext, KBMyTestActivity.class);
			mContext.startActivity(intent);
		}else {
			Intent intent = new Intent(mContext, KBMyActivity.class);
			intent.putExtra("type", index);
			mContext.startActivity(intent);
		}
	}

}
