/*
 * Opens a fixed coupon-explanation web page inside this screen, under a title bar whose back
 * button closes it. onCreate binds the views and only then calls showWebview, which uses the
 * webView field. onResume and onPause report the screen to the Umeng analytics agent.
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
 * 优惠券说明。Shows the coupon explanation web page.
 */
public class CouponInfoActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.wv_coupon_info);
        tvTitle.setText("优惠券说明");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after webView is assigned above, because showWebview uses the field directly.
        showWebview("http://www.app-host.example/html/orderIndex/coupon.html");
    }

    void showWebview(String website) {
        webView.loadUrl(website);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the link in the same view keeps pages opened from the
        // coupon page inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, so the analytics agent sees each visit
        // to this screen from start to end.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
