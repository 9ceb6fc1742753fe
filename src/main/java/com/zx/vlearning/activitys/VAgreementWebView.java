/*
 * Shows a fixed agreement page in a WebView, with an indeterminate progress dialog that opens
 * before the layout is set and closes once the page finishes or reports an error. onCreate
 * requests dialog 0, so onCreateDialog builds the ProgressDialog and stores it in the dialog field
 * that the inner WebViewClient later dismisses. The title-bar back button and the hardware back
 * key both close the activity.
 */
package com.zx.vlearning.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.zx.vlearning.R;

/**
 * 用户协议activity
 *
 */
public class VAgreementWebView extends BaseActivity implements
		View.OnClickListener {

	private ImageButton ibtnBack=null;
	private WebView webView=null;
	private ProgressDialog dialog=null;
	private TextView tvTitle=null;
	
	private static final String URL="http://www.app-host.example/resource/classpath:com/cyberway/lms/skin/default/images/userAgreement.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// showDialog runs onCreateDialog on first use, so the dialog field is assigned here,
		// before any page callback can dismiss it.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_agreement);
		initViews();
		initEvents();
		
	}

	private void initViews(){
		ibtnBack=(ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle=(TextView)findViewById(R.id.tvTopTitle);
		tvTitle.setText("童学圈用户协议");
		webView=(WebView) findViewById(R.id.wv_agreement);
	}
	
	private void initEvents(){
		ibtnBack.setOnClickListener(this);
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);;
		// The fixed URL is passed through HttpUtil.targetUrl before loading.
		webView.loadUrl(HttpUtil.targetUrl(URL));
		webView.setWebViewClient(new VClient());
	}
	
	/**
	 * Returning true after loading the URL here keeps every followed link inside this WebView; the
	 * finish and error callbacks both close the progress dialog.
	 */
	class VClient extends WebViewClient {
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
	
	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候！");
		// Cancelable, so the user can close the spinner with back while the page is still loading.
		dialog.setCancelable(true);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the activity rather than stepping back through pages the WebView has
		// visited.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return false;
	}
}
