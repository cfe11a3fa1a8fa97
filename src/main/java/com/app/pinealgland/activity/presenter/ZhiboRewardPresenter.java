/*
 * Handles a tip payment in a live session: it fills the amount list, tracks the chosen amount, and
 * pays it from the account balance in two requests, first creating an order and then settling it.
 * Progress is reported through the static rewardCallBack as PAYING, PAY_FINISH or PAY_ERROR, so
 * setRewardCallBack must run before paidReward. mPrice and selectedEntity are set by initAdapter,
 * clickItem or setSelectedEntity, and mPrice is read by every payment step.
 */
package com.app.pinealgland.activity.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.app.pinealgland.activity.model.GiftRewardModel;
import com.app.pinealgland.activity.view.IGiftRewardView;
import com.app.pinealgland.adapter.ZhiboRewardAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.ZhiboRewardEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.PopRechargeWindow;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboRewardPresenter {

    public static final int PAYING = 1;//支付中
    public static final int PAY_FINISH = 2;//支付完成
    public static final int PAY_ERROR = 3;//支付失败

    private float money;
    private GiftRewardModel mGiftRewardModel;
    private IGiftRewardView mGiftRewardView;

    /**
     * Static, so it is shared by every instance, and the last callback set receives all updates.
     */
    public static OnRewardCallBack rewardCallBack;

    public interface OnRewardCallBack{
        void updateView(int payStatus, String money);
    }

    public ZhiboRewardPresenter(IGiftRewardView view){
        this.mGiftRewardView = view;
        mGiftRewardModel = new GiftRewardModel();
    }

    private String mPrice;
    private ZhiboRewardEntity selectedEntity;

    /**
     * Clears the flag on every item and selects only the one at position, whose price becomes
     * mPrice; a position outside the adapter leaves nothing selected and mPrice unchanged.
     */
    public void clickItem(AdapterView<?> parent, int position){
        for (int i=0; i<parent.getAdapter().getCount(); i++){
            ZhiboRewardEntity entity = (ZhiboRewardEntity) parent.getAdapter().getItem(i);
            entity.setSelected(false);
            if (i == position){
                entity.setSelected(true);
                mPrice = entity.getPrice();
                selectedEntity = entity;
            }
        }
    }

    public void setSelectedEntity(ZhiboRewardEntity entity){
        mPrice = entity.getPrice();
        selectedEntity = entity;
    }

    //初始化adapter数据
    public void initAdapter(ZhiboRewardAdapter adapter){
        // Eight fixed amounts are added, with 16.00 preselected and made current through
        // setSelectedEntity.
        ZhiboRewardEntity zhiboRewardEntity1 = new ZhiboRewardEntity("6.60", false);
        adapter.addItem(zhiboRewardEntity1);

        ZhiboRewardEntity zhiboRewardEntity2 = new ZhiboRewardEntity("16.00", true);
        adapter.addItem(zhiboRewardEntity2);
        setSelectedEntity(zhiboRewardEntity2);

        ZhiboRewardEntity zhiboRewardEntity3 = new ZhiboRewardEntity("36.00", false);
        adapter.addItem(zhiboRewardEntity3);

        ZhiboRewardEntity zhiboRewardEntity4 = new ZhiboRewardEntity("66.00", false);
        adapter.addItem(zhiboRewardEntity4);

        ZhiboRewardEntity zhiboRewardEntity5 = new ZhiboRewardEntity("136.00", false);
        adapter.addItem(zhiboRewardEntity5);

        ZhiboRewardEntity zhiboRewardEntity6 = new ZhiboRewardEntity("166.00", false);
        adapter.addItem(zhiboRewardEntity6);

        ZhiboRewardEntity zhiboRewardEntity7 = new ZhiboRewardEntity("666.00", false);
        adapter.addItem(zhiboRewardEntity7);

        ZhiboRewardEntity zhiboRewardEntity8 = new ZhiboRewardEntity("999.00", false);
        adapter.addItem(zhiboRewardEntity8);
    }


    /**
     * The liveId travels as a JSON string in the order's param field.
     */
    public void paidReward(Activity activity, String name, String fuwuId, String liveId){
        JSONObject param = new JSONObject();
        try {
            param.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The balance string is normalised by plainMoney and compared with the price as doubles.
        // Example: a balance of 20.00 with a price of 16.00 proceeds, while a price of 36.00 shows
        // only the toast.
        if (Double.parseDouble(MathUtil.plainMoney(Account.getInstance().getMoney())) >= Double.parseDouble(mPrice)){
            createRewardOrder(fuwuId, param.toString(),activity);
            // PAYING is reported right after the request starts, before any response arrives.
            rewardCallBack.updateView(PAYING, mPrice);
        }else {
            ToastHelper.toast(activity, "余额不足！");
        }
    }

    public void showRewardPopupWindow(Activity activity, View clickView){
        PopRechargeWindow rechargeWindow = new PopRechargeWindow(activity);
        rechargeWindow.showPopupWindow(clickView);
    }

    GiftRewardModel.OnPayCallBack payCallBack = new GiftRewardModel.OnPayCallBack() {
        @Override
        public void onSuccess(OrderEntity orderEntity, String canCall, String canText, String msg) {
            mGiftRewardView.showTips(msg);
            finishOnSuccess(orderEntity, canCall, canText);
        }

        @Override
        public void onFail(String msg) {
            mGiftRewardView.showTips(msg);
        }
    };

    private void finishOnSuccess(OrderEntity entity, String call, String text) {
    }


    // 创建打赏订单
    private void createRewardOrder(String uid, String orderParam, final Activity activity){

        // cost and balancePayMoney both equal mPrice, while thirdPayMoney is 0 and payType is "0",
        // so the whole price is charged to the balance; the order type code is 13.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", Account.getInstance().getUid());
        paramsMap.put("toUid", uid);
        paramsMap.put("type", "13");
        paramsMap.put("cost", mPrice);
        paramsMap.put("balancePayMoney", mPrice);
        paramsMap.put("thirdPayMoney", String.valueOf(0));
        paramsMap.put("payType", "0");
        paramsMap.put("param", orderParam);

        RequestParams rp = HttpClient.getRequestParams(paramsMap);
        HttpClient.postAsync("https://www.app.example/app/purchase/CreateOrder", rp, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                Log.v("response",""+response);
                OrderEntity entity = new OrderEntity();
                try {
                    // Only a parsed order reaches payBalance; otherwise this handler's onFail
                    // runs.
                    entity.parse(response.getJSONObject("data"));
                    payBalance(entity, activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error or a failed order request reports PAY_ERROR, as does a failed
                    // balance payment.
                    onFail(null, "","服务器数据格式错误！");
                }

            }

            @Override
            protected void onFail(Throwable e, String errorNo, String strMsg) {
                rewardCallBack.updateView(PAY_ERROR, mPrice);
                ToastHelper.toast(activity, "" + strMsg);
            }
        });
    }

    // 余额支付
    private void payBalance(final OrderEntity entity, final Activity activity) {

        // The balance is captured before the request, and the success handler subtracts the price
        // from this snapshot.
        money = Float.valueOf(MathUtil.plainMoney(Account.getInstance().getMoney()));

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", entity.getId());
        RequestParams rp = HttpClient.getRequestParams(paramsMap);
        HttpClient.postAsync("https://www.app.example/app/orderSmart/orderFinishV12", rp,
            new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Example: a snapshot of 100.00 and a price of 16.00 leave 84.0, which is
                    // stored as "84.0" in Account.
                    money = MathUtil.floatSub(money, Float.parseFloat(mPrice));
                    Account.getInstance().setMoney("" + money);

                    rewardCallBack.updateView(PAY_FINISH, mPrice);

                    // The refreshBalance broadcast carries the paid price under the key balance,
                    // not the new balance.
                    Intent intent2 = new Intent("refreshBalance");
                    intent2.putExtra("balance", ""+mPrice);
                    activity.sendBroadcast(intent2);
                }

                @Override
                protected void onFail(Throwable error, String errorCode, String msg) {
                    // A failed settlement reports PAY_ERROR and leaves the stored balance
                    // unchanged.
                    rewardCallBack.updateView(PAY_ERROR, mPrice);
                    ToastHelper.toast(activity, "余额支付失败，请重试！"+msg);
                }
        });
    }

    /**
     * Must be called before paidReward, because every payment step calls rewardCallBack directly.
     */
    public void setRewardCallBack(OnRewardCallBack callBack){
        rewardCallBack = callBack;
    }
}
