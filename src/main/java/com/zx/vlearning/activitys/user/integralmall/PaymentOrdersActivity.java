/*
 * Shows the amount from the money extra and, when pay is tapped, calls PaymentStandIn.pay with it.
 * On success it returns RESULT_OK to the caller and closes; on failure the page stays open.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.payment.PaymentStandIn;
import com.zx.vlearning.R;

/**
 * 类描述：积分充值订单支付
 */
public class PaymentOrdersActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	private TextView tvMoney = null;
	private Button btnPay = null;
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_orders);
		// Replaces the empty default; if the extra is missing, money becomes null and the label
		// reads "null".
		money = getIntent().getStringExtra("money");
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("支付订单");
		tvMoney = (TextView) findViewById(R.id.tv_payment_orders_money);
		tvMoney.setText("支付金额：" + money + "元");
		btnPay = (Button) findViewById(R.id.btn_payment_orders_pay);
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnPay) {
			if (PaymentStandIn.pay(money)) {
				showToastShort("支付成功");
				// Set before finish so the starting activity receives RESULT_OK; leaving through
				// back or after a failed payment keeps the default cancelled result.
				setResult(RESULT_OK);
				finish();
			} else {
				showToastShort("支付未完成");
			}
		}
	}
}
