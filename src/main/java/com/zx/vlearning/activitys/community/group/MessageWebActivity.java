/*
 * Shows a web page whose address comes from the intent extra "url", passed through
 * HttpUtil.targetUrl. A progress dialog created by onCreateDialog is shown at start and dismissed
 * by VClient when a page finishes or fails. Links open inside the same WebView. The back button
 * and back key close the screen.
 */
package com.zx.vlearning.activitys.community.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.zx.vlearning.R;

public class MessageWebActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private ImageButton ibtnBack = null;
    private TextView tvTitle = null;
    private WebView webView = null;
    private ProgressDialog dialog = null;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showDialog(0) makes the framework call onCreateDialog, which assigns the dialog field.
        // VClient dismisses that field, so it must be set before any page callback arrives.
        showDialog(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_agreement);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        initViews();
        initEvents();
    }

    /**
     * 初始化页面信息
     */
    private void initViews() {
        // 上方的标题信息
        ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTitle.setText("");
        // 页面的信息
        webView = (WebView) findViewById(R.id.wv_agreement);
        // A wide viewport together with overview mode zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        ibtnBack.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl(HttpUtil.targetUrl(url));
        webView.setWebViewClient(new VClient());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id creates the same progress dialog, and it is stored in the field that VClient
        // dismisses.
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Every key returns false, so no key event is reported as handled; the back key finishes
        // the activity first.
        return false;
    }

    class VClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the address in the same view and returning true keeps link navigation inside
            // this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every page load, including later link loads; dismissing a dialog
            // that is no longer showing has no effect.
            dialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error also closes the spinner, so a failed page does not leave it showing.
            dialog.dismiss();
        }

    }
}
