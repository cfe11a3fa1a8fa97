/*
 * Orders one gift for another user and pays for it. giveGift creates the order on the server and
 * stores the order, canCall and canText in fields, then calls paid, which reads those fields. paid
 * charges any part not covered by balance through Alipay. When nothing is left to pay, it
 * completes the order from balance instead. Either path reports through OnPayCallBack.
 */
package com.app.pinealgland.activity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.pinealgland.alipay.AplipayHelper;
import com.app.pinealgland.alipay.Result;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.MathUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRewardModel {
    /**
     * canCall and canText are filled from the gift response and passed unchanged to onSuccess.
     */
    private String canCall;
    private String canText;
    private OrderEntity order;

    public GiftRewardModel() {
    }

    /**
     * Requests a gift order with num fixed at "1". A JSONException while reading the response,
     * such as a missing "canCall" or "canText", reports the exception message through onFail and
     * skips payment. payCallBack may be null here.
     */
    public void giveGift(final Activity activity, String uid, String sid, String gid, final OnPayCallBack payCallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("touid", uid);
        map.put("gid", gid);
        map.put("sid", sid);
        map.put("num", "1");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/gift/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject orderjs = response.getJSONObject("data").getJSONObject("order");
                    canCall = response.getJSONObject("data").getString("canCall");
                    canText = response.getJSONObject("data").getString("canText");
                    order = new OrderEntity();
                    order.parse(orderjs);
                    // paid reads the fields assigned just above, so they must be set first.
                    paid(activity, payCallBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (payCallBack != null) {
                        payCallBack.onFail(e.getMessage());
                    }
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (payCallBack != null) {
                    payCallBack.onFail(msg);
                }
            }
        });
    }

    /**
     * 支付礼物
     *
     * @param context
     * @param onPayCallBack
     */
    private void paid(final Context context, final OnPayCallBack onPayCallBack) {

        //支付宝支付
        AplipayHelper alipayHelper = null;
        // The context is cast to Activity, so paid needs an Activity; giveGift passes one.
        alipayHelper = new AplipayHelper((Activity) context,
                new AplipayHelper.AplipayListener() {

                    @Override
                    public void onSucceed() {
                        if (onPayCallBack != null) {
                            onPayCallBack.onSuccess(order, canCall, canText, "成功赠送礼包");
                        }
                    }

                    @Override
                    public void onFailed(Result result) {
                        if (onPayCallBack != null) {
                            onPayCallBack.onFail("支付失败");
                        }
                    }
                });
        // The amount still owed is the order money minus the balance part. Money "30" with
        // balancePayMoney "10" gives 20, paid through Alipay. "30" with "30" gives 0, which takes
        // the balance path.
        float needPay = MathUtil.floatSub(Float.parseFloat(order.getMoney()), Float.parseFloat(order.getBalancePayMoney()));
        if (needPay > 0) {
            alipayHelper.pay(order.getTradeNO(), "" + needPay,
                    "购买礼物", "ceshi", (Activity) context);
        } else {
            // The balance path sends only the order id. onPayCallBack is called here without a
            // null check, so it must be non-null on this path.
            Map<String, String> map = new HashMap<>();
            map.put("id", order.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            //余额付款
            HttpClient.postAsync("http://www.service.example/app/orderSmart/orderFinishV12", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    onPayCallBack.onSuccess(order, canCall, canText, "成功赠送礼包");
                    // After the success callback, the local balance drops by the full order money,
                    // for example 100 minus 30 gives 70. The new value is broadcast under the
                    // "refreshBalance" action with a "balance" extra.
                    float money = Float.parseFloat(Account.getInstance().getMoney());
                    money = MathUtil.floatSub(money, Float.parseFloat(order.getMoney()));
                    Account.getInstance().setMoney("" + money);
                    Intent intent = new Intent("refreshBalance");
                    intent.putExtra("balance", "" + money);
                    context.sendBroadcast(intent);
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    onPayCallBack.onFail(msg);
                }
            });
        }
    }

    public interface OnPayCallBack {
        void onSuccess(OrderEntity order, String canCall, String canText, String message);

        void onFail(String message);
    }
}
