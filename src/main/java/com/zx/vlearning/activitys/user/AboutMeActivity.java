/*
 * Shows a fixed about page in a WebView under a title bar with a back button, and covers the load
 * with an indeterminate progress dialog. showDialog(0) in onCreate makes the framework call
 * onCreateDialog, which stores the dialog in a field. The LetoClient callbacks later dismiss that
 * field, so the dialog has to exist before any page-finished or error callback arrives.
 */
package com.zx.vlearning.activitys.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;

public class AboutMeActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView = null;
	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	private ProgressDialog dialog = null;

	private static final String URL = "http://www.learnhub.example/resource/classpath:com/cyberway/lms/skin/default/images/about.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Triggers onCreateDialog, which fills the dialog field that LetoClient dismisses once
		// loading ends.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		initView();
		initEvent();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("关于我们");
		webView = (WebView) findViewById(R.id.webview);
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		// JavaScript is turned on before loadUrl, so scripts on the first page run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(URL);
		webView.setWebViewClient(new LetoClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity instead of navigating back through the WebView's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候！");
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	/**
	 * Keeps link navigation inside this WebView by loading the URL here and returning true. Both
	 * the finished and the error callbacks dismiss the progress dialog, so it comes down whichever
	 * way the load ends.
	 */
	private class LetoClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dialog.dismiss();
		}
	}
}
