/*
 * Verifies the user's phone number during agent application, using a code sent by SMS or by voice
 * call. The SMS button disables itself and calls getCode. On success a Timer posts message 1 every
 * second to mHandler, which counts down on the label, and a delayed message 0 re-enables the
 * button after 60 seconds. The voice button has its own 60-second lock through message 3. Confirm
 * posts uid, mobile and code to checkMobile; isFinish in the reply either sets isAgent to "2" or
 * opens SpokesmanWriteInfoActivity, and the screen then closes. onDestroy stops the timer and
 * drops pending handler work.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证代言人时验证手机号
 */

public class SpokesmanMobileCheckActivity extends BaseActivity {
    /**
     * Seconds elapsed in the SMS countdown; getCode resets it to 0 on each successful send, and
     * the label shows 60 - i.
     */
    private long i;
    private EditText et_mobile_num;
    private EditText et_check_num;
    private TextView tv_voice_check_num;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created on the main thread, so messages sent from the Timer's background thread are handled
     * on the UI thread, where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 comes from the 60-second delayed post in getCode; it stops the tick task
            // and restores the enabled look of the button.
            if (msg.what == 0) {
                mTimerTask.cancel();
                tvGetCheckNum.setEnabled(true);
                tvGetCheckNum.setText("获取验证码");
                tvGetCheckNum.setTextColor(Color.parseColor("#2abbb4"));
                tvGetCheckNum.setBackgroundResource(R.drawable.btn_price_shape);
            }
            // Ticks are ignored once the button is enabled again. After 10 ticks i is 10 and the
            // label reads 50 s; at i == 60 the label and colors are reset and the task is
            // cancelled, while setEnabled(true) is left to message 0.
            if (msg.what == 1 && !tvGetCheckNum.isEnabled()) {
                i++;
                tvGetCheckNum.setText("已发送" + (60 - i) + "s");
                if (i == 60) {
                    tvGetCheckNum.setText("获取验证码");
                    tvGetCheckNum.setTextColor(Color.parseColor("#2abbb4"));
                    tvGetCheckNum.setBackgroundResource(R.drawable.btn_price_shape);
                    mTimerTask.cancel();
                }
            }
            // Message 3 arrives 60 seconds after a voice-code tap and unlocks that button.
            if (msg.what == 3) {//语音回复码60s防抖
                tv_voice_check_num.setEnabled(true);
                tv_voice_check_num.setTextColor(getResources().getColor(R.color.bg_default_color));
            }
        }
    };
    /**
     * Assigned in initView, before any tap can start the countdown, so the handler never sees it
     * null.
     */
    private TextView tvGetCheckNum;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_mobile_check);
        initView();
    }

    @Override
    protected void onDestroy() {
        // mTimer stays null until a code has been sent successfully.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A null token removes every pending message and runnable, including the 60-second delayed
        // posts, so none of them touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 请求语音验证码
     */
    private void getVoiceCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", et_mobile_num.getText().toString());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.agentapp.example/app/user/SendMobileVoiceMsg", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                showToast("正在语音验证~请耐心等待", false);
            }

            @Override
            protected void onFail(Throwable throwable, String s, String msg) {
                // Re-enables the voice button at once so the user can retry; its text stays gray
                // until message 3 arrives.
                tv_voice_check_num.setEnabled(true);
                showToast(msg, false);
            }
        });
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("成为代言人");
        et_mobile_num = (EditText) findViewById(R.id.et_mobile_num);
        et_check_num = (EditText) findViewById(R.id.et_check_num);
        tv_voice_check_num = (TextView) findViewById(R.id.tv_voice_check_num);
        tv_voice_check_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the trimmed number is non-empty; the number's format is not
                // checked here.
                if (TextUtils.isEmpty(et_mobile_num.getText().toString().trim())) {
                    showToast("请输入手机号码！", false);

                } else {
                    // Disabled before the request goes out, so repeated taps cannot send it again;
                    // it is unlocked by message 3 after 60000 ms or by the failure callback.
                    tv_voice_check_num.setEnabled(false);
                    getVoiceCode();
                    showToast("请求已发送，请耐心等待..", false);
                    tv_voice_check_num.setTextColor(getResources().getColor(R.color.gray_pressed));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(3);
                        }
                    }, 60000);
                }
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These checks do not trim, unlike the two code buttons, so a number made only of
                // spaces passes here.
                if (TextUtils.isEmpty(et_mobile_num.getText().toString())) {
                    showToast("请输入手机号！", false);
                    return;
                }
                if (TextUtils.isEmpty(et_check_num.getText().toString())) {
                    showToast("请输入验证码！", false);
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", Account.getInstance().getUid());
                map.put("mobile", et_mobile_num.getText().toString());
                map.put("code", et_check_num.getText().toString());
                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.postAsync("https://www.agentapp.example/app/agent/checkMobile", params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        try {
                            showToast(jsonObject.getString("msg"), false);
                            // isFinish 1 sets the global agent flag to "2", and 0 opens the info
                            // form; any other value changes nothing.
                            int isFinish = jsonObject.getJSONObject("data").getInt("isFinish");
                            if (isFinish == 1) {
                                AppApplication.isAgent = "2";
                            } else if (isFinish == 0) {
                                startActivity(new Intent(SpokesmanMobileCheckActivity.this, SpokesmanWriteInfoActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the screen closes after any successful response,
                        // even one whose data could not be parsed.
                        finish();
                    }

                    @Override
                    protected void onFail(Throwable throwable, String s, String msg) {
                        showToast(msg, false);
                    }
                });


            }
        });
        tvGetCheckNum = (TextView) findViewById(R.id.tv_get_check_num);
        tvGetCheckNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_mobile_num.getText().toString().trim())) {
                    showToast("请输入手机号码！", false);

                } else {
                    showToast("请求已发送，请耐心等待..", false);

                    // Disabled and grayed before the request so a second tap cannot send another
                    // code; it is restored by onFail or by message 0.
                    tvGetCheckNum.setEnabled(false);
                    tvGetCheckNum.setTextColor(Color.parseColor("#999999"));
                    tvGetCheckNum.setBackgroundResource(R.drawable.btn_shape);
                    getCode();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", et_mobile_num.getText().toString());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.agentapp.example/app/user/sendMobileMsg", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                // 每次重新开始60秒倒计时
                i = 0;
                // Cancels the timer from any earlier send, so that two tasks never advance i
                // together.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                // The first tick comes after 10 ms and then one every 1000 ms. The task is stored
                // in mTimerTask so the handler can cancel it.
                mTimer.schedule(mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 10, 1000);
                // This 60000 ms post produces message 0, which ends the countdown and re-enables
                // the button.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                }, 60000);

            }

            @Override
            protected void onFail(Throwable throwable, String s, String msg) {
                // Restores the enabled look and state, so the user can request a code again right
                // away.
                showToast("请重试", false);
                tvGetCheckNum.setEnabled(true);
                tvGetCheckNum.setTextColor(Color.parseColor("#2abbb4"));
                tvGetCheckNum.setBackgroundResource(R.drawable.btn_price_shape);
            }
        });
    }
}
