/*
 * Runs the cash-out screen. When the account has a mobile number, the user must first confirm an
 * SMS code sent to it; a successful check switches the screen to the payee form, which asks for
 * account, name and amount. onCreate sets viewState from the mobile on Account, updtateView shows
 * one of two layouts from it, and checkCode later sets it to false. Requesting a code starts a
 * 60-second countdown: a Timer ticks into mHandler on the main thread, and a delayed message
 * resets the button. Submitting the form calls balanceWithdraw, and once the success dialog is
 * confirmed, setUserBalance refetches the balance, stores it on Account, broadcasts it and closes
 * the screen.
 */
package com.app.pinealgland.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.EditMoneyInputFilter;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActicity extends BaseActivity {

    EditText phone_code;
    TextView get_code;
    EditText et_zhifubao;
    EditText et_username;
    ImageView backBtn;
    TextView next_btn,tv_tishi,tv_phone;
    EditText et_withdraw_money;
    RelativeLayout tixian_root1,tixian_root2;

    /**
     * One money filter shared by the amount field; it limits what can be typed there, so the value
     * handed to Double.parseDouble on submit comes only through it.
     */
    private InputFilter[] filter = new InputFilter[]{new EditMoneyInputFilter()};
    /**
     * Replaced with a new Timer on each successful code request, because a cancelled Timer cannot
     * schedule again; onDestroy cancels whichever one is current.
     */
    private Timer mTimer = new Timer();
    /**
     * Holds the task scheduled by the current countdown so both handler branches can cancel it; it
     * stays null until a code request has succeeded.
     */
    private TimerTask mTimerTask;
    /**
     * Counts the one-second ticks since the code was sent; the label shows 60 - i, so tick 1 shows
     * "59s" and tick 59 shows "1s". It is reset to 0 when message 0 arrives.
     */
    int i=0;
    /**
     * Created while the activity is constructed on the main thread, so it runs there and lets the
     * background Timer thread change the code button through messages: what 1 is a tick, what 0 is
     * the 60-second reset.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Message 0 re-enables the button and restores its idle look and text, so the user
                // can request another code.
                mTimerTask.cancel();
                get_code.setEnabled(true);
                get_code.setText("获取验证码");
                get_code.setBackgroundResource(R.drawable.bg_stroke_rectangle);
                get_code.setTextColor(getResources().getColor(R.color.btn_default_color_normal));
                i=0;
            }
            // Ticks only count while the button is disabled, so a tick that arrives after the
            // reset cannot overwrite the restored label.
            if (msg.what == 1 && !get_code.isEnabled()) {
                i++;
                get_code.setText((60 - i) + "s");
                // At the sixtieth tick the task stops itself, but the button stays disabled until
                // the separate 60-second message 0 re-enables it.
                if (i == 60) {
                    get_code.setText("获取验证码");
                    mTimerTask.cancel();
                }
            }
        }
    };
    /**
     * True when the account has a mobile number, which shows the code-verification layout; false
     * shows the withdrawal form.
     */
    boolean viewState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
        // A null or empty mobile goes straight to the form, with no code verification.
        if(TextUtils.isEmpty(Account.getInstance().getMobile()) || Account.getInstance().getMobile().equals("")){
            viewState = false;
        }else {
            viewState = true;
        }
        updtateView();
    }
    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued messages, including the delayed reset runnable,
        // keeps any tick or reset from touching views after the activity is gone.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.backBtn);
        tv_tishi=(TextView) findViewById(R.id.tv_tishi);
        tixian_root1= (RelativeLayout) findViewById(R.id.tixian_root1);
        tixian_root2=(RelativeLayout) findViewById(R.id.tixian_root2);
        et_zhifubao=(EditText) findViewById(R.id.et_zhifubao);
        et_username=(EditText) findViewById(R.id.et_username);
        et_withdraw_money=(EditText) findViewById(R.id.et_withdraw_money);
        tv_phone=(TextView) findViewById(R.id.tv_phone);

        phone_code = (EditText) findViewById(R.id.bind_phone_code);
        get_code = (TextView) findViewById(R.id.get_bind_code);
        next_btn = (TextView) findViewById(R.id.phone_bind_next_btn);
        et_withdraw_money.setFilters(filter);
        // The hint shows the balance as Account holds it when the screen opens; it is not updated
        // while the screen is open.
        et_withdraw_money.setHint("本次最多可提现:"+Account.getInstance().getMoney());
        get_code.setBackgroundResource(R.drawable.bg_stroke_rectangle);
        get_code.setTextColor(getResources().getColor(R.color.btn_default_color_normal));
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请求已发送，请耐心等待..",false);
                // Disabling the button before the request blocks repeated taps; onFail re-enables
                // it, and on success the countdown keeps it disabled.
                get_code.setEnabled(false);
                getCode();
            }
        });
        this.next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either submits the SMS code or submits the withdrawal form,
                // depending on which layout viewState selected.
                if(viewState){
                    //如果手机已绑定
                    checkCode();
                }else {
                    //如果手机未绑定
                    //验证收款信息是否输入
                    if(et_zhifubao.getText().toString()!=null&&!et_zhifubao.getText().toString().equals("")) {
                        if(TextUtils.isEmpty(et_username.getText().toString())){
                            showToast("亲，请留下您的姓名哦", false);
                        }else{
                            if (et_withdraw_money.getText().toString() != null && !et_withdraw_money.getText().toString().equals("")) {
                                // Both sides are parsed as doubles, with the balance first
                                // normalised by MathUtil.plainMoney. For example, 150 against a
                                // balance of 100.00 shows the red warning and returns with no
                                // request sent, and the button stays enabled.
                                if (Double.parseDouble(et_withdraw_money.getText().toString()) > Double.parseDouble(MathUtil.plainMoney(Account.getInstance().getMoney()))) {
                                    tv_tishi.setText("超出了可提现金额！");
                                    tv_tishi.setTextColor(Color.parseColor("#FF0000"));
                                    return;
                                }
                                balanceWithdraw();
                                // Disabled after the request starts so a second tap cannot submit
                                // twice; only the failure callback enables it again.
                                next_btn.setEnabled(false);
                            } else {
                                showToast("提现金额为空", false);
                            }
                        }
                    }else {
                        showToast("亲，还没有填支付宝账号呢", false);
                    }
                }
            }
        });
    }

    /**
     * Shows exactly one of the two layouts. In the verification layout the bound mobile number is
     * displayed so the user knows where the code went.
     */
    private void updtateView() {
        if(viewState){
            //手机已绑定
            tixian_root1.setVisibility(View.VISIBLE);
            tixian_root2.setVisibility(View.GONE);
            tv_phone.setText(Account.getInstance().getMobile());
        }else {
            //手机未绑定
            tixian_root1.setVisibility(View.GONE);
            tixian_root2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定手机获取验证码
     */
    private void getCode() {
        // Sends the account's mobile number; the success callback starts the countdown.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", Account.getInstance().getMobile());
        String serverUrl = "https://www.api-host.example/app/user/sendMobileMsg";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(serverUrl, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("验证码获取成功，请耐心等待..",false);
                get_code.setBackgroundResource(R.drawable.beizhu);
                get_code.setTextColor(getResources().getColor(R.color.gray_normal));
                // Cancels any running timer before creating a new one, so only one ticker feeds
                // messages to the handler.
                mTimer.cancel();
                mTimer = new Timer();
                // The first tick comes one second after success and then every second after that,
                // each one sending message 1.
                mTimer.schedule(mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 1000, 1000);
                // The reset is posted separately, 60 seconds out, so it fires whether or not the
                // ticker has already cancelled itself.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                }, 60 * 1000);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("请重试",false);
                get_code.setEnabled(true);
            }
        });
    }

    /**
     * 提交验证码
     */
    private void checkCode() {
        // Posts the mobile number with the code the user typed. Only a response code of "0"
        // switches viewState to false and shows the form; any other code leaves the screen as it
        // is, with no message.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", Account.getInstance().getMobile());
        map.put("code", phone_code.getText().toString());
        String serverUrl = "https://www.api-host.example/app/user/checkMobileCode";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(serverUrl, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String code=response.getString("code");
                    Log.e("code",code);
                    if(code.equals("0")){
                        viewState=false;
                        updtateView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("验证失败",false);
            }
        });
    }

    /**
     * 提现
     */
    private void balanceWithdraw() {
        // The loading dialog opens before the request and is closed on code "0", on a JSON error
        // and on failure.
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("account", et_zhifubao.getText().toString());
        map.put("verifyName", et_username.getText().toString());//收款人姓名
        map.put("type", "1");//收款类型：支付宝
        // The amount is sent as the raw text from the field, after the balance check in the click
        // handler.
        map.put("money",et_withdraw_money.getText().toString());
        String serverUrl = "https://www.api-host.example/app/withdraw/balanceWithdraw";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(serverUrl, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                String code=response.getString("code");
                Log.e("code",code);
                    if(code.equals("0")){
                        cancelLoadingDialog();
                        // The balance refresh waits until the user confirms the dialog, so the
                        // screen stays open until then.
                        PGAlertDialog.buildAlert(WithdrawActicity.this, "提现申请成功，预计一天后到账，如遇不可抗力因素可能会延迟。", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //更新个人信息余额
                                setUserBalance();
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    cancelLoadingDialog();
                    e.printStackTrace();
                }
            }
            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                next_btn.setEnabled(true);
                showToast(msg,false);
            }
        });
    }
    /**
     *更新个人余额数值
     */
    private void setUserBalance() {
        // Reads data.money from the response, stores it on Account, and broadcasts it under the
        // action "refreshBalance" with the extra "balance" so listening screens can update. It
        // then shows the server's msg and finishes.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        String serverUrl = "http://www.api-host.example/app/User/GetUserMoney";
        RequestParams params = HttpClient.getRequestParams(map);
        showLoadingDialog();
        HttpClient.postAsync(serverUrl, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    String money = data.getString("money");
                    Intent balanceIntent = new Intent("refreshBalance");
                    Account.getInstance().setMoney(money);
                    balanceIntent.putExtra("balance",money);
                    sendBroadcast(balanceIntent);
                    ToastHelper.toast(WithdrawActicity.this, response.getString("msg"));
                    cancelLoadingDialog();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is passed to onFail, which only closes the loading
                    // dialog, so the screen stays open.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }
}
