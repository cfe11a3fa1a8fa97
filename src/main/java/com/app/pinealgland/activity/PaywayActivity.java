/*
 * Runs a checkout screen for a single purchase whose kind comes from the "type" intent extra. The
 * user can pay from the account balance, from one of two third-party channels, or split between
 * them. onCreate reads the extras, binds the views and picks a default payment mix, then fills in
 * the header for the purchase kind. The checkbox listeners keep payType, isalipay/isweipay,
 * balancePayMoney and paymoney in step. Pressing the pay button runs payProcess, which has
 * createOrder post a server order and then either hands the parsed order to AplipayHelper or
 * WeixinPayHelper, or completes it from the balance. Every success path then goes through
 * paySuccess, which ends the screen in a way that depends on the purchase kind.
 */
package com.app.pinealgland.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.R;
import com.app.pinealgland.alipay.AplipayHelper;
import com.app.pinealgland.alipay.Result;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.GuranteenSucActivity;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.weixinpay.WeixinPayHelper;
import com.app.pinealgland.wxapi.WXPayEntryActivity;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaywayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Amount left for the third-party channel. It starts as needmoney in initData and is
     * recomputed whenever yuecheckBox changes. When it is zero, payProcess completes the order
     * through the balance endpoint instead of calling a payment helper. It is static, so it
     * belongs to the class rather than to one screen instance.
     */
    private static BigDecimal paymoney;
    /**
     * Sent as the "payType" parameter by every order builder; createServiceOrder sends it only
     * when it is non-empty. Like paymoney, it is static.
     */
    private static String payType = "1";    //支付方式：0余额支付；1支付宝；2微信支付
    /**
     * Codes compared against the "type" extra. selectType, createOrder and paySuccess each branch
     * on them. TYPE_VIDEO is sent to the server as service_type "3".
     */
    public static final String TYPE_TEXT = "2";
    public static final String TYPE_CALL = "1";
    public static final String TYPE_VIDEO = "-3";
    public static final String TYPE_REWARD = "3";
    public static final String TYPE_POPULAR = "5";
    public static final String TYPE_GROUP = "11";
    public static final String TYPE_GURANTEEN = "4";    //保证金
    public static final String TYPE_ZHIBO_REWARD = "13";    //直播打赏
    private static final String LIVE_PAY_TYPE = "12";    //直播支付
    private static final String PLAY_BACK_PAY_TYPE = "14";    //回放支付
    private static final String NEED_PAY_TYPE = "16";    //悬赏支付
    /**
     * Routes to createGuoBiOrder and to its own header in selectType.
     */
    private static final String GUOBI_TYPE = "17";

    /**
     * Optional package code. When it is non-empty, it overrides the header through
     * updateViewByPackType and is sent with service orders. Codes 1–3 show a call package with
     * minutes; codes 11–13 show a text package with a duration.
     */
    private String packType;
    private String textFrom;
    /**
     * When it is non-null and not "0", selectType appends a tip-deducted note to the duration
     * line. createServiceOrder sends it as-is, but sends demandGold only when it is non-empty.
     */
    private String demandMoney;
    private String demandGold;
    private String number;

    /**
     * Purchase kind from the intent. It must be present, because selectType, createOrder and
     * paySuccess call equals on it directly.
     */
    private String type;
    /**
     * Counterpart user id. It is sent as toUid or serve_uid, and it is used to load the avatar on
     * reward screens.
     */
    private String fuWuId;
    private String sid;
    /**
     * Price string, sent as "cost" to the purchase endpoint or as "price" to the service endpoint.
     */
    private String danjia;
    private String promoCodeMoney;
    /**
     * Defaults to 1 when the extra is absent, and is sent as text with service orders.
     */
    private int promoCodeId;
    private String fuWuType = "1";
    /**
     * Total price of the purchase; initData clamps it to zero or more.
     */
    private float needmoney;
    private String time;
    private String param;
    private ImageView image_yuzi;
    private TextView text_yuzi, text_time;
    private TextView text_username;
    private EditText pay_say;
    private Button zhifuBtn;
    private String name;
    /**
     * Balance read when the screen opens. After a balance-only completion it is reduced by
     * balancePayMoney and written back to Account.
     */
    private float money;
    private TextView text_totalLabel;
    /**
     * Portion taken from the balance, kept as text for the request parameters. It is "0" whenever
     * yuecheckBox is unchecked.
     */
    private String balancePayMoney = "0";
    private RelativeLayout pay_weipay_are, pay_alipay_are;
    private CheckBox zfbcheckBox, weicheckBox;
    private CheckBox yuecheckBox;
    private WeixinPayHelper weixinPayHelper;
    private AplipayHelper alipayHelper;
    /**
     * Selects which helper payProcess calls when paymoney is positive. onClick and
     * onCheckedChanged always set the two flags to opposite values.
     */
    private boolean isalipay = true;
    private boolean isweipay = false;
    /**
     * Replaced by each builder's onSuccess before the callback runs. payProcess reads its trade
     * number, prepay id or id, and finishOnSuccess passes it on. onActivityResult swaps in the
     * copy returned by HintWebActivity.
     */
    private OrderEntity order;
    /**
     * isCall and isText are only sent for guarantee orders whose guranteenType is "6".
     */
    private String isCall;
    private String isText;
    /**
     * Sent as the server "type" of guarantee orders. In paySuccess, "8" opens GuranteenSucActivity
     * and "6" shows a confirmation dialog before finishing.
     */
    private String guranteenType;
    private String guranteenName;

    /**
     * Each order builder calls this once, after the response parses. The two strings are passed to
     * AplipayHelper.pay. Every builder except createServiceOrder passes the same fixed platform
     * text for both.
     */
    private interface GetOrderCallBack {
        void onSuccess(String productName, String productDescription);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payway);
        initData();
        initView();
        selectType();
        updateViewByPackType();
    }

    /**
     * Set true when payProcess starts, and reset to false on each failure path of the order,
     * payment and balance-completion requests.
     */
    private boolean isPaying = false;

    private void initData() {
        // Any balance text that plainMoney leaves non-numeric still throws NumberFormatException.
        this.money = Float.valueOf(MathUtil.plainMoney(Account.getInstance().getMoney()));
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Defaults to 1 when the extra is absent.
        needmoney = intent.getFloatExtra("needmoney", 1);
        danjia = intent.getStringExtra("danjia");
        name = intent.getStringExtra("name");
        param = intent.getStringExtra("param");
        time = intent.getStringExtra("time");
        fuWuId = intent.getStringExtra("fuWuId");
        promoCodeMoney = intent.getStringExtra("promoCodeMoney");
        promoCodeId = intent.getIntExtra("promoCodeId", 1);
        sid = intent.getStringExtra("sid");
        isCall = intent.getStringExtra("isCall");
        isText = intent.getStringExtra("isText");
        packType = intent.getStringExtra("packType");
        guranteenType = intent.getStringExtra("guranteenType");
        guranteenName = intent.getStringExtra("guranteenName");
        textFrom = intent.getStringExtra("textFrom");
        demandMoney = intent.getStringExtra("demandMoney");
        demandGold = intent.getStringExtra("demandGold");
        number = intent.getStringExtra("number");
        // A negative price becomes 0. BigDecimal is then built from Float.toString so it keeps the
        // short decimal: 0.1f gives "0.1" and BigDecimal 0.1, whereas new BigDecimal(0.1f) would
        // give 0.100000001490116119384765625.
        needmoney = needmoney < 0 ? 0 : needmoney;
        paymoney = new BigDecimal(Float.toString(needmoney));
    }

    /**
     * Shares its slot with zhifuBtn; showLoading and hintLoading swap which one is visible.
     */
    private ProgressBar pbLoading;

    /**
     * Binds the views, caps the remark length, shows the name, balance and totals, wires the
     * listeners, and chooses the starting payment mix.
     */
    void initView() {
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        image_yuzi = (ImageView) findViewById(R.id.image_yuzi);
        text_yuzi = (TextView) findViewById(R.id.text_yuzi);
        ImageView btnBack_pay = (ImageView) findViewById(R.id.btnBack_pay);
        text_time = (TextView) findViewById(R.id.text_time);
        text_totalLabel = (TextView) findViewById(R.id.text_totalLabel);
        pay_say = (EditText) findViewById(R.id.pay_say);
        yuecheckBox = (CheckBox) findViewById(R.id.yuecheckBox);
        TextView text_pay_total = (TextView) findViewById(R.id.text_pay_total);
        pay_alipay_are = (RelativeLayout) findViewById(R.id.pay_alipay_are);
        pay_weipay_are = (RelativeLayout) findViewById(R.id.pay_weipay_are);
        zfbcheckBox = (CheckBox) findViewById(R.id.zfbcheckBox);
        weicheckBox = (CheckBox) findViewById(R.id.weicheckBox);
        pay_say = (EditText) findViewById(R.id.pay_say);
        zhifuBtn = (Button) findViewById(R.id.zhifuBtn);
        // Starts with the pay button visible and the spinner hidden.
        hintLoading();
        pay_say.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 20) {
                    showToast("最多输入20个文字", false);
                    pay_say.setText(pay_say.getText().toString().subSequence(0, 20));
                }
            }
        });
        text_username = (TextView) findViewById(R.id.text_username);
        text_username.setText(name);
        TextView yueLabel = (TextView) findViewById(R.id.yueLabel);
        // The balance is shown as the raw float (12.5f shows "￥12.5"), while the pay total goes
        // through MathUtil.formatMoney. text_totalLabel starts without a currency sign until
        // yuecheckBox changes it.
        yueLabel.setText("￥" + money);
        text_totalLabel.setText(needmoney + "");
        text_pay_total.setText("￥" + MathUtil.formatMoney(needmoney));
        btnBack_pay.setOnClickListener(this);
        pay_alipay_are.setOnClickListener(this);
        pay_weipay_are.setOnClickListener(this);
        // The two channel checkboxes get both a click listener and a checked-change listener. The
        // checked-change handler keeps them mutually exclusive even when setChecked is called from
        // code.
        zfbcheckBox.setOnClickListener(this);
        weicheckBox.setOnClickListener(this);
        // yuecheckBox's listener is registered before the setChecked calls below, so checking it
        // at startup already runs onCheckedChanged and computes balancePayMoney and paymoney.
        yuecheckBox.setOnCheckedChangeListener(this);
        zfbcheckBox.setOnCheckedChangeListener(this);
        weicheckBox.setOnCheckedChangeListener(this);
        zhifuBtn.setOnClickListener(this);
        // The balance strictly exceeds the price, so the balance alone is used. For example, with
        // a balance of 50 and a price of 30, the listener sets balancePayMoney to "30.0" and
        // paymoney to 0, and the third-party controls are disabled.
        if (needmoney < money) {
            yuecheckBox.setChecked(true);
            zfbcheckBox.setChecked(false);
            weicheckBox.setChecked(false);
            zfbcheckBox.setEnabled(false);
            weicheckBox.setEnabled(false);
            pay_alipay_are.setEnabled(false);
            pay_weipay_are.setEnabled(false);
        } else {
            // A positive balance that does not exceed the price is pre-selected for a split
            // payment; the listener puts the remainder from MathUtil.floatSub1 into paymoney. With
            // a balance of 0, the box is already unchecked, so no event fires and the whole price
            // stays on the channel.
            if (money > 0) {
                yuecheckBox.setChecked(true);
            } else {
                yuecheckBox.setChecked(false);
            }
            // When yuecheckBox's listener has already checked this box, this call changes nothing
            // and fires no event, so payType stays "0". Otherwise it fires the zfbcheckBox
            // handler, which sets payType to "1".
            zfbcheckBox.setChecked(true);
            zfbcheckBox.setEnabled(true);
            weicheckBox.setEnabled(true);
            pay_alipay_are.setEnabled(true);
            pay_weipay_are.setEnabled(true);
        }
    }

    private void updateMoneyView() {

    }

    /**
     * Only acts when packType is non-empty. The image is always replaced with combo_pay. Codes
     * outside 1–3 and 11–13 keep the labels set by selectType.
     */
    private void updateViewByPackType() {
        if (!TextUtils.isEmpty(packType)) {
            Picasso.with(this).load(R.drawable.combo_pay).into(image_yuzi);
            if (packType.equals("1") || packType.equals("2") || packType.equals("3")) {
                text_yuzi.setText("通话套餐");
                // Call packages show the minutes from the "time" extra; text packages map 11, 12
                // and 13 to one week, two weeks and one month.
                text_time.setText("时长" + time + "分钟");
            }
            if (packType.equals("11") || packType.equals("12") || packType.equals("13")) {
                text_yuzi.setText("文字套餐");
                if (packType.equals("11")) {
                    text_time.setText("时长一周");
                }
                if (packType.equals("12")) {
                    text_time.setText("时长两周");
                }
                if (packType.equals("13")) {
                    text_time.setText("时长一月");
                }
            }
        }
    }

    /**
     * Called only when yuecheckBox becomes checked. If the balance strictly exceeds the price,
     * both channels are unchecked and disabled; otherwise Alipay is re-checked and both channels
     * are enabled. Re-checking zfbcheckBox may set payType to "1", so the caller sets payType to
     * "0" after this returns.
     */
    private void updateBalanceBoxStatus() {
        if (needmoney < money) {
            zfbcheckBox.setChecked(false);
            weicheckBox.setChecked(false);
            zfbcheckBox.setEnabled(false);
            weicheckBox.setEnabled(false);
            pay_alipay_are.setEnabled(false);
            pay_weipay_are.setEnabled(false);
        } else {
            zfbcheckBox.setChecked(true);
            zfbcheckBox.setEnabled(true);
            weicheckBox.setEnabled(true);
            pay_alipay_are.setEnabled(true);
            pay_weipay_are.setEnabled(true);
        }
    }

    /**
     * Used for service orders. serviceStatus becomes "2" when serviceType is "2" and "1"
     * otherwise. The order is then shown in HintWebActivity under request code 1, and
     * onActivityResult handles what comes back.
     */
    public void finishOnSuccess(OrderEntity order) {
        if ("2".equals(order.getServiceType())) {
            order.setServiceStatus("2");
        } else {
            order.setServiceStatus("1");
        }
        Intent intent = new Intent();
        intent.setClass(this, HintWebActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            this.order = data.getParcelableExtra("order");
            Intent intent = new Intent();
            intent.putExtra("order", order);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reached from the Alipay or WeChat success listeners and from balance completion. The screen
     * then ends in one of four ways, depending on type and guranteenType.
     */
    private void paySuccess() {
        // The 果币 kind finishes here without setting a result, then passes the group test at the
        // reward branch below.
        if (type.equals(GUOBI_TYPE)) {
            finish();
        }
        if (NEED_PAY_TYPE.equals(type)) {
            setResult(RESULT_OK);
            finish();
        } else if (TYPE_POPULAR.equals(type)) {
            setResult(RESULT_OK);
            finish();
        } else if (TYPE_GROUP.equals(type)) {
            setResult(RESULT_OK);
            finish();
        } else if (LIVE_PAY_TYPE.equals(type)) {
            setResult(RESULT_OK);
            finish();
        } else if (PLAY_BACK_PAY_TYPE.equals(type)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Reward and guarantee kinds end differently depending on guranteenType. "8" opens a
            // success page and finishes with RESULT_OK. "6" finishes with RESULT_OK only after the
            // dialog button is pressed. The two reward types finish with RESULT_OK. A guarantee
            // with any other guranteenType keeps the screen open.
            if (TYPE_REWARD.equals(type) || TYPE_GURANTEEN.equals(type) || TYPE_ZHIBO_REWARD.equals(type) || GUOBI_TYPE.equals(type)) {
                if ("8".equals(guranteenType)) {
                    startActivity(new Intent(this, GuranteenSucActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }

                if ("6".equals(guranteenType)) {
                    showPGDialog(this, "返回设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                if (TYPE_REWARD.equals(type) || TYPE_ZHIBO_REWARD.equals(type)) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Every remaining type, including text, call and video service orders, returns its
                // result only after the HintWebActivity round trip.
                finishOnSuccess(order);
            }
            // Runs only in this branch, so a screen that stays open, such as one showing the "6"
            // dialog, gets a usable pay button back.
            zhifuBtn.setEnabled(true);
            hintLoading();
        }
    }

    private void showLoading() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the spinner shows.
        zhifuBtn.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    private void hintLoading() {
        zhifuBtn.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds fresh payment helpers and result listeners on each press, then creates the order. In
     * the callback, a positive paymoney goes to the selected third-party channel; zero completes
     * the order on the server from the balance.
     */
    public void payProcess() {
        isPaying = true;
        showLoading();
        alipayHelper = new AplipayHelper(PaywayActivity.this, new AplipayHelper.AplipayListener() {

            @Override
            public void onSucceed() {

                paySuccess();
            }

            @Override
            public void onFailed(Result result) {
                PaywayActivity.this.isPaying = false;
                Toast.makeText(PaywayActivity.this.getApplicationContext(), result.getResult(), Toast.LENGTH_SHORT).show();
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
        weixinPayHelper = new WeixinPayHelper(PaywayActivity.this);
        // WXPayEntryActivity reports the WeChat result through this listener, so it must be set
        // before the order is created and the payment launched.
        WXPayEntryActivity.setOnPayListener(new WXPayEntryActivity.OnPayListener() {

            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onFail() {
                PaywayActivity.this.isPaying = false;
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
        createOrder(new GetOrderCallBack() {
            @Override
            public void onSuccess(String productName, String productDescription) {
                if (paymoney.floatValue() > 0){
                    if (isalipay) {
                        // The amount is the BigDecimal's text, so the value built from "12.5" is
                        // sent as "12.5".
                        alipayHelper.pay(PaywayActivity.this.order.getTradeNO(), (paymoney + ""), productName, productDescription, PaywayActivity.this);
                    }
                    if (isweipay) {
                        // Only createServiceOrder sets the prepay id explicitly; for the other
                        // builders, any prepay id comes from OrderEntity.parse.
                        weixinPayHelper.pay(PaywayActivity.this.order.getPrepay_id());
                    }
                    // The spinner is hidden as soon as the external payment launches. zhifuBtn
                    // stays disabled until a listener or paySuccess re-enables it.
                    hintLoading();
                } else {
                    // Balance-only case: the server completes the order identified by
                    // order.getId().
                    Map<String, String> params = new HashMap<>();
                    params.put("id", order.getId());
                    RequestParams requestParams = HttpClient.getRequestParams(params);
                    HttpClient.postAsync("https://www.payhost.example/app/orderSmart/orderFinishV12", requestParams, new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            // After paySuccess, the local balance is reduced by balancePayMoney
                            // and stored in Account, and a "refreshBalance" broadcast carries the
                            // new value so other screens can update.
                            paySuccess();
                            showToast("支付成功", false);
                            money = MathUtil.floatSub(money, Float.parseFloat(balancePayMoney));
                            Account.getInstance().setMoney(money + "");
                            Intent intent = new Intent("refreshBalance");
                            intent.putExtra("balance", money + "");
                            sendBroadcast(intent);
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                            zhifuBtn.setEnabled(true);
                            isPaying = false;
                            ToastHelper.toast(mActivity, "余额支付失败，请重试！" + msg);
                            hintLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the purchase kind to an order builder. Both reward kinds share createRewardOrder, and
     * the live, playback and bounty kinds share createLiveOrder. Every other value, including
     * text, call and video, goes to createServiceOrder.
     */
    private void createOrder(GetOrderCallBack callBack) {
        if (type.equals(TYPE_REWARD)) {
            createRewardOrder(callBack);
        } else if (type.equals(TYPE_ZHIBO_REWARD)) {
            createRewardOrder(callBack);
        } else if (type.equals(TYPE_GURANTEEN)) {
            createGuaranteeOrder(callBack);
        } else if (type.equals(TYPE_POPULAR)) {
            createPopularOrder(callBack);
        } else if (type.equals(TYPE_GROUP)) {
            createGroupOrder(callBack);
        } else if (type.equals(LIVE_PAY_TYPE)) {
            createLiveOrder(callBack);
        } else if (type.equals(PLAY_BACK_PAY_TYPE)) {
            createLiveOrder(callBack);
        } else if (type.equals(NEED_PAY_TYPE)) {
            createLiveOrder(callBack);
        } else if (type.equals(GUOBI_TYPE)) {
            createGuoBiOrder(callBack);
        } else {
            createServiceOrder(callBack);
        }
    }

    /**
     * Posts to the purchase CreateOrder endpoint with toUid fixed to "30000". As in the other
     * builders, a good response replaces order and calls the callback. A JSONException is routed
     * into this handler's own onFail with a fixed format message, which resets the loading state
     * and the pay button.
     */
    private void createGuoBiOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("param", param);
        params.put("type", type);
        params.put("isSmart", "1");
        params.put("toUid", "30000");
        params.put("cost", danjia);
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Like the other builders, this failure handler shows the server message.
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });

    }

    /**
     * Serves three kinds. type is sent unchanged, so the server tells live, playback and bounty
     * purchases apart by its value. The recipient is fuWuId.
     */
    private void createLiveOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("param", param);
        params.put("type", type);
        params.put("isSmart", "1");
        params.put("toUid", fuWuId);
        params.put("cost", danjia);
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                Log.e("info", msg);
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    /**
     * Uses guranteenType, not type, as the server order type. It sends no "param" field.
     */
    private void createGuaranteeOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("toUid", fuWuId);
        params.put("type", guranteenType);
        params.put("cost", danjia);
        if ("6".equals(guranteenType)) {
            params.put("isText", isText);
            params.put("isCall", isCall);
        }
        params.put("isSmart", "1");
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response", "" + response);
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    /**
     * A group being built pays its owner from the "group_owner_id" extra; every other group
     * purchase is sent to "30000".
     */
    private void createGroupOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("param", param);
        params.put("type", TYPE_GROUP);
        String isBuild = getIntent().getStringExtra("isBuild");
        if ("1".equals(isBuild)) {
            params.put("toUid", getIntent().getStringExtra("group_owner_id"));
        } else {
            params.put("toUid", "30000");
        }
        params.put("cost", danjia);
        params.put("isSmart", "1");
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response", "" + response);
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    /**
     * Always sends server type "7" to "30000", together with the advertisement extras adTId, adId
     * and adIntro.
     */
    private void createPopularOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("toUid", "30000");
        params.put("type", "7");
        params.put("cost", danjia);
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        params.put("isSmart", "1");
        params.put("adTId", getIntent().getStringExtra("adTId"));
        params.put("adId", getIntent().getStringExtra("adId"));
        params.put("adIntro", getIntent().getStringExtra("adIntro"));
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response", "" + response);
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    /**
     * Uses the orderSmart endpoint and its own field names (serve_uid, price, service_type,
     * remark). The response nests the order under data.orderData, next to prepay_id, productName
     * and productDescription. If any of these is missing, a JSONException sends the flow to
     * onFail.
     */
    private void createServiceOrder(final GetOrderCallBack callBack) {
        String orderType = "1";
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("isSmart", "1");
        params.put("uid", Account.getInstance().getUid());
        params.put("serve_uid", fuWuId);
        params.put("price", danjia);
        params.put("balancePayMoney", balancePayMoney);
        params.put("remark", pay_say.getText().toString() + "");
        // Example: type "-3" with time "30" sends service_type "3" and duration "30", while type
        // "2" sends service_type "2" and duration "1".
        if (type.equals(TYPE_VIDEO)) {
            params.put("service_type", "3");
        } else {
            params.put("service_type", type);
        }
        params.put("orderType", orderType);
        params.put("promoCodeMoney", promoCodeMoney);
        params.put("promoCodeId", promoCodeId + "");
        params.put("thirdPayMoney", paymoney + "");
        params.put("demandMoney", demandMoney);
        if (!TextUtils.isEmpty(demandGold)){
            params.put("demandGold", demandGold);
        }
        if (!type.equals(TYPE_CALL) && (!type.equals(TYPE_VIDEO))) {
            params.put("duration", "1");
        } else {
            params.put("duration", time);
        }
        if (!TextUtils.isEmpty(payType)) {
            params.put("payType", payType);
        }
        if (!TextUtils.isEmpty(packType)) {
            params.put("packType", packType);
        }
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/orderSmart/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response", "" + response);
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data").getJSONObject("orderData"));
                    order.setPrepay_id(response.getJSONObject("data").getString("prepay_id"));
                    if (callBack != null) {
                        callBack.onSuccess(response.getJSONObject("data").getString("productName"), response.getJSONObject("data").getString("productDescription"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    private void createRewardOrder(final GetOrderCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Account.getInstance().getUid());
        params.put("toUid", fuWuId);
        // Live rewards ("13") keep their type and also send "param"; ordinary rewards are sent as
        // server type "5".
        if (type.equals("13")) {
            params.put("type", type);
        } else {
            params.put("type", "5");
        }
        params.put("isSmart", "1");
        params.put("cost", danjia);
        params.put("balancePayMoney", balancePayMoney);
        params.put("thirdPayMoney", paymoney + "");
        params.put("payType", payType);
        if (type.equals("13")) {
            params.put("param", param);
        }
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("https://www.payhost.example/app/purchase/CreateOrder", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response", "" + response);
                order = new OrderEntity();
                try {
                    order.parse(response.getJSONObject("data"));
                    if (callBack != null) {
                        callBack.onSuccess("知心平台", "知心平台");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPaying = false;
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                isPaying = false;
                ToastHelper.toast(mActivity, "" + msg);
                zhifuBtn.setEnabled(true);
                hintLoading();
            }
        });
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN), hence the annotation. Kinds not matched here
     * keep the layout's default header. The call branch sets only the duration line and the remark
     * field.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectType() {
        if (type.equals(TYPE_TEXT)) {
            image_yuzi.setBackgroundResource(R.drawable.image_pay_yuwenzi);
            text_yuzi.setText("文字服务");
            text_time.setText(textFrom);
            if (demandMoney != null && !demandMoney.equals("0")) {
                text_time.setText(textFrom + "（已减去小费）");
            }
            pay_say.setVisibility(View.VISIBLE);
        } else if (TYPE_CALL.equals(type)) {
            text_time.setText("时长" + time + "分钟");
            if (demandMoney != null && !demandMoney.equals("0")) {
                text_time.setText("时长" + time + "分钟（已减去小费）");
            }
            pay_say.setVisibility(View.VISIBLE);
        } else if (TYPE_VIDEO.equals(type)) {
            text_yuzi.setText("视频通话");
            text_time.setText("时长" + time + "分钟");
            if (demandMoney != null && !demandMoney.equals("0")) {
                text_time.setText("时长" + time + "分钟（已减去小费）");
            }
            Picasso.with(this).load(R.drawable.pay_video).into(image_yuzi);
            pay_say.setVisibility(View.VISIBLE);
        } else if (TYPE_REWARD.equals(type) || TYPE_ZHIBO_REWARD.equals(type)) {
            text_yuzi.setText("表心意");
            text_time.setText("感谢：" + name);
            text_username.setText("");
            Picasso.with(this).load(User.getUserPic(fuWuId, "normal.png")).into(image_yuzi);
            pay_say.setVisibility(View.VISIBLE);
            pay_say.setHint("打赏备注");
        } else if (TYPE_GURANTEEN.equals(type)) {
            text_yuzi.setText(name);
            text_username.setText(guranteenName);
            text_time.setText("保证金");
            Picasso.with(this).load(R.drawable.baozhengjin_).into(image_yuzi);
            pay_say.setVisibility(View.GONE);
        } else if (TYPE_POPULAR.equals(type)) {
            String popType = getIntent().getStringExtra("popType");
            String popDate = getIntent().getStringExtra("popDate");
            pay_say.setVisibility(View.GONE);
            text_yuzi.setText("展示位置：" + popType);
            text_time.setText(popDate);
            text_username.setText("展示位");
            Picasso.with(this).load(R.drawable.icon_pay_popular).into(image_yuzi);
        } else if (TYPE_GROUP.equals(type)) {
            text_yuzi.setText("付费群组");
            text_time.setText("付费群组");
            pay_say.setVisibility(View.GONE);
            text_username.setText("知心群组");
            Picasso.with(this).load(R.drawable.icon_buy_group).into(image_yuzi);
        } else if (LIVE_PAY_TYPE.equals(type)) {
            // name must be non-null here, since equals is called on it.
            if (name.equals("5折预购")) {
                text_yuzi.setText("5折预购");
                text_username.setText("5折预购");
            } else {
                text_yuzi.setText("课程支付");
                text_username.setText("课程支付");
            }
            text_time.setText("");
            pay_say.setVisibility(View.GONE);
            image_yuzi.setImageResource(R.drawable.bg_pay_zhibo);
            image_yuzi.setBackground(null);
        } else if (PLAY_BACK_PAY_TYPE.equals(type)) {
            text_yuzi.setText("回放购买");
            text_time.setText(time);
            pay_say.setVisibility(View.GONE);
            text_username.setText("回放购买");
            image_yuzi.setBackground(null);
            image_yuzi.setImageResource(R.drawable.bg_pay_huifang);
        } else if (NEED_PAY_TYPE.equals(type)) {
            text_yuzi.setText("支付悬赏");
            text_time.setText("");
            pay_say.setVisibility(View.GONE);
            text_username.setText("支付悬赏");
            image_yuzi.setBackground(null);
            Picasso.with(this).load(R.drawable.pay_chengyijin).into(image_yuzi);
        } else if (GUOBI_TYPE.equals(type)) {
            text_yuzi.setText("果币充值");
            text_time.setText(number);
            pay_say.setVisibility(View.GONE);
            image_yuzi.setBackground(null);
            Picasso.with(this).load(R.drawable.big_big_guobi).into(image_yuzi);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack_pay:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.pay_alipay_are:
                zfbcheckBox.setChecked(true);
                weicheckBox.setChecked(false);
                isalipay = true;
                isweipay = false;
                payType = "1";
                break;
            case R.id.zfbcheckBox:
                zfbcheckBox.setChecked(true);
                weicheckBox.setChecked(false);
                isalipay = true;
                isweipay = false;
                payType = "1";
                break;
            case R.id.pay_weipay_are:
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(true);
                isalipay = false;
                isweipay = true;
                payType = "2";
                break;
            case R.id.weicheckBox:
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(true);
                isalipay = false;
                isweipay = true;
                payType = "2";
                break;
            case R.id.zhifuBtn:
                // 防止多次点击
                if (System.currentTimeMillis() - lastOnClickTime >= 3000) {
                    lastOnClickTime = System.currentTimeMillis();
                    zhifuBtn.setEnabled(false);
                    payProcess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last accepted pay press, in epoch milliseconds.
     */
    long lastOnClickTime;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.yuecheckBox:
                if (yuecheckBox.isChecked()) {
                    updateBalanceBoxStatus();
                    payType = "0";
                    Log.e("payType", payType + "");
                    if (money >= needmoney) {
                        text_totalLabel.setText("￥0.00");   //使用余额支付，不需要第三方支付
                        // The whole price comes from the balance; String.valueOf turns 30.0f into
                        // "30.0".
                        balancePayMoney = String.valueOf(needmoney);
                        paymoney = new BigDecimal("0");
                        Log.e("balancePayMoney", balancePayMoney);
                    } else {
                        text_totalLabel.setText("￥" + MathUtil.floatSub1(needmoney, money));
                        balancePayMoney = String.valueOf(money);
                        paymoney = MathUtil.floatSub1(needmoney, money);
                        Log.e("balancePayMoney", balancePayMoney);
                        Log.e("paymoney", paymoney + "");
                    }
                } else {
                    // Unchecking the balance restores the full price on the channel and resets it
                    // to Alipay. If zfbcheckBox was unchecked, its own handler also clears WeChat
                    // and sets isalipay.
                    zfbcheckBox.setChecked(true);
                    zfbcheckBox.setEnabled(true);
                    weicheckBox.setEnabled(true);
                    pay_alipay_are.setEnabled(true);
                    pay_weipay_are.setEnabled(true);
                    balancePayMoney = "0";
                    text_totalLabel.setText("￥" + needmoney);
                    payType = "1";
                    paymoney = new BigDecimal(Float.toString(needmoney));
                }
                break;
            case R.id.zfbcheckBox:
                if (zfbcheckBox.isChecked()) {
                    weicheckBox.setChecked(false);
                    isalipay = true;
                    isweipay = false;
                    payType = "1";
                }
                break;
            case R.id.weicheckBox:
                if (weicheckBox.isChecked()) {
                    zfbcheckBox.setChecked(false);
                    isalipay = false;
                    isweipay = true;
                    payType = "2";
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
