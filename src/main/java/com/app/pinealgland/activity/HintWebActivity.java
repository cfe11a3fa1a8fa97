/*
 * Shows a fixed help page in a WebView with JavaScript enabled, and keeps every clicked link
 * inside that WebView. The single button hands back the "order" Parcelable the activity was
 * started with, under the same key and with RESULT_OK. The caller therefore gets its own order
 * back and can carry on once the user has read the page.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.OrderEntity;

public class HintWebActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;

    Button apply_lister_paging;

    OrderEntity order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_web);

        // Read once here and returned as it is in onClick; this activity never modifies it.
        order = getIntent().getParcelableExtra("order");
        init();
        showWebview("http://www.app-server.example/html/orderIndex/callSpec_h.html");
    }

    private void init() {
        webView = (WebView) findViewById(R.id.trouble_webview);
        apply_lister_paging = (Button) findViewById(R.id.apply_lister_paging);
        apply_lister_paging.setOnClickListener(this);
    }

    void showWebview(String website) {
        webView.loadUrl(website);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each link in this same view and returns true, so navigation never leaves
                // the app for an external browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_lister_paging:
                Intent intent = new Intent();
                intent.putExtra("order", order);
                // Leaving by the system back action sets no result, so only this button reports
                // RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
