/*
 * Lets the user type a reply and posts it to the comment/add endpoint with a score of "0", using
 * serve_uid and reply_id from the starting intent. On success it builds a "[慧员回复]:"-prefixed
 * string, hands it to the static OnReplyListener and finishes. On failure it stays open and shows
 * the server message when there is one. setOnListener must be called before a reply succeeds,
 * because onSuccess calls the listener without checking it.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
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

public class ConsultantReplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText replyContent;
    private boolean isSuccess;
    /**
     * Static, so it is shared by every instance, and only the most recently registered listener
     * receives replies.
     */
    private static OnReplyListener listener;
    private static String replyStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_reply);
        init();
    }

    private void init() {
        replyContent = (EditText) findViewById(R.id.consultant_reply);
        ImageView backBtn = (ImageView) findViewById(R.id.tag_edit_back);
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_edit_back:
                finish();
                break;
            case R.id.commitBtn:
                // Only an empty field is rejected, so a reply of just spaces is still posted.
                if (replyContent.getText().length() < 1) {
                    showToast("你还没有回复任何内容呢~", false);
                } else {
                    postData();

                }
                break;
        }

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void postData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Account.getInstance().getUid());
        map.put("username", Account.getInstance().getUsername());
        map.put("serve_uid", getIntent().getStringExtra("serve_uid"));
        map.put("detail", replyContent.getText().toString());
        map.put("score", "0");
        map.put("reply_id", getIntent().getStringExtra("reply_id"));

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.api.example/app/comment/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                isSuccess = true;
                MyLog.v(jsonObject.toString());
                showToast("回复成功", false);
                // For example, a reply of "好" becomes "[慧员回复]:好".
                replyStr="[慧员回复]:"+replyContent.getText().toString();

                if (isSuccess) {
                    listener.onReplySuccess(replyStr);
                    finish();
                }
            }

            @Override
            protected void onFail(Throwable e, String errorNo, String strMsg) {
                isSuccess = false;
                if (!TextUtils.isEmpty(strMsg))
                showToast(strMsg, false);
            }
        });
    }

    /**
     * Replaces any earlier listener. Register it before this screen can post a reply.
     */
    public static void setOnListener(OnReplyListener listener) {
        ConsultantReplyActivity.listener = listener;
    }

    /**
     * Implemented by the caller to receive the prefixed reply text after a successful post.
     */
    public interface OnReplyListener{
        void onReplySuccess(String reply);
    }
}
