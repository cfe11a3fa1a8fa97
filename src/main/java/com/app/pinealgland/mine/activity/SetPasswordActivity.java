/*
 * Lets the signed-in user set a password. onClick requires a non-empty first field and an exact
 * match in the second. postPassword then sends uid, field and value to the User/EditInfo endpoint.
 * On success the screen closes; on failure the server's message shows and both typed values stay
 * for another try.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置密码。The password is typed twice; when both match it is saved through User/EditInfo
 * (field "password") and the screen closes. SettingActivity keeps its entry row hidden.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPassword;
    private EditText etPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        tvTitle.setText("设置密码");
        backBtn.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // Not trimmed, unlike the feedback text, so leading or trailing spaces become part
                // of the password and must be typed the same way in both fields.
                String password = etPassword.getText().toString();
                String again = etPasswordAgain.getText().toString();
                // Only the first field is tested for emptiness; an empty second field then fails
                // the equality check below, for example "abc" against "" shows the mismatch toast.
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码", false);
                    return;
                }
                // The comparison is exact and case-sensitive, so "Abc" and "abc" count as
                // different and nothing is sent.
                if (!password.equals(again)) {
                    showToast("两次输入的密码不一致", false);
                    return;
                }
                postPassword(password);
                break;
        }
    }

    private void postPassword(String password) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        // The endpoint changes one profile field per call: "field" names it and "value" carries
        // its new content.
        map.put("field", "password");
        map.put("value", password);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/User/EditInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                showToast("密码设置成功", false);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // The loading dialog is closed on both outcomes, so the fields become usable again
                // after a failed reply.
                cancelLoadingDialog();
                showToast(msg, false);
            }
        });
    }
}
