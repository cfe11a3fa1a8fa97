/*
 * Pays for a live order in two chained asynchronous requests and checks whether the user's gold
 * balance, alone or topped up from account money, covers a price. createOrder posts the order map
 * to CreateOrder, stores the parsed result in the shared order field, then posts that order's id
 * to orderFinish and, on success, deducts balancePayMoney from AppApplication.goldNum before
 * calling the caller's callback. A failure at any step reaches the caller's onFail when a callback
 * is given.
 */
package com.app.pinealgland.utils;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuobiPayHelper {

    private static GuobiPayHelper mInstance;
    private OrderEntity order;

    /**
     * Lazily creates one shared instance; order therefore holds the most recent order created
     * through it.
     */
    public static GuobiPayHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GuobiPayHelper();
        }
        return mInstance;
    }

    public final static String ZHIBO_GUOBI_PAY_YES = "zhibo_guobi_pay_yes";
    public final static String ZHIBO_GUOBI_PAY_NO = "zhibo_guobi_pay_no";

    /**
     * Returns false at once on every call; the real outcome arrives later through
     * zhiboPayCallBack, which may be null.
     */
    public boolean createOrder(final Map<String, String> map, final ApplyLiveActivity.ZhiboPayCallBack zhiboPayCallBack) {
        createLiveOrder(map, new GetOrderCallBack() {
            @Override
            public void onSuccess() {
                Map<String, String> orderMap = new HashMap<String, String>();
                // Reads the order stored by createLiveOrder just before this onSuccess was
                // invoked, so it is set by the time this runs.
                orderMap.put("id", order.getId());
                RequestParams params = HttpClient.getRequestParams(orderMap);
                HttpClient.postAsync("http://www.app.example/app/orderGold/orderFinish", params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(final JSONObject response) {
                        // 扣除余额支付的国币
                        long leftMoney = Long.parseLong(MathUtil.floatSub(AppApplication.goldNum, map.get("balancePayMoney")));

                        // 保证先大于0
                        while (leftMoney < 0) {
                            leftMoney += 6L;
                        }
                        AppApplication.goldNum = String.valueOf(leftMoney);

                        if (zhiboPayCallBack != null) {
                            zhiboPayCallBack.onSuccess();
                        }
                    }

                    @Override
                    protected void onFail(final Throwable error, final String code, final String msg) {
                        if (zhiboPayCallBack != null) {
                            zhiboPayCallBack.onFail();
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                if (zhiboPayCallBack != null) {
                    zhiboPayCallBack.onFail();
                }
            }
        });
        return false;
    }


    private void createLiveOrder(final Map<String, String> map, final GetOrderCallBack pGetOrderCallBack) {
        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app.example/app/purchase/CreateOrder", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(final JSONObject response) {
                order = new OrderEntity();
                try {
                    // The order comes from the response's data object; a missing or malformed one
                    // is routed to onFail with a format message, so the chain fails the same way
                    // as a network error.
                    order.parse(response.getJSONObject("data"));

                    if (pGetOrderCallBack != null) {
                        pGetOrderCallBack.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(null, "", "服务器数据格式错误！");
                }

            }

            @Override
            protected void onFail(final Throwable error, final String code, final String msg) {
                pGetOrderCallBack.onFail();
            }
        });
    }


    /**
     * 判断钱是否够
     *
     * @param guobiNum 支付总数
     * @return 0 : 不够
     * 1 : 国币够
     * 2 : 国币加上余额够
     */
    public int hudgePay(float guobiNum) {
        // 国币够
        if (Float.parseFloat(AppApplication.goldNum) >= guobiNum) {
            return 1;
        }

        // 国币加上余额
        if (Float.parseFloat(yueAddGuobi()) >= guobiNum) {
            // With goldNum "10" and account money 5 the sum is 10 + 5 * 6 = 40, so a price of 25
            // returns 2 while 50 falls through to 0.
            return 2;
        }

        return 0;
    }

    /**
     * 余额兑换成国币再加上国币
     */
    private String yueAddGuobi() {
        // Account money is normalized by plainMoney, multiplied by 6 and added to goldNum as
        // strings through MathUtil.
        return MathUtil.floatAdd(AppApplication.goldNum, "" + MathUtil.floatMultiply(6.0F, Float.parseFloat(MathUtil.plainMoney(Account.getInstance().getMoney()))));
    }

    private interface GetOrderCallBack {
        void onSuccess();

        void onFail();
    }
}
