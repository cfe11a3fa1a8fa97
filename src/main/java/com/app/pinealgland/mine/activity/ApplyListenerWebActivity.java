/*
 * Shows a web page with JavaScript enabled and keeps link navigation inside its WebView. The back
 * icon closes the screen. The apply request uses ApplyConsultantActivity.ACTION_FINISH_CODE as its
 * request code, and onActivityResult matches it. onResume and onPause report the screen to Umeng's
 * MobclickAgent.
 */
package com.app.pinealgland.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 成为慧员介绍页。Shows the intro web page; the button below it opens the application
 * (ApplyConsultantActivity). Once the application comes back OK this page closes too.
 */
public class ApplyListenerWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_listener_web);
        // init must come first: it assigns webView, which showWebview uses.
        init();
        showWebview("http://www.app-host.example/html/orderIndex/applyListener.html");
    }

    private void init() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        Button applyBtn = (Button) findViewById(R.id.btn_apply_listener);
        webView = (WebView) findViewById(R.id.wv_apply_listener);
        tvTitle.setText("慧员认证");
        backBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
    }

    void showWebview(String website) {
        webView.loadUrl(website);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用当前WebView处理跳转
                view.loadUrl(url);
                // Returning true after loading the URL in this view keeps navigation here instead
                // of handing the link to another app.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent calls are paired in onResume and onPause so Umeng counts time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_apply_listener:
                Intent intent = new Intent(this, ApplyConsultantActivity.class);
                // The same code is checked in onActivityResult to recognise this request.
                startActivityForResult(intent, ApplyConsultantActivity.ACTION_FINISH_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave this page open.
        if (requestCode == ApplyConsultantActivity.ACTION_FINISH_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
