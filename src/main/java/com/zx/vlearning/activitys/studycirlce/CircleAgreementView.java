/*
 * Shows the study-circle agreement as a popup filling its parent, built from one inflated layout.
 * Its back text and its agree button both only dismiss the popup; nothing else is recorded on
 * agreeing.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zx.vlearning.R;

/**
 * 学习圈协议弹窗
 */
public class CircleAgreementView extends PopupWindow implements OnClickListener {
	private TextView tvBack = null;
	private Button btnAgree = null;
	private View view = null;
	private Context context = null;

	public CircleAgreementView(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.view_agreement,
				null);
		tvBack = (TextView) view.findViewById(R.id.tv_view_agreement_back);
		btnAgree = (Button) view.findViewById(R.id.btn_view_agreement_submit);
		tvBack.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// Touches outside the content are not set to dismiss the popup. The semi-transparent
		// background drawable shades what lies behind it.
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		if (v == tvBack || v == btnAgree) {
			this.dismiss();
		}
	}
}
