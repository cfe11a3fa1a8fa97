/*
 * Collects free-text feedback and posts it with the signed-in account's uid. onClick sends a back
 * tap to finish, and a commit tap through a trim-and-empty check to postFeedback. postFeedback
 * disables the commit button and shows the loading dialog. Whichever response callback runs then
 * closes the dialog, and either finishes the screen or re-enables the button for another try.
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈。The typed text is posted to feedback/add; on success a thank-you toast shows and the
 * screen closes, on failure the server's message shows and the text stays.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields because onClick and the asynchronous response callbacks use them after
     * onCreate has returned.
     */
    private EditText etFeedback;
    private TextView tvCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvTitle.setText("意见反馈");
        backBtn.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Trimmed first, so text made only of spaces or line breaks counts as empty and is
                // not sent; for example "  \n" becomes "" and the toast asks for input.
                String content = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入您的意见或建议", false);
                    return;
                }
                postFeedback(content);
                break;
        }
    }

    private void postFeedback(String content) {
        // Disabled while the request runs, so one tap sends one feedback.
        tvCommit.setEnabled(false);
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        // The uid is read from the shared Account singleton when the request is built.
        map.put("uid", Account.getInstance().getUid());
        map.put("content", content);
        RequestParams params = HttpClient.getRequestParams(map);
        // The callbacks run after the request completes; onSuccess finishes the activity, so the
        // typed text is discarded only after the server has accepted it.
        HttpClient.postAsync("http://www.app-host.example/app/feedback/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                showToast("提交成功，感谢您的反馈！", false);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                // The button is enabled again only here, because the success path closes the
                // screen instead.
                tvCommit.setEnabled(true);
                showToast(msg, false);
            }
        });
    }
}
