/*
 * Shows a fixed page with a title and a back button; all setup happens in onCreate, and the only
 * action is finishing when back is tapped.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;

/**
 * 类描述：积分规则（规则文字在布局中）
 */
public class IntegralRulesActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnBack = null;
	private TextView tvTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rules);
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分规则");
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so this is the one branch onClick needs.
		if (v == btnBack) {
			finish();
		}
	}
}
