/*
 * Lets the user enter a recharge amount, pick one of three payment channels and pay. Taps on each
 * channel's row or check box set the boxes, three boolean flags and payType together. The confirm
 * button calls payProcess, and repeat presses within three seconds are ignored. payProcess builds
 * fresh listeners for the three pay helpers and then calls createOrder, which posts the order to
 * the server. From the response, createOrder hands the trade data to the helper for the selected
 * channel, and each helper's success callback opens RechargeSucActivity with the entered amount.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ExpandListActivity;
import com.app.pinealgland.alipay.AplipayHelper;
import com.app.pinealgland.alipay.Result;
import com.app.pinealgland.bankpay.BankCardPayHelper;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.weixinpay.WeixinPayHelper;
import com.app.pinealgland.wxapi.WXPayEntryActivity;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Time of the last accepted confirm press in epoch milliseconds. It starts at 0, so the first
     * press always passes the three-second check.
     */
    long lastOnClickTime;
    /**
     * Reference to this activity, used as the Intent context inside the anonymous pay listeners,
     * where plain this would be the listener.
     */
    private RechargeActivity mActivity;
    private CheckBox zfbcheckBox, weicheckBox, bankCheckBox;
    private EditText amount;//充值金额
    private AplipayHelper alipayHelper;//支付宝
    private WeixinPayHelper weixinPayHelper;
    private BankCardPayHelper bankCardPayHelper;
    /**
     * Selection flags read by createOrder. Each selection handler below sets one of them true and
     * the other two false, so only one channel is chosen at a time.
     */
    private boolean isalipay;
    private boolean isweipay;
    private boolean isbankpay;
    /**
     * Sent as the server's payType: "1" for Alipay, "2" for WeChat,
     * "5" for bank card. It must always match whichever of the three flags below is true.
     */
    private String payType = "1";
    /**
     * Amount text captured by the most recent createOrder call and read later by the success
     * listeners, so the success screen shows the amount that was ordered even if the field is
     * edited while paying.
     */
    private String amountNum;
    private final int BACKINFO;

    /**
     * Runs before onCreate, so these defaults are set before any click handler runs; confirming
     * without choosing a channel pays through AplipayHelper.
     */
    public RechargeActivity() {
        BACKINFO = 1383;
        mActivity = this;
        isalipay = true;
        isweipay = false;
        isbankpay = false;
        // keep the pay type in step with the default Alipay selection
        payType = "1";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);//确定
        amount = (EditText) findViewById(R.id.recharge_amount);//金额

        //台账
        TextView listBtn = (TextView) findViewById(R.id.recharge_list);
        //取消
        ImageButton cencelBtn = (ImageButton) findViewById(R.id.btn_cencel);
        //支付宝
        RelativeLayout pay_alipay_are = (RelativeLayout) findViewById(R.id.pay_alipay_are);
        //微信
        RelativeLayout pay_weipay_are = (RelativeLayout) findViewById(R.id.pay_weipay_are);
        //银行卡
        RelativeLayout pay_bankcard_are = (RelativeLayout) findViewById(R.id.pay_bank_card_are);
        //支付宝选择框
        zfbcheckBox = (CheckBox) findViewById(R.id.zfbcheckBox);
        //微信选择框
        weicheckBox = (CheckBox) findViewById(R.id.weicheckBox);

        //银行卡选择框
        bankCheckBox = (CheckBox) findViewById(R.id.bank_card_checkBox);
        // Every row and check box routes to onClick. A channel's row and its box run identical
        // code, so tapping either one selects that channel.
        confirmBtn.setOnClickListener(this);
        cencelBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);
        pay_alipay_are.setOnClickListener(this);
        pay_weipay_are.setOnClickListener(this);
        pay_bankcard_are.setOnClickListener(this);
        zfbcheckBox.setOnClickListener(this);
        weicheckBox.setOnClickListener(this);
        bankCheckBox.setOnClickListener(this);
        // The ledger link stays visible only when the logged-in user's type is "1"; for any other
        // type, including null, it is hidden.
        if (!"1".equals(Account.getInstance().getUser().type)) {
            listBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume to MobclickAgent, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 充值处理
     */
    private void payProcess() {
        // Shows the loading dialog, which the createOrder response callbacks dismiss.
        showLoadingDialog();
        // All three helpers are rebuilt on every accepted confirm press before the order request
        // goes out, so whichever channel createOrder picks has a helper ready. The three success
        // listeners behave the same way, each opening RechargeSucActivity with amountNum.
        alipayHelper = new AplipayHelper(this, new AplipayHelper.AplipayListener() {

            @Override
            public void onSucceed() {
                Intent intent = new Intent(mActivity, RechargeSucActivity.class);
                intent.putExtra("amount", amountNum);
                startActivity(intent);
            }

            @Override
            public void onFailed(Result result) {
                Toast.makeText(getApplicationContext(), result.getResult(), Toast.LENGTH_SHORT).show();
            }
        });
        weixinPayHelper = new WeixinPayHelper(this);
        // The WeixinPayHelper result comes back through a static listener on WXPayEntryActivity,
        // not through the helper itself, so the listener is set here instead of being passed to
        // the constructor.
        WXPayEntryActivity.setOnPayListener(new WXPayEntryActivity.OnPayListener() {

            @Override
            public void onSuccess() {
                Intent intent = new Intent(mActivity, RechargeSucActivity.class);
                intent.putExtra("amount", amountNum);
                startActivity(intent);
            }

            @Override
            public void onFail() {
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
        bankCardPayHelper = new BankCardPayHelper(this, new BankCardPayHelper.BankCardPayListener() {

            @Override
            public void onSucceed() {
                Intent intent = new Intent(mActivity, RechargeSucActivity.class);
                intent.putExtra("amount", amountNum);
                startActivity(intent);
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        });
        // Must run after the helpers are assigned, because the response handler calls them.
        createOrder();
    }

    /**
     * Holds only the prepay_id from the latest CreateOrder response and is set in the response
     * callback.
     */
    private OrderEntity order;

    private void createOrder() {
        // Reads the raw field text. onClick has only checked that it is non-empty, and the same
        // string is sent as both rechargeNum and thirdPayMoney.
        amountNum = amount.getText().toString();
        final boolean aliSelected = isalipay;
        final boolean weiSelected = isweipay;
        final boolean bankSelected = isbankpay;
        Map<String, String> map = new HashMap<>();
        map.put("serve_uid", "10000");
        map.put("rechargeNum", amountNum);//充值金额
        map.put("orderType", "3");//订单类型
        String uid = Account.getInstance().getUid();
        map.put("uid", uid);//用户id
        map.put("thirdPayMoney", String.valueOf(amountNum));//充值金额
        map.put("isSmart", "1");
        // Every path in this class sets payType to "1", "2" or "5", so in practice the key is
        // always sent.
        if (!TextUtils.isEmpty(payType)) {
            map.put("payType", payType);//支付方式
        }
        RequestParams params = HttpClient.getRequestParams(map);
        // Posts the order asynchronously; the callbacks below run once the server replies.
        HttpClient.postAsync("https://www.app-host.example/app/orderSmart/CreateOrder", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    MyLog.e(response.toString());
                    // Reads tradeNO and money for AplipayHelper, prepay_id for WeixinPayHelper,
                    // and tradeNO and userCreate for BankCardPayHelper, all from the data object.
                    // prepay_id is read whatever the channel, so a response without it fails for
                    // all three. Any missing key throws JSONException, which leads to onFail.
                    JSONObject jso = response.getJSONObject("data");
                    order = new OrderEntity();
                    order.setPrepay_id(response.getJSONObject("data").getString("prepay_id"));
                    // The flags are captured when the request is sent, so changing the selection
                    // while the request is in flight does not change which helper is called.
                    if (aliSelected) {
                        alipayHelper.pay(jso.getString("tradeNO"), jso.getString("money"), "松果充值", "松果充值", RechargeActivity.this);
                    } else if (weiSelected) {
                        weixinPayHelper.pay(order.getPrepay_id());
                    } else if (bankSelected) {
                        bankCardPayHelper.pay("松果充值", uid, amountNum, jso.getString("tradeNO"), jso.getString("userCreate"));
                    }
                    // The dialog is dismissed only after the helper call returns. If parsing fails
                    // earlier, onFail dismisses it instead.
                    cancelLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends parse errors through the same failure path, with a fixed message so a
                    // toast is shown.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                // A failure with an empty or null message dismisses the dialog without any toast.
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cencel://取消*****************************************************
                this.finish();
                break;
            case R.id.recharge_list://台账 ***************************************************
                Intent intent = new Intent(this, ExpandListActivity.class);
                startActivity(intent);
                break;
            // Each channel case sets all three boxes explicitly. A CheckBox toggles itself before
            // its click listener runs, so tapping an already-checked box ends with it checked
            // again.
            case R.id.pay_alipay_are://第三方支付宝****************************************************
                zfbcheckBox.setChecked(true);
                weicheckBox.setChecked(false);
                bankCheckBox.setChecked(false);
                isalipay = true;
                isweipay = false;
                isbankpay = false;
                payType = "1";
                break;
            case R.id.zfbcheckBox://第三方支付宝****************************************************
                zfbcheckBox.setChecked(true);
                weicheckBox.setChecked(false);
                bankCheckBox.setChecked(false);
                isalipay = true;
                isweipay = false;
                isbankpay = false;
                payType = "1";
                break;
            case R.id.pay_weipay_are://第三方微信********************************************************
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(true);
                bankCheckBox.setChecked(false);
                isalipay = false;
                isweipay = true;
                isbankpay = false;
                payType = "2";
                break;
            case R.id.weicheckBox://第三方微信********************************************************
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(true);
                bankCheckBox.setChecked(false);
                isalipay = false;
                isweipay = true;
                isbankpay = false;
                payType = "2";
                break;
            case R.id.pay_bank_card_are://银行卡********************************************************
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(false);
                bankCheckBox.setChecked(true);
                isalipay = false;
                isweipay = false;
                isbankpay = true;
                payType = "5";
                break;
            case R.id.bank_card_checkBox://银行卡********************************************************
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(false);
                bankCheckBox.setChecked(true);
                isalipay = false;
                isweipay = false;
                isbankpay = true;
                payType = "5";
                break;
            case R.id.confirmBtn://确定*****************************************************
                // Presses within three seconds of the last accepted one are silently ignored. For
                // example, if a press was accepted at 10000 ms, a press at 12500 ms is dropped
                // (2500 < 3000) and one at 13000 ms passes. The timestamp is updated before the
                // empty check, so a press with an empty amount also starts the three-second wait.
                if (System.currentTimeMillis() - lastOnClickTime >= 3 * 1000) {
                    lastOnClickTime = System.currentTimeMillis();
                    // Only emptiness is checked; otherwise the text goes to the server exactly as
                    // typed.
                    if (TextUtils.isEmpty(amount.getText().toString())) {
                        showToast("充值金额不能为空", false);
                    } else {
                        payProcess();
                    }
                }
                break;
        }

    }

    /**
     * Gives the same flag and payType pairing as onClick for a RadioGroup selection, but unchecks
     * only the other two boxes and leaves the chosen box as the group set it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.zfbcheckBox) {
            weicheckBox.setChecked(false);
            bankCheckBox.setChecked(false);
            isalipay = true;
            isweipay = false;
            isbankpay = false;
            payType = "1";
        }
        if (checkedId == R.id.weicheckBox) {
            zfbcheckBox.setChecked(false);
            bankCheckBox.setChecked(false);
            isalipay = false;
            isweipay = true;
            isbankpay = false;
            payType = "2";
        }
        if (checkedId == R.id.bank_card_checkBox) {
            zfbcheckBox.setChecked(false);
            weicheckBox.setChecked(false);
            isalipay = false;
            isweipay = false;
            isbankpay = true;
            payType = "5";
        }
    }
}
