/*
 * Lets the user rate and review the counterpart of an order. onCreate reads the counterpart, the
 * order id and sid from the launching intent, then initView fills the header from the counterpart
 * and wires the publish button. Publishing sends the doubled star rating, the review text and the
 * ids in an asynchronous POST. On success, finishOnRefreshChat returns RESULT_OK to the caller; on
 * failure, the server message is toasted and the screen stays open.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity {
    private UserEntity user;
    private String orderId;
    private String sid;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_evaluate);
        // The "user" extra must be present, because initView dereferences it without a null check
        // and a missing extra crashes the screen on start.
        user = getIntent().getParcelableExtra("user");
        orderId = getIntent().getStringExtra("orderId");
        sid = getIntent().getStringExtra("sid");
        initView();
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

    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailET = (EditText) findViewById(R.id.detailET);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        CircleImageView thumb = (CircleImageView) findViewById(R.id.thumb);
        thumb.setUrl(user.getPic().getNormal());
        TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        nameLabel.setText(user.getUsername());
        TextView ageLabel = (TextView) findViewById(R.id.ageLabel);
        ageLabel.setText(user.getAge());
        // The age label's background marks gender: the girl drawable unless isBoy is true.
        if (!user.isBoy())
            ageLabel.setBackgroundResource(R.drawable.sex_girl_bg);
        else
            ageLabel.setBackgroundResource(R.drawable.sex_boy_bg);

        findViewById(R.id.btnPublish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String detail = detailET.getText().toString();
                // An untouched bar reads 0, which blocks the request and prompts for a score
                // instead.
                if (rating_bar.getRating() == 0) {
                    ToastHelper.toast(mActivity, "请打分！");
                } else {
                    // Stars are doubled onto a ten-point scale and sent as a float string, so 3.5
                    // stars become "7.0".
                    String rate = String.valueOf(rating_bar.getRating() * 2);
                    Map<String, String> param = new HashMap<>();
                    param.put("uid", Account.getInstance().getUid());
                    param.put("username", Account.getInstance().getUsername());
                    param.put("serve_uid", user.getUid());
                    param.put("detail", String.valueOf(detail));
                    param.put("score", rate);
                    param.put("reply_id", "0");
                    param.put("oid", orderId);
                    // The loading dialog stays up until one of the two callbacks below cancels it.
                    showLoadingDialog();
                    RequestParams params = HttpClient.getRequestParams(param);
                    HttpClient.postAsync("http://www.app-server.example/app/comment/add", params, new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            cancelLoadingDialog();
                            // Sets RESULT_OK before finishing so the launching screen learns that
                            // the review was stored.
                            finishOnRefreshChat();
                            showToast("评论成功", false);
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                            cancelLoadingDialog();
                            ToastHelper.toast(mActivity, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Assigned in initView and read by the publish listener, so initView must run before any click
     * reaches that listener.
     */
    private EditText detailET;
    private RatingBar rating_bar;

    /**
     * Called only on a successful post; the back button calls finish without a result, so the
     * caller then sees RESULT_CANCELED.
     */
    public void finishOnRefreshChat() {
        setResult(RESULT_OK);
        finish();
    }

}
