/*
 * Lets a user bind or rebind a phone number or email address, or confirm an existing one, using
 * the same two text fields for both modes; bindMode picks the labels, request parameters and
 * endpoint for every request. Text in both fields enables the next button. If the launching intent
 * carries isCheck, the button verifies the code and then calls removePhone; otherwise it calls
 * editPhone to store the new contact. A successful code request starts a Timer whose task posts
 * once a second to mHandler, which counts the button label down and restores it after 60 seconds.
 * Results go out through finish, broadcasts and EventBus posts.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity{

    private EditText phoneCode;
    private EditText phoneNum;
    private TextView getCodeBtn;
    private TextView nextBtn;
    private TextView bindEmailBtn;
    private RelativeLayout voice_hint;
    private TextView voice_code;//语音验证码
    private TextView consultant_phone;
    private TextView tvTitle;
    /**
     * Read by getCode, checkCode, editPhone, removePhone and bindSucceed, so a toggle through
     * bindModeChange changes which endpoint and fields the next request uses.
     */
    private int bindMode = BIND_MODE_BY_PHONE;
    /**
     * hasPhone and hasCode track whether each field is non-empty; the text watchers enable the
     * next button only when both are true.
     */
    private boolean hasPhone;
    private boolean hasCode;
    /**
     * The running countdown task; getCode replaces it on each successful code request, and the
     * handler cancels it on message 0 or the sixtieth tick.
     */
    private TimerTask mTimerTask;
    /**
     * getCode recreates this Timer for each new countdown because a cancelled Timer refuses
     * further scheduling; onDestroy cancels it.
     */
    private Timer mTimer = new Timer();
    /**
     * Seconds elapsed in the countdown; the label shows 60 - i, and getCode and message 0 both
     * reset it to 0.
     */
    int i = 0;
    private static final int BIND_MODE_BY_PHONE = 0;
    private static final int BIND_MODE_BY_EMAIL = 1;
    private static final int ACTION_IS_FINISH = 0x66;

    /**
     * Runs on the thread that created the activity, so the timer thread can touch views only
     * through it. Message 0 ends the countdown and restores the code button, 1 is a one-second
     * tick, and 3 re-enables the voice-code button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mTimerTask.cancel();
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("获取验证码");
                getCodeBtn.setBackgroundResource(R.drawable.bg_stroke_rectangle);
                getCodeBtn.setTextColor(getResources().getColor(R.color.btn_default_color_normal));
                i = 0;
            }
            // Ticks count only while the code button is disabled, so once the phone watcher
            // re-enables it, later ticks leave the label alone. For example, after 5 ticks i is 5
            // and the label reads "55s".
            if (msg.what == 1 && !getCodeBtn.isEnabled()) {
                ++i;
                getCodeBtn.setText(((60 - i)) + "s");
                // On the sixtieth tick the label is restored and the task stops, but the button is
                // re-enabled only by message 0, which getCode posts separately at 60000 ms.
                if (i == 60) {
                    getCodeBtn.setText("获取验证码");
                    mTimerTask.cancel();
                }
            }
            if (msg.what == 3) {
                voice_code.setEnabled(true);
                voice_code.setTextColor(getResources().getColor(R.color.bg_default_color));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // With no extra the activity opens in phone mode.
        bindMode = getIntent().getIntExtra("bindMode", BIND_MODE_BY_PHONE);
        init();
        // Confirm mode: the phone number passed in is pre-filled and locked and the mode switch is
        // hidden, so only the code can be entered.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isCheck")){
            phoneNum.setText(getIntent().getExtras().getString("phone"));
            tvTitle.setText("账号验证");
            bindEmailBtn.setVisibility(View.GONE);
            phoneNum.setEnabled(false);
        }
        // Runs after init because the mode methods write to views that init looks up.
        if (bindMode == BIND_MODE_BY_EMAIL) {
            bindModeByEmail();
        }else if (bindMode == BIND_MODE_BY_PHONE){
            bindModeByPhone();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and clearing queued messages keeps ticks and delayed resets from
        // touching views after the activity is gone.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        voice_code = (TextView) findViewById(R.id.voice_code1);
        phoneCode = (EditText) findViewById(R.id.bind_phone_code);
        phoneNum = (EditText) findViewById(R.id.bind_phone_num);
        getCodeBtn = (TextView) findViewById(R.id.get_bind_code);
        nextBtn = (TextView) findViewById(R.id.phone_bind_next_btn);
        bindEmailBtn = (TextView) findViewById(R.id.bind_change);
        consultant_phone = (TextView) findViewById(R.id.consultant_phone);
        voice_hint = (RelativeLayout) findViewById(R.id.no11);
        tvTitle = (TextView) findViewById(R.id.textTitle);
        // Stays disabled until both text watchers have seen non-empty input.
        nextBtn.setEnabled(false);
        bindEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindModeChange();
            }
        });
        /**
         * 语音验证码
         */
        voice_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and greyed at once; message 3, posted 60 seconds later, re-enables it,
                // and getVoiceCode re-enables it sooner if the request fails.
                voice_code.setEnabled(false);
                getVoiceCode();
                showToast("请求已发送，请耐心等待..",false);
                voice_code.setTextColor(getResources().getColor(R.color.gray_pressed));
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mHandler.sendEmptyMessage(3);
                    }
                }, 60000);
            }
        });
        /**
         * 获取验证码
         */
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请求已发送，请耐心等待..",false);
                // Disabling before the request stops repeat taps; getCode's failure path
                // re-enables it, and its success path starts the countdown.
                getCodeBtn.setEnabled(false);
                getCode();
                }
        });
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // hasPhone must also be true, so a code typed before a phone number does not
                // enable the button.
                if (s.length() > 0){
                    hasCode = true;
                    if (hasCode && hasPhone) {
                        nextBtn.setEnabled(true);
                        nextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
                    }
                }else{
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
                    hasCode = false;
                }
            }
        });
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying this field disables both the next and code buttons, and any non-empty
                // edit re-enables the code button. That also stops countdown ticks from changing
                // its label, because the handler checks the enabled state.
                if (s.length() > 0){
                    hasPhone = true;
                    if (hasCode && hasPhone) {
                        nextBtn.setEnabled(true);
                        nextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
                    }
                }else{
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
                    hasPhone = false;
                    getCodeBtn.setEnabled(false);
                }
                if (hasPhone){
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setBackgroundResource(R.drawable.bg_stroke_rectangle);
                    getCodeBtn.setTextColor(getResources().getColor(R.color.btn_default_color_normal));
                } else {
                    getCodeBtn.setBackgroundResource(R.drawable.beizhu);
                    getCodeBtn.setTextColor(getResources().getColor(R.color.gray_normal));
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same isCheck extra that onCreate used to lock the phone field; it chooses
                // between verifying the existing contact and binding a new one.
                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isCheck")) {
                    checkCode();
                }else{
                    editPhone();
                }
            }
        });
    }
    /**
     * Clearing both fields first triggers the watchers, which disable the next and code buttons
     * before the labels and mode switch.
     */
    private void bindModeChange() {
        phoneNum.setText("");
        phoneCode.setText("");
        if (bindMode == BIND_MODE_BY_PHONE) {
            bindModeByEmail();
            bindMode = BIND_MODE_BY_EMAIL;
        } else if (bindMode == BIND_MODE_BY_EMAIL) {
            bindModeByPhone();
            bindMode = BIND_MODE_BY_PHONE;
        }
    }

    private void bindModeByPhone() {
        consultant_phone.setText("手机：");
        phoneNum.setHint("请输入您的手机号");
        phoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        voice_hint.setVisibility(View.VISIBLE);
        bindEmailBtn.setText("使用邮箱绑定");
    }

    private void bindModeByEmail() {
        consultant_phone.setText("邮箱：");
        phoneNum.setHint("请输入您的邮箱号");
        // Email mode switches the keyboard to email text and hides the voice-code row, since voice
        // codes go only to a mobile number.
        phoneNum.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        voice_hint.setVisibility(View.GONE);
        bindEmailBtn.setText("使用手机绑定");
    }
    /**
     * 获取验证码 （根据绑定方式调用邮箱验证或者手机验证）
     */
    private void getCode() {
        // Phone mode sends only the mobile number; email mode also sends the account uid. The
        // countdown starts only after the server accepts the request.
        String url = null;
        Map<String,String> map = new HashMap<>();
        if (bindMode == BIND_MODE_BY_PHONE) {
            map.put("mobile",phoneNum.getText().toString());
            url = "https://www.app-host.example/app/user/sendMobileMsg";
        }else if (bindMode == BIND_MODE_BY_EMAIL){
            map.put("uid",Account.getInstance().getUid());
            map.put("email",phoneNum.getText().toString());
            url = "https://www.app-host.example/app/newUser/sendMail";
        }
        com.loopj.android.http.RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("验证码获取成功，请耐心等待..",false);
                getCodeBtn.setBackgroundResource(R.drawable.beizhu);
                getCodeBtn.setTextColor(getResources().getColor(R.color.gray_normal));
                // The old task and Timer are both cancelled before a new Timer is built, so a
                // second successful request never leaves two tasks posting ticks.
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                mTimer.cancel();
                i = 0;
                mTimer = new Timer();
                // First tick after one second, then one each second, so the sixtieth tick falls at
                // about 60 seconds.
                mTimer.schedule(mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 1000, 1000);
                // This reset is independent of the ticks: message 0 re-enables the button at 60
                // seconds even if no tick ran.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                }, 60000);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("请重试",false);
                // Re-enabled so the user can ask again; no countdown was started.
                getCodeBtn.setEnabled(true);
            }
        });
    }
    /**
     * 验证码验证 （根据绑定方式调用邮箱验证或者手机验证）
     */
    private void checkCode() {
        // Both modes send the entered value and code. Email mode also sends status "2" and the
        // device Android ID as token, and uses the same mail-check endpoint as editPhone and
        // removePhone with a different status.
        String url = null;
        Map<String,String> map = new HashMap<>();
        if (bindMode == BIND_MODE_BY_PHONE) {
            map.put("mobile",phoneNum.getText().toString());
            map.put("code",phoneCode.getText().toString());
            url = "https://www.app-host.example/app/user/checkMobileCode";
        }else if (bindMode == BIND_MODE_BY_EMAIL){
            map.put("uid",Account.getInstance().getUid());
            map.put("email",phoneNum.getText().toString());
            map.put("code",phoneCode.getText().toString());
            map.put("status","2");
            map.put("token", SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext()));
            url = "https://www.app-host.example/app/newUser/checkMail";
        }
        com.loopj.android.http.RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String code = response.getString("code");
                    Log.e("code", code);
                    // Only result code "0" counts as a match; any other code leaves the screen
                    // open and shows nothing. A missing code field throws JSONException and is
                    // only logged.
                    if (code.equals("0")) {
                        // getExtras is non-null here because checkCode is reached only when
                        // isCheck was set. finish follows the removePhone call straight away, so
                        // the removal result arrives while the activity is finishing.
                        if (getIntent().getExtras().getBoolean("isCheck")){
                            removePhone();
                        }
                        finish();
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
     * 重新绑定手机 （根据绑定方式调用邮箱验证或者手机验证）
     */
    private void editPhone() {
        // Phone mode posts uid, mobile, code and Android ID token to the mobile-edit endpoint;
        // email mode posts the same kind of fields with status "1" to the mail-check endpoint.
        String url = null;
        Map<String,String> map = new HashMap<>();
        if (bindMode == BIND_MODE_BY_PHONE) {
            map.put("uid",Account.getInstance().getUid());
            map.put("mobile",phoneNum.getText().toString());
            map.put("code",phoneCode.getText().toString());
            map.put("token",SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext()));
            url = "https://www.app-host.example/app/user/editMobile";
        }else if (bindMode == BIND_MODE_BY_EMAIL){

            map.put("uid",Account.getInstance().getUid());
            map.put("email",phoneNum.getText().toString());
            map.put("code",phoneCode.getText().toString());
            map.put("status","1");
            map.put("token", SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext()));
            url = "https://www.app-host.example/app/newUser/checkMail";
            MyLog.e(map.keySet()+"map");
        }
        com.loopj.android.http.RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    MyLog.e(response + "rep");
                    // If data.reload is "1", the server wants a new login: the account logs in
                    // again, the ECDevice session is logged out, the app login callback and cached
                    // User are refreshed, "reLogin" is broadcast and RESULT_OK returned. Any other
                    // value goes to bindSucceed, and a missing data or reload field throws
                    // JSONException, which also ends in bindSucceed.
                    if (response.getJSONObject("data").getString("reload").equals("1")) {
                        showLoadingDialog();
                        Account.getInstance().login(new Account.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                cancelLoadingDialog();
                                // unInitial runs only in the logout callback, after ECDevice
                                // reports the logout.
                                ECDevice.logout(new ECDevice.OnLogoutListener() {
                                    @Override
                                    public void onLogout() {
                                        ECDevice.unInitial();
                                    }
                                });
                                // In email mode the entered address is written to Account after
                                // the fresh login, before User.updateUser stores the account.
                                if (bindMode == BIND_MODE_BY_EMAIL){
                                    Account.getInstance().setEmail(phoneNum.getText().toString());
                                }
                                AppApplication.getApp().mLoginCallBack.onSuccess();//重新登录App
                                User.updateUser(Account.getInstance());
                                Intent intent = new Intent("reLogin");
                                sendBroadcast(intent);
                                setResult(RESULT_OK);
                                cancelLoadingDialog();
                                finish();
                            }

                            @Override
                            public void onFail(String msg) {
                                MyLog.v(msg);
                                cancelLoadingDialog();
                                showToast(msg, false);
                            }
                        });
                    } else {
                        bindSucceed();
                    }
                }catch ( JSONException e){
                    e.printStackTrace();
                    bindSucceed();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Shows both the server message and the throwable text.
                showToast(msg+"---"+error,false);
            }
        });
    }
    /**
     * Writes the entered value to Account as the email or the mobile number, depending on
     * bindMode. It then announces the change through a "bindPhone" broadcast and an EventBus
     * string post, and opens EditPhoneActivity with the value as the "phone" extra.
     */
    private void bindSucceed(){
        showToast("绑定成功",false);
        Intent intent = new Intent(BindPhoneActivity.this, EditPhoneActivity.class);
        String phone = phoneNum.getText().toString();
        intent.putExtra("phone",phone);
        if (bindMode == BIND_MODE_BY_EMAIL){
            Account.getInstance().setEmail(phone);
        } else {
            Account.getInstance().setMobile(phone);
        }
        Intent intent11  = new Intent("bindPhone");
        sendBroadcast(intent11);
        EventBus.getDefault().post("bindPhone");
        // finish only schedules this activity's destruction, so the startActivity call after it
        // still opens the next screen.
        finish();
        startActivity(intent);
    }
    /**
     * Always sends the field as a mobile number, whatever bindMode is.
     */
    private void getVoiceCode(){
        Map<String,String> map = new HashMap<>();
        map.put("mobile",phoneNum.getText().toString());
        com.loopj.android.http.RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app-host.example/app/user/SendMobileVoiceMsg",params,new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("正在语音验证~请耐心等待",false);
            }
            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Re-enabled at once on failure; message 3 arriving later only sets the same state
                // again.
                voice_code.setEnabled(true);
                showToast(msg,false);
            }
        });
    }


    /**
     *  解除绑定
     */
    public void removePhone(){
        // Phone mode takes the number from the launching intent's "phone" extra, which is the same
        // value onCreate pre-filled in confirm mode, with a fixed code and the uid. Email mode
        // reads the field and posts status "4" with the Android ID token to the mail-check
        // endpoint.
        Map<String , String> map = new HashMap<>();
        String url = null;
        if (bindMode == BIND_MODE_BY_PHONE) {
            map.put("mobile", getIntent().getStringExtra("phone"));
            map.put("code", "123456");
            map.put("uid",Account.getInstance().getUid());
            url = "https://www.app-host.example/app/user/delMobile";
        }else if (bindMode == BIND_MODE_BY_EMAIL){
            map.put("uid",Account.getInstance().getUid());
            map.put("email",phoneNum.getText().toString());
            map.put("code", "318318");
            map.put("status","4");
            map.put("token", SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext()));
            url = "https://www.app-host.example/app/newUser/checkMail";
        }
        com.loopj.android.http.RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Listeners learn of the removal through an "unBindPhone" broadcast and a
                // "removePhone" EventBus string; on failure only a toast with the server message
                // appears.
                showToast("成功解除绑定",false);
                Intent intent1 = new Intent("unBindPhone");
                sendBroadcast(intent1);
                EventBus.getDefault().post("removePhone");
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast("解除绑定失败"+msg,false);
            }
        });
    }
}
