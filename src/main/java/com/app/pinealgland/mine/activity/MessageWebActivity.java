/*
 * Shows a titled web page: onCreate reads "website" and "title" from the intent, then init puts
 * the title in the header and loads the URL into the WebView. Links tapped inside the page load in
 * the same WebView instead of being handed to another app, and the back image finishes the
 * activity. Umeng analytics is told on each resume and pause.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MessageWebActivity extends BaseActivity {

    String website;
    String title;
    WebView webView;
    TextView comploblem_textView1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_web);

        website = getIntent().getStringExtra("website");
        title = getIntent().getStringExtra("title");
        MyLog.e(title + "---------title----------");
        init();
        ImageView my_plobleminfo_back1=(ImageView)findViewById(R.id.my_plobleminfo_back1);
        my_plobleminfo_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        webView = (WebView) findViewById(R.id.comploblem_webview);
        comploblem_textView1 = (TextView) findViewById(R.id.comploblem_textView1);
        comploblem_textView1.setText(title);
        webView.loadUrl(website);
        webView.getSettings().setJavaScriptEnabled(true);//设置为可以运行js文本
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true; //true表示此事件在此处被处理，不需要再广播
            }
        });
    }

    /**
     * MobclickAgent.onResume and onPause are called as a pair so Umeng can time each visit to this
     * page.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
