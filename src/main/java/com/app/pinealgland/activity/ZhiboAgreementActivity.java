/*
 * Shows the live-class terms page in a WebView under a fixed title, with a back button that closes
 * the screen.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;

/**
 * 公开课服务条款。A web page of the live-class terms; HuodongWebActivity reuses this screen's
 * layout.
 */
public class ZhiboAgreementActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_agreement);
        webView = (WebView) findViewById(R.id.zhibo_agreement);
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        TextView head = (TextView) findViewById(R.id.head);
        head.setText("公开课服务条款");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showWebview("http://www.liveapp.example/html/orderIndex/zhiboAgreement.html");
    }

    /**
     * Loads the page with UTF-8 as the default text encoding. It then sets a client so that links
     * followed inside the page load in this WebView rather than being handed to another app.
     */
    void showWebview(String website) {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(website);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
