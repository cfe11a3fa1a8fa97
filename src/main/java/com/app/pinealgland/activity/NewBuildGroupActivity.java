/*
 * Creates a chat group from a name and an introduction typed here. A TextWatcher caps the
 * introduction at 65 characters by putting back the text saved in beforeTextChanged. A tap on
 * create checks the trimmed name, then buildGroup posts the current account's uid with both
 * fields.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新建群组。Name and introduction are posted to chatGroup/add; on success the server's message
 * shows, "refresh_group" is broadcast so the group lists reload, and the screen closes.
 */
public class NewBuildGroupActivity extends BaseActivity implements View.OnClickListener {

    private EditText etGroupName;
    private EditText etGroupIntro;
    private TextView tvCreate;
    /**
     * The introduction from just before the latest change, put back when a change makes it too long.
     */
    private String temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_build_group);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        etGroupName = (EditText) findViewById(R.id.et_group_name);
        etGroupIntro = (EditText) findViewById(R.id.et_group_intro);
        tvTitle.setText("新建群组");
        ivBack.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        etGroupIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every edit, so the text from before a paste or key press is still
                // there if the result is rejected.
                temp = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same limit as the group introduction editor (GroupIntroActivity).
                if (s.length() > 65) {
                    showToast("简介内容字数不能超过65个汉字！", false);
                    // Setting the earlier text fires this watcher again, but that text is within
                    // the limit, so the nested call does nothing. A paste that would reach 70
                    // characters therefore leaves the text as it was before the paste.
                    etGroupIntro.setText(temp);
                    // setText leaves the cursor at the start, so it is moved back to the end.
                    etGroupIntro.setSelection(etGroupIntro.getText().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_create:
                // Only the name is trimmed and required; the introduction is sent as typed, even
                // when empty.
                String name = etGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("名字不能为空", false);
                    return;
                }
                buildGroup(name, etGroupIntro.getText().toString());
                break;
        }
    }

    private void buildGroup(String groupName, String description) {
        // Disabled while the request runs, so one tap creates one group.
        tvCreate.setEnabled(false);
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        // Sends the signed-in Account's uid together with the name and introduction as form
        // parameters.
        map.put("uid", Account.getInstance().getUid());
        map.put("groupName", groupName);
        map.put("description", description);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                // Shows the server's "msg" if the reply has one, else a default success text.
                showToast(response.optString("msg", "创建成功"), false);
                sendBroadcast(new Intent().setAction("refresh_group"));
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                // Re-enabled only on failure, so the user can retry; on success the screen closes
                // instead.
                tvCreate.setEnabled(true);
                showToast(msg, false);
            }
        });
    }
}
