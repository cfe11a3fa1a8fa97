/*
 * Shows an introductory web page and a confirm button that sends the user to the next step of
 * becoming an agent, then closes itself so that going back does not return here.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;

//代言人引导页
public class SpokesmanGuidanceActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_guidance);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpokesmanGuidanceActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("代言人认证");
        ((WebView)findViewById(R.id.webView)).loadUrl("http://www.app-server.example/html/activity_spoken.html");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manifesto screen opens when the account has a mobile number or user type
                // "1", and the type is not "2"; otherwise the mobile-check screen opens. For
                // example, type "2" always goes to mobile check even with a mobile set, and type
                // "1" without a mobile goes to the manifesto.
                if((!TextUtils.isEmpty(Account.getInstance().getMobile())||"1".equals(Account.getInstance().getUser().type)) && !"2".equals(Account.getInstance().getUser().type)){
                    startActivity(new Intent(SpokesmanGuidanceActivity.this, SpokesmanManifestoActivity.class));
                }else{
                    startActivity(new Intent(SpokesmanGuidanceActivity.this, SpokesmanMobileCheckActivity.class));
                }
                finish();
            }
        });

    }
}
