/*
 * Lets the user send a gift to another user in a session and pay for it. The screen reads the
 * target user and session id from the launching intent. The user picks one of three gift options
 * and a quantity, and the price updates as they edit. Sending posts the gift to the server, which
 * answers with an order and two flags. paid() then either passes the unpaid part to AplipayHelper
 * or, when the balance covers everything, completes the order with a second request. The order,
 * canCall and canText fields are set by giveGift's response and read by paid and finishOnSuccess,
 * so giveGift must run first.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.R;
import com.app.pinealgland.alipay.AplipayHelper;
import com.app.pinealgland.alipay.Result;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.RechargeActivity;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class GiftActivity extends BaseActivity{
    private RadioGroup rg;
    private TextView sumLabel;
    private EditText sumET;
    /**
     * Session id from the intent. giveGift sends it as "sid"; when it is empty onCreate stops
     * early and leaves rg null.
     */
    private String sid;
    private UserEntity user;
    Button btnSong;
    /**
     * Stays null unless the one-time guide was shown, which is why the send button checks it
     * before cleanup.
     */
    TourGuide mTourGuideHandler;
    private OrderEntity order;//订单(包含礼物)
    private String canCall;//是否可以语音通话
    private String canText;//是否可以文字聊天

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        btnSong = (Button) findViewById(R.id.btnSong);
        // The guide on the send button appears only while the "TopicGuide" preference is empty;
        // saving a non-empty value afterwards keeps it from showing again.
        if (TextUtils.isEmpty(SharePref.getInstance().getString("TopicGuide"))) {
            mTourGuideHandler = TourGuide.init(this)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setTitle(null)
                            .setBackgroundColor(getResources().getColor(R.color.orange))
                            .setDescription("赠送对方通话礼包亦可以交流~")
                            .setGravity(Gravity.BOTTOM)
                    )
                    .setOverlay(new Overlay()
                            .setBackgroundColor(Color.TRANSPARENT)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Tapping the transparent overlay dismisses the guide without
                                    // sending a gift.
                                    mTourGuideHandler.cleanUp();
                                }
                            })
                    )
                    .playOn(btnSong);
            SharePref.getInstance().saveString("TopicGuide", "TOPICGUIDE");
        }
        btnSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTourGuideHandler != null) {
                    mTourGuideHandler.cleanUp();
                }
                giveGift();
            }
        });

        // Defaults to the rb1 option. It is applied by rg.check at the end of onCreate, after the
        // listener is attached, so checking it also recalculates the price.
        int giftType = getIntent().getIntExtra("giftType", R.id.rb1);
        findViewById(R.id.btnBack2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        user = getIntent().getParcelableExtra("user");
        // Without a user the screen stays open but nothing else is set up; giveGift then returns
        // at its null check.
        if (user == null) {
            ToastHelper.toast(mActivity, "用户信息为空!");
            return;
        }
        // When the account type is "1" and the target's type is not, the rb2 option and its layout
        // are hidden.
        if(Account.getInstance().getType().equals("1") && !user.getType().equals("1")){
            findViewById(R.id.rb2).setVisibility(View.GONE);
            findViewById(R.id.layout_rb2).setVisibility(View.GONE);
        }
        sid = getIntent().getStringExtra("sid");
        // Returning here leaves rg, sumET and sumLabel unset, so giveGift returns without sending
        // anything.
        if(TextUtils.isEmpty(sid)){
            return;
        }
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                caculateSum();
            }
        });

        final TextView yueLabel = (TextView) findViewById(R.id.yueLabel);
        // onResume refreshes this label again, for example after coming back from the recharge
        // screen.
        yueLabel.setText(Account.getInstance().getMoney());
        findViewById(R.id.goPaidLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GiftActivity.this, RechargeActivity.class));
            }
        });

        sumET = (EditText) findViewById(R.id.sumET);
        sumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the input at two characters. Typing "123" replaces the text with "99";
                // setText fires this watcher again with two characters, which falls through to
                // caculateSum.
                if (s.length() > 2) {
                    sumET.setText("99");
                }
                caculateSum();
            }
        });

        sumLabel = (TextView) findViewById(R.id.sumLabel);

        findViewById(R.id.btnJian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "1" first, and the decrement is clamped, so "1" goes to 0
                // and back to 1.
                if (TextUtils.isEmpty(sumET.getText().toString())) {
                    sumET.setText("1");
                }
                int n = Integer.valueOf(sumET.getText().toString());
                --n;
                if (n < 1) {
                    n = 1;
                }
                sumET.setText("" + n);
                caculateSum();
            }
        });
        findViewById(R.id.btnJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as "0", so the first press gives 1. There is no cap here:
                // "99" becomes "100", which the watcher then turns back into "99".
                if (TextUtils.isEmpty(sumET.getText().toString())) {
                    sumET.setText("0");
                }
                int n = sumET.getText().toString() == "" ? 1 : Integer.valueOf(sumET.getText().toString());
                ++n;
                sumET.setText("" + n);
                caculateSum();
            }
        });


        // Computes a price before any option is checked; rg.check below recomputes it for the
        // chosen option.
        caculateSum();
        rg.check(giftType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        TextView yueLabel = (TextView) findViewById(R.id.yueLabel);
        yueLabel.setText(Account.getInstance().getMoney());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 在这里做支付操作
     */
    private void paid() {
        // Called only from giveGift's success handler, after order, canCall and canText have been
        // set.
        AplipayHelper alipayHelper = new AplipayHelper(this, new AplipayHelper.AplipayListener() {
            @Override
            public void onSucceed() {
                finishOnSuccess(order);
                ToastHelper.toast(mActivity, "支付完成");
                showToast("成功赠送礼物~", false);
            }

            @Override
            public void onFailed(Result result) {
                Toast.makeText(getApplicationContext(), result.getResult(), Toast.LENGTH_SHORT).show();
            }
        });
        // needPay is the order money minus the part the balance covers. For example, "8.0" minus
        // "3.0" gives 5.0 to the payment helper. At zero or below, the balance covers everything
        // and the server request completes the order instead.
        float needPay = MathUtil.floatSub(Float.parseFloat(order.getMoney()),Float.parseFloat(order.getBalancePayMoney()));
        if(needPay > 0){
            alipayHelper.pay(order.getTradeNO(), ""+ needPay ,"购买礼物", "ceshi", this);
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("id", order.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.giftapp.example/app/orderSmart/orderFinishV12", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    finishOnSuccess(order);
                    // After the server confirms, the local balance drops by the full order money
                    // (for example 10.0 minus 8.0 gives "2.0"). A "refreshBalance" broadcast
                    // carries the new value.
                    float money = Float.parseFloat(Account.getInstance().getMoney());
                    money = MathUtil.floatSub(money , Float.parseFloat(order.getMoney()));
                    Account.getInstance().setMoney(""+ money);
                    Intent intent = new Intent("refreshBalance");
                    intent.putExtra("balance", ""+ money);
                    sendBroadcast(intent);
                    showToast("成功赠送礼物~", false);
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    cancelLoadingDialog();
                    ToastHelper.toast(mActivity, "余额支付失败，请重试！");
                }
            });

        }

    }

    private void finishOnSuccess(OrderEntity order) {
        // RESULT_OK with the order is set only when either flag is "1"; otherwise the activity
        // finishes without setting a result.
        if ("1".equals(canCall) || "1".equals(canText)) {
            Intent intent = new Intent();
            intent.putExtra("order", order);
            setResult(Activity.RESULT_OK, intent);
        }
        if("1".equals(canCall)){
            Intent intent = new Intent();
            intent.putExtra("order", order);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * The shown price is base × 0.1 × quantity. rb1 costs 0.1 each, while rb2 and rb3 cost 8.0
     * each, so rb2 with quantity 3 shows "24.0元". An empty field counts as 1, and an unchecked
     * group keeps base 1.
     */
    private void caculateSum() {
        String sumStr = sumET.getText().toString();
        int sum = 1;
        if (!TextUtils.isEmpty(sumStr)) {
            sum = Integer.valueOf(sumStr);
            if(sum < 1){
                // Resetting the text re-enters this method through the watcher, which then sees
                // "1".
                sumET.setText("1");
                sum = 1;
                ToastHelper.toast(mActivity, "数量必须大于0");
            }
        }
        int base = 1;
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb1:
                base = 1;
                break;
            case R.id.rb2:
                base = 80;
                break;
            case R.id.rb3:
                base = 80;
                break;
        }

        MathUtil.floatMultiply((float) (base * 0.1), sum);

        sumLabel.setText(MathUtil.floatMultiply((float) (base * 0.1), sum) +"元");
    }



    /**
     * Posts uid, touid, gift id, sid and quantity. On success it stores the returned order and
     * flags, then moves on to paid(). It returns silently when onCreate stopped before setting
     * user or rg.
     */
    private void giveGift() {
        if (user == null || rg == null) {
            return;
        }
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("touid", user.getUid());
        String gid = null;
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb1:
                gid = "1001";
                break;
            case R.id.rb2:
                gid = "1004";
                break;
            case R.id.rb3:
                gid = "1003";
                break;
        }
        // When no option is checked, the rb1 gift id is used.
        if (null == gid){
            gid = "1001";
        }
        map.put("gid", gid);
        map.put("sid", sid);
        // Sent as raw text, which the watcher keeps to at most two characters.
        String sum = sumET.getText().toString() ;
        map.put("num", sum );
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.giftapp.example/app/gift/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                try {
                    // orders返回确认信息
                    JSONObject orderjs = response.getJSONObject("data").getJSONObject("order");
                    canCall = response.getJSONObject("data").getString("canCall");
                    canText = response.getJSONObject("data").getString("canText");
                    order = new OrderEntity();
                    order.parse(orderjs);
                    paid();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.toast(mActivity, "礼物订单信息异常，请重试！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                ToastHelper.toast(mActivity, "赠送礼物失败，请重试！");
            }
        });
    }

    /**
     * Shows a loading dialog and, after 3000 ms on the UI thread, closes it and finishes as if
     * payment had succeeded.
     */
    private void paidTest() {
        showLoadingDialog("模拟支付。。。");
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelLoadingDialog();
                finishOnSuccess(order);
            }
        }, 3000);

    }
}
