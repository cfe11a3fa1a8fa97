/*
 * Displays a fixed web page with JavaScript on. init finds the views, sets the title text and
 * loads the page, and a WebViewClient keeps every followed link in the same WebView. The back icon
 * finishes the activity, and onResume/onPause report the screen to Umeng's MobclickAgent.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 常见问题。Shows the FAQ web page; links open inside the same WebView.
 */
public class CommonProblemActivity extends BaseActivity {

    WebView webView;
    TextView comploblem_textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        init();
        ImageView my_plobleminfo_back = (ImageView) findViewById(R.id.my_plobleminfo_back);
        my_plobleminfo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        webView = (WebView) findViewById(R.id.comploblem_webview);
        comploblem_textView1 = (TextView) findViewById(R.id.comploblem_textView1);
        comploblem_textView1.setText("常见问题");
        webView.loadUrl("http://www.app-host.example/html/orderIndex/commonProblem.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用当前WebView处理跳转
                view.loadUrl(url);
                // Returning true after loadUrl tells the WebView the link was handled, so it opens
                // here rather than in another app.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng times the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
