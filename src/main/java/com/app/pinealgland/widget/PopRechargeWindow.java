/*
 * Shows a centered popup where the user types a recharge amount, picks Alipay or WeChat Pay and
 * confirms. Confirming runs payProcess, which builds both payment helpers and registers the WeChat
 * result listener. It then calls createOrder, which posts the amount and payType to the server;
 * the reply's data object supplies the trade number and money for Alipay or the prepay id for
 * WeChat. Either success path dismisses the popup and calls setUserBalance, which fetches the
 * current money, stores it in Account and broadcasts it. onClick sets the selection flags and the
 * static payType together, so they must stay in step.
 */
package com.app.pinealgland.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presenter.ZhiboRewardPresenter;
import com.app.pinealgland.alipay.AplipayHelper;
import com.app.pinealgland.alipay.Result;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.weixinpay.WeixinPayHelper;
import com.app.pinealgland.wxapi.WXPayEntryActivity;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopRechargeWindow extends PopupWindow implements View.OnTouchListener, RadioGroup.OnCheckedChangeListener,  View.OnClickListener{
    private Context mContext;
    private OrderEntity order;
    /**
     * Flags read in createOrder's success callback to choose the payment helper; Alipay starts
     * selected, matching payType "1".
     */
    private boolean isalipay =true;
    private boolean isweipay=false;
    private boolean isbankpay=false;
    private EditText amount;
    private String amountNum;
    /**
     * Sent as payType in the order request: "1" for Alipay, "2" for WeChat. Because it is static,
     * its last value is shared by every instance of this window, while isalipay starts true in
     * each new one.
     */
    private static String payType = "1";
    private CheckBox zfbcheckBox;//支付宝勾选框
    private CheckBox weicheckBox;//微信勾选框
    private AplipayHelper alipayHelper;
    private WeixinPayHelper weixinPayHelper;
    private final  int BACKINFO = 1383;
    /**
     * Inflates the layout and makes the window focusable and outside-touchable, and lets the soft
     * keyboard resize it for the amount field. This window is the single click listener for the
     * confirm button, both pay-method rows and both check boxes.
     */
    public PopRechargeWindow(Activity context) {
         mContext = context;
        View conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup_recharge, null);
        conentView.setOnTouchListener(this);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_topic_disable_shape));
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Alpha 200 of 255 makes the background slightly translucent; getBackground returns the
        // drawable set a few lines above.
        getBackground().setAlpha(200);

        Integer.valueOf(AppApplication.appSort);

        Button confirmBtn=(Button)conentView.findViewById(R.id.confirmBtn);

        amount = (EditText)conentView.findViewById(R.id.recharge_amount);

        RelativeLayout pay_alipay_are = (RelativeLayout)conentView.findViewById(R.id.pay_alipay_are);
        RelativeLayout pay_weipay_are = (RelativeLayout)conentView.findViewById(R.id.pay_weipay_are);
        zfbcheckBox = (CheckBox)conentView.findViewById(R.id.zfbcheckBox);
        weicheckBox = (CheckBox)conentView.findViewById(R.id.weicheckBox);

        confirmBtn.setOnClickListener(this);
        pay_alipay_are.setOnClickListener(this);
        pay_weipay_are.setOnClickListener(this);
        zfbcheckBox.setOnClickListener(this);
        weicheckBox.setOnClickListener(this);

    }


    /**
     * Toggles the window: shows it centered in the parent's window when hidden, and dismisses it
     * when it is already showing.
     */
    public  void showPopupWindow(View parent) {
        if (!this.isShowing()) {

            this.showAtLocation(parent, Gravity.CENTER, 0,0);

        } else {
            this.dismiss();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.v(v.getId()+"");
        if(v.getId() == 0){
            MyLog.v(v.getId()+"");
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.zfbcheckBox:
                weicheckBox.setChecked(false);
                isalipay=true;
                isweipay=false;
                isbankpay=false;
                payType = "1";
                break;
            case R.id.weicheckBox:
                zfbcheckBox.setChecked(false);
                isalipay=false;
                isweipay=true;
                isbankpay=false;
                payType = "2";
                break;
        }
    }

    /**
     * Time of the last accepted confirm tap. It starts at 0, so the first tap always passes the
     * 3000 ms guard.
     */
    long lastOnClickTime;
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Tapping either the row or the box itself checks only that method's box and unchecks
            // the other, so exactly one flag is true.
            case R.id.pay_alipay_are:
            case R.id.zfbcheckBox:
                zfbcheckBox.setChecked(true);
                weicheckBox.setChecked(false);
                isalipay=true;
                isweipay=false;
                isbankpay=false;
                payType = "1";
                break;
            case R.id.pay_weipay_are:
            case R.id.weicheckBox:
                zfbcheckBox.setChecked(false);
                weicheckBox.setChecked(true);
                isalipay=false;
                isweipay=true;
                isbankpay=false;
                payType = "2";
                break;
            case R.id.confirmBtn:
                // Debounce: a confirm tap within 3000 ms of the last accepted one is ignored, so
                // taps at t=0 and t=2500 ms send one order. The time is recorded before the empty
                // check, so even a tap rejected for an empty amount starts the 3 s window.
                if(System.currentTimeMillis() - lastOnClickTime >= 3000) {
                    lastOnClickTime = System.currentTimeMillis();
                    if (TextUtils.isEmpty(amount.getText().toString())) {
                        ToastHelper.toast(mContext, "充值金额不能为空");
                    } else {
                        payProcess();
                    }
                }
                break;
        }
    }

    /**
     * Builds fresh payment helpers and the WeChat result listener on each confirm, before the
     * order request goes out, so createOrder's success callback finds them ready. Both success
     * paths dismiss the popup first and then refresh the balance.
     */
    private void payProcess() {
        alipayHelper = new AplipayHelper((Activity) mContext, new AplipayHelper.AplipayListener() {
            @Override
            public void onSucceed() {
                    PopRechargeWindow.this.dismiss();
                    setUserBalance();
            }

            @Override
            public void onFailed(Result result) {
                Toast.makeText(mContext.getApplicationContext(),
                        result.getResult(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        weixinPayHelper = new WeixinPayHelper(mContext);
        // Registered through a static method of WXPayEntryActivity rather than on the helper
        // instance.
        WXPayEntryActivity.setOnPayListener(new WXPayEntryActivity.OnPayListener() {
            @Override
            public void onSuccess() {
                PopRechargeWindow.this.dismiss();
                setUserBalance();
            }

            @Override
            public void onFail() {
                Toast.makeText(mContext.getApplicationContext(),
                        "支付失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
        createOrder();
    }
    /**
     * Sends the amount text exactly as typed, without parsing, as both rechargeNum and
     * thirdPayMoney, together with the user's uid and the current payType. On success the data
     * object must hold prepay_id, and also tradeNO and money when Alipay is selected; a missing
     * key ends in the JSONException branch.
     */
    private void createOrder(){
        amountNum = amount.getText().toString();

        Map<String, String> map = new HashMap();
        map.put("serve_uid", "10000");
        map.put("rechargeNum", amountNum);
        map.put("orderType", "3");

        String uid = Account.getInstance().getUid();
        map.put("uid", uid);
        map.put("isSmart", "1");
        map.put("thirdPayMoney", String.valueOf(amountNum));
        if (!TextUtils.isEmpty(payType)) {
            map.put("payType", payType);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://api.example/app/orderSmart/CreateOrder", params, new HttpResponseHandler() {
            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject jso = response.getJSONObject("data");
                    order = new OrderEntity();
                    // prepay_id is read before the method check, so the Alipay path also needs it
                    // in the reply.
                    order.setPrepay_id(response.getJSONObject("data").getString("prepay_id"));
                    //判断是哪种支付方式，是支付宝还是微信支付
                    if (isalipay) {//支付宝
                        alipayHelper.pay(jso.getString("tradeNO"), jso.getString("money"),"松果充值", "松果充值", (Activity) mContext);
                    }
                    //微信
                    if (isweipay) {
                        weixinPayHelper.pay(order.getPrepay_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends the parse error to onFail with a message, the same path a request
                    // failure takes.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }


        });
    }

    /**
     * Fetches the user's balance after a successful payment and saves it to Account. It then
     * broadcasts the value under the action refreshBalance with a balance extra, so other screens
     * can update, and calls the static ZhiboRewardPresenter.rewardCallBack.updateView with 2 and
     * "0.00".
     */
    private void setUserBalance(){
        Map<String, String> map = new HashMap();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://api.example/app/User/GetUserMoney", params, new HttpResponseHandler() {

            @Override
            protected void onFail(Throwable error, String code, String msg) {
            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String money = response.getJSONObject("data").getString("money");
                    Intent intent = new Intent("refreshBalance");
                    Account.getInstance().setMoney(money);
                    intent.putExtra("balance",money);
                    mContext.sendBroadcast(intent);
                    ZhiboRewardPresenter.rewardCallBack.updateView(2, "0.00");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(null, "", "服务器数据格式错误！");
                }

            }
        });
    }

}
