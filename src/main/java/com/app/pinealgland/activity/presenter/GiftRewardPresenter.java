/*
 * Backs the gift and reward picker. initAdapter fills the list with fixed cash amounts plus the
 * gift packs allowed for the item and account type, and makes 16.00 the default choice. clickItem
 * or setSelectedEntity records the chosen entity and its price. gotoPaid then either opens the
 * payment screen for a cash reward or asks GiftRewardModel to give a call or text gift pack. Model
 * results come back through payCallBack, which shows the message and finishes the view with the
 * order when calling or texting is allowed.
 */
package com.app.pinealgland.activity.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.app.pinealgland.activity.PaywayActivity;
import com.app.pinealgland.activity.model.GiftRewardModel;
import com.app.pinealgland.activity.view.IGiftRewardView;
import com.app.pinealgland.adapter.RewardAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.RewardEntity;

public class GiftRewardPresenter {
    private IGiftRewardView mGiftRewardView;
    private GiftRewardModel mGiftRewardModel;

    /**
     * For gift packs this holds the label text. paidReward parses it as a float, but it only runs
     * for TYPE_REWARD entries, whose price is numeric.
     */
    private String mPrice;
    private RewardEntity selectedEntity;

    /**
     * Gift ids sent to the model for the call pack and the text pack.
     */
    private static String GID_CALL = "1003";
    private static String GID_TEXT = "1004";

    public GiftRewardPresenter(IGiftRewardView mGiftRewardView) {
        this.mGiftRewardView = mGiftRewardView;
        mGiftRewardModel = new GiftRewardModel();
    }

    /**
     * Clears the flag on every adapter item and sets it only on the one at position, so exactly
     * one item stays selected. A position outside the range clears all flags and leaves the
     * previous choice stored.
     */
    public void clickItem(AdapterView<?> parent, int position) {
        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
            RewardEntity entity = (RewardEntity) parent.getAdapter().getItem(i);
            entity.setIsSelected(false);
            if (i == position) {
                entity.setIsSelected(true);
                mPrice = entity.getPrice();
                selectedEntity = entity;
            }
        }
    }

    public void setSelectedEntity(RewardEntity selectedEntity) {
        this.mPrice = selectedEntity.getPrice();
        this.selectedEntity = selectedEntity;
    }

    public void initAdapter(RewardAdapter adapter, String type) {
        adapter.addItem(new RewardEntity("6.60", false, RewardEntity.TYPE_REWARD, "打赏6.60元"));
        RewardEntity defaultEntity = new RewardEntity("16.00", true, RewardEntity.TYPE_REWARD, "打赏16.00元");
        adapter.addItem(defaultEntity);
        setSelectedEntity(defaultEntity);
        adapter.addItem(new RewardEntity("36.00", false, RewardEntity.TYPE_REWARD, "打赏36.00元"));
        adapter.addItem(new RewardEntity("66.00", false, RewardEntity.TYPE_REWARD, "打赏66.00元"));
        adapter.addItem(new RewardEntity("366.00", false, RewardEntity.TYPE_REWARD, "打赏366.00元"));
        adapter.addItem(new RewardEntity("666.00", false, RewardEntity.TYPE_REWARD, "打赏666.00元"));
        adapter.addItem(new RewardEntity("999.00", false, RewardEntity.TYPE_REWARD, "打赏999.00元"));
        // Gift packs are added only when type is not "1": both packs when the account type is also
        // not "1", and only the call pack when it is "1". With type "1" the list holds just the
        // seven amounts.
        if(!"1".equals(type)&&!"1".equals(Account.getInstance().getType())){
            adapter.addItem(new RewardEntity("文字礼包", false, RewardEntity.TYPE_TEXT, "文字礼包"));
            adapter.addItem(new RewardEntity("通话礼包", false, RewardEntity.TYPE_CALL, "通话礼包"));
        }else if(!"1".equals(type)&&"1".equals(Account.getInstance().getType())){
            adapter.addItem(new RewardEntity("通话礼包", false, RewardEntity.TYPE_CALL, "通话礼包"));
        }
    }


    public void gotoPaid(Activity activity, String name, String userId, String fuwuId) {
        // selectedEntity must already be set by initAdapter, clickItem or setSelectedEntity.
        if (RewardEntity.TYPE_REWARD.equals(selectedEntity.getType())) {
            paidReward(activity, name, userId, fuwuId);
        } else if (RewardEntity.TYPE_CALL.equals(selectedEntity.getType())) {
            // For this user id no call pack is requested; the view shows a tip instead.
            if (userId.equals("20000")) {
                mGiftRewardView.showTips("不能给松果赠送通话礼包哦~");
            } else {
                mGiftRewardModel.giveGift(activity, userId, fuwuId, GID_CALL, payCallBack);
            }
        } else if (RewardEntity.TYPE_TEXT.equals(selectedEntity.getType())) {
            if (userId.equals("20000")) {
                mGiftRewardView.showTips("不能给松果赠送文字礼包哦~");
            } else {
                mGiftRewardModel.giveGift(activity, userId, fuwuId, GID_TEXT, payCallBack);
            }
        }
    }

    private void paidReward(Activity activity, String name, String userId, String fuwuId) {
        String danjia = mPrice;
        Intent intent = new Intent();
        intent.setClass(activity, PaywayActivity.class);
        intent.putExtra("type", "3");
        intent.putExtra("name", name);
        // needmoney is the price as a float and danjia the same price as its string. With the
        // default choice these are 16.0f and "16.00".
        intent.putExtra("needmoney", Float.parseFloat(mPrice));
        intent.putExtra("fuWuId", userId);
        intent.putExtra("danjia", danjia);
        intent.putExtra("sid", fuwuId);
        mGiftRewardView.toPayWayActivity(intent);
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

    private void finishOnSuccess(OrderEntity orderEntity, String canCall, String canText) {
        // Finishes with the order when either canCall or canText is "1"; otherwise only the tip
        // from onSuccess is shown.
        if ("1".equals(canCall) || "1".equals(canText)) {
            Intent intent = new Intent();
            intent.putExtra("order", orderEntity);
            mGiftRewardView.onFinshSuccess(intent);
        } else if ("1".equals(canCall)) {
            Intent intent = new Intent();
            intent.putExtra("order", orderEntity);
            mGiftRewardView.onFinshSuccess(intent);
        }
    }
}
