/*
 * Shows the stats of a finished live session and, depending on the "from" extra, either collects a
 * viewer's rating and comment or sends the host back home. When "from" is "zhiboWatch", the
 * duration extra is a count of seconds that gets formatted, and the button submits the evaluation.
 * For any other or missing value, the rating and text input are hidden, the duration is shown as
 * given, and the button opens MainActivity.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.DateUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZhiBoEndActivity extends BaseActivity {
    private Button btnBack;
    private TextView tv_zhibo_look;
    private TextView tv_zhibo_time;
    private TextView tv_zhibo_praise;
    private String from;
    private EditText edit_introduction;
    private RatingBar rating_bar;
    String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_bo_end);
        initView();
        initListener();
        // initView must run first, since updateView and the time label use the views it finds.
        from = getIntent().getStringExtra("from");
        if (from != null && from.equals("zhiboWatch")) {
            // Integer.parseInt throws if the duration extra is missing or not a whole number.
            time = DateUtil.secToTime(Integer.parseInt(getIntent().getStringExtra("duration")));
        } else {
            updateView();
            time = getIntent().getStringExtra("duration");
        }
        tv_zhibo_time.setText("课程时长:" + time);
    }

    private void updateView() {
        edit_introduction.setVisibility(View.GONE);
        rating_bar.setVisibility(View.GONE);
        btnBack.setText("返回首页");
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from != null && from.equals("zhiboWatch")) {
                    submitEvaluate();
                } else {
                    startActivity(new Intent(ZhiBoEndActivity.this, MainActivity.class));
                    finish();
                }

            }
        });
    }


    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back_home_page);
        tv_zhibo_look = (TextView) findViewById(R.id.tv_zhibo_look);
        tv_zhibo_time = (TextView) findViewById(R.id.tv_zhibo_time);
        tv_zhibo_praise = (TextView) findViewById(R.id.tv_zhibo_praise);
        edit_introduction = (EditText) findViewById(R.id.edit_introduction);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);

        // A missing extra appears as the text "null" after the label.
        tv_zhibo_look.setText("观看人数:" + getIntent().getStringExtra("clickNum"));//观看人数
        tv_zhibo_praise.setText("点赞数:" + getIntent().getStringExtra("praiseNum"));//点赞人数
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen and finishes instead of the default back behaviour, in both viewer
        // and host mode.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void submitEvaluate() {   //提交评价
        // A zero-star rating blocks submission; otherwise the score is doubled, so 3.5 stars is
        // sent as "7.0".
        if (rating_bar.getRating() == 0) {
            ToastHelper.toast(mActivity, "请打分！");
        } else {
            String rate = String.valueOf(rating_bar.getRating() * 2);
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            map.put("detail", edit_introduction.getText().toString());
            map.put("score", rate);
            map.put("live_uid", getIntent().getStringExtra("live_uid"));
            map.put("liveId", getIntent().getStringExtra("liveId"));
            RequestParams rp = HttpClient.getRequestParams(map);
            // The dialog is dismissed in both callbacks; on failure the user stays on this screen
            // and can submit again.
            showLoadingDialog();
            HttpClient.postAsync("http://www.app.example/app/live/addComment", rp, new HttpResponseHandler() {


                @Override
                protected void onSuccess(JSONObject response) {
                    cancelLoadingDialog();
                    startActivity(new Intent(ZhiBoEndActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                protected void onFail(Throwable e, String code, String msg) {
                    cancelLoadingDialog();
                    // Appending "" passes a string even when msg is null, in which case the toast
                    // reads "null".
                    ToastHelper.toast(ZhiBoEndActivity.this, msg + "");
                }
            });
        }
    }

}
