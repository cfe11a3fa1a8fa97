/*
 * Edits the agent manifesto text during agent application, prefilled from the "manifesto" extra.
 * Save either returns the text to the calling screen, when the "isNext" extra is "1", or posts it
 * to applyAgent. On success, applyAgent marks the user as an agent and shows a confirmation dialog
 * that closes the screen.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证代言人时填写 代言宣言
 */

public class SpokesmanManifestoActivity extends BaseActivity {
    private EditText et_manifesto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_manifesto);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("代言宣言");
        et_manifesto = (EditText) findViewById(R.id.et_manifesto);
        // Prefills only when the extra holds text, and moves the cursor to the end so typing
        // continues after it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("manifesto"))) {
            et_manifesto.setText(getIntent().getStringExtra("manifesto"));
            et_manifesto.setSelection(et_manifesto.length());
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isNext = getIntent().getStringExtra("isNext");
                // With isNext "1", no request is sent; the text goes back to the caller as a
                // RESULT_OK result under the "manifesto" key.
                if ("1".equals(isNext)) {
                    Intent data = new Intent();
                    data.putExtra("manifesto", et_manifesto.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", Account.getInstance().getUid());
                    // username and sex are sent as empty strings; only slogen carries the user's
                    // input.
                    map.put("username", "");
                    map.put("sex", "");
                    map.put("slogen", et_manifesto.getText().toString());//slogen:宣言
                    RequestParams params = HttpClient.getRequestParams(map);
                    HttpClient.postAsync("http://www.agentapp.example/app/agent/applyAgent", params, new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject jsonObject) {
                            try {
                                showToast(jsonObject.getString("msg"), false);
                                // Sets the global agent flag to "1". The income statistics screen
                                // reads this flag and, for "1", shows the own/subordinate tab bar.
                                AppApplication.isAgent = "1";
                                // The dialog cannot be cancelled, so its button is the only way
                                // out, and that button finishes the activity.
                                new AlertDialog.Builder(SpokesmanManifestoActivity.this).setMessage("认证成功").
                                        setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setCancelable(false).show();

                            } catch (JSONException e) {
                                // If the response has no msg, the flag update and the dialog are
                                // skipped and the user stays on this screen.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFail(Throwable throwable, String s, String msg) {
                            // Failure only shows a toast; the screen stays open so the user can
                            // tap save again.
                            showToast(msg, false);
                        }
                    });

                }
            }
        });
    }
}
