/*
 * Collects an account number, a name and an amount, and posts them as a withdrawal request with
 * type "1" for the current uid. Confirm sends the request and closes the screen right away, so the
 * result is reported only through a toast.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//提现
public class SpokesmanExtractCashActivity extends BaseActivity {
    private EditText et_alipay_num;
    private EditText et_name;
    private EditText et_can_transfer_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_extract_cash);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("提现");
        et_alipay_num = (EditText) findViewById(R.id.et_alipay_num);
        et_name = (EditText) findViewById(R.id.et_name);
        et_can_transfer_num = (EditText) findViewById(R.id.et_can_transfer_num);
        // The hint shows the "money" extra from the caller. If none was passed, string
        // concatenation puts the text null into the hint.
        et_can_transfer_num.setHint("本次最多可转出"+getIntent().getStringExtra("money")+"元");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpokesmanExtractCashActivity.this.finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("uid", Account.getInstance().getUid());
                // The fields are sent as typed; nothing here checks for empty or non-numeric
                // input.
                map.put("account", et_alipay_num.getText().toString());
                map.put("type", "1");
                map.put("money", et_can_transfer_num.getText().toString());
                map.put("verifyName", et_name.getText().toString());
                RequestParams params = HttpClient.getRequestParams(map);
                String url = "https://www.app-server.example/app/agent/withdraw";
                HttpClient.postAsync(url, params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {

                        try {
                            // The server's "msg" is shown for any successful response, whatever it
                            // says about the withdrawal. A response without "msg" goes to the
                            // catch and shows nothing.
                            showToast(response.getString("msg"), false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        showToast(msg, false);
                    }
                });
                // finish runs as soon as the request is queued, not inside a callback, so the
                // screen is gone before the toast appears.
                finish();
            }
        });

    }
}
