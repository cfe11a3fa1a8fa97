/*
 * Shows the outcome of a successful recharge: the amount passed in the "amount" extra and the
 * user's current balance. onCreate displays the amount and then calls setUserBalance, which asks
 * the server for the balance. When the server replies, the callback shows the balance, stores it
 * on Account and broadcasts a "refreshBalance" intent with the value under "balance".
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSucActivity extends BaseActivity {

    private TextView balanceNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_suc);


        // Null if the activity is started without the extra; RechargeActivity always supplies its
        // amountNum text.
        String amountNum = getIntent().getStringExtra("amount");

        TextView rechargeNum = (TextView) findViewById(R.id.recharge_num);
        balanceNum = (TextView) findViewById(R.id.balance_num);
        rechargeNum.setText(getString(R.string.recharge_num, amountNum));
        //取消
        ImageButton cencelBtn = (ImageButton) findViewById(R.id.btn_cencel);
        cencelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RechargeSucActivity.this.finish();
            }
        });
        setUserBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setUserBalance() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app-host.example/app/User/GetUserMoney", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // A missing data object or money key throws JSONException and ends in onFail,
                    // which leaves the balance text unchanged.
                    String money = response.getJSONObject("data").getString("money");
                    balanceNum.setText(getString(R.string.listener_price, money));
                    Intent intent = new Intent("refreshBalance");
                    // The Account value is updated before the broadcast is sent, so receivers that
                    // read Account instead of the extra also see the new balance.
                    Account.getInstance().setMoney(money);
                    intent.putExtra("balance", money);
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Only dismisses the loading dialog and shows no message, so a failed balance
                // fetch leaves the balance view as laid out.
                cancelLoadingDialog();
            }
        });
    }
}
