/*
 * Screen with a titled header and two routes onward: a customer-service button opens ChatActivity
 * with uid "80000" and the account's type, and the header's right image opens PayBackActivity with
 * type "8" and a title. Back finishes, and resume and pause are reported to the analytics agent.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.widget.HeadView;
import com.umeng.analytics.MobclickAgent;

public class GuranteenSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guranteen_suc);
        // The chat target is fixed to uid "80000" and the chat is opened with the current
        // account's type.
        findViewById(R.id.btn_kefu).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(GuranteenSucActivity.this, ChatActivity.class);
                    intent.putExtra("uid", "80000");
                    intent.putExtra("type", Account.getInstance().getType());
                    startActivity(intent);
                }
            });
        HeadView header = (HeadView) findViewById(R.id.header);
        header.setTvtitle("推荐特权", null);
        header.setBtnback(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        // The refund screen is opened with type "8" and its own title, so PayBackActivity needs no
        // other input from here.
        header.setImgright(R.drawable.guranteen_payback_btn, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(GuranteenSucActivity.this, PayBackActivity.class);
                    intent.putExtra("type", "8");
                    intent.putExtra("title","申请退保证金");
                    startActivity(intent);
                }
            });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
