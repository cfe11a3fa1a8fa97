/*
 * Drives a paid-service order screen: it asks PaidModel for price figures, tells IPaidView which
 * of the package, video, call and text options to show, and builds the Intent for the payment
 * step. The selected service is held in type, packType and time, which selectServerType,
 * selectCombo and setTypebyPackType keep in step. updatePrice copies the view's duration into the
 * model before reading the totals back. setAdapter must come before initPaidModel, which creates
 * the model that every other method uses, and gotoPaid only proceeds when checkBuyTime accepts the
 * entered duration.
 */
package com.app.pinealgland.activity.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.PaidModel;
import com.app.pinealgland.activity.view.IPaidView;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.model.Combo;
import com.app.pinealgland.utils.MathUtil;

public class PaidPresenter {
    private PaidModel mPaidModel;
    private IPaidView mPaidView;

    private String type;
    private String time;
    private String payTotal;
    private int promoCodeId;//选中的优惠券Id
    private String packType;

    private ABaseAdapter adapter;//选择优惠券Adapter

    /**
     * Sent as the promoCodeMoney extra; setPromoCodeMoney also pushes it into the model so that
     * the totals include it.
     */
    private String promoCodeMoney = "0";//选中优惠券的金额,默认为0

    private String sid;

    /**
     * Must run before initPaidModel, because the adapter is handed to the newly built model there.
     */
    public void setAdapter(ABaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void initPaidModel(Context context, IPaidView iPaidView, UserEntity user) {
        mPaidModel = new PaidModel(context, user);
        mPaidModel.setAdapter(adapter);
        // On a failed load the dialog is closed; on success the duration field starts at the
        // model's call minimum.
        mPaidModel.getPayInfo(new PaidModel.OnPayInfoListener() {
            @Override
            public void onSuccess() {
                mPaidView.setETTime(mPaidModel.getCallFrom());
            }

            @Override
            public void onFailer() {
                mPaidView.finishDialog();
            }
        });
        // Assigned here, before the branches below, all of which call the view.
        this.mPaidView = iPaidView;
        //如果有该类型服务则展示出来
        if ("1".equals(user.getIsPack())) {
            packType = mPaidModel.getDefPackType();
            time = mPaidModel.getDefComboTime();
            updatePrice(R.id.rb_combo);
            mPaidView.displayComboView();
        }else {
            mPaidView.hideComboView();
        }
        // Video is hidden if either the video switch or the isV flag is "0".
        if ("0".equals(user.getExtends().getIs_video_on())||"0".equals(user.getIsV())){
            mPaidView.hodeVideoView();
        }else{
            mPaidView.displayVideoView(mPaidModel.getVideoFrom());
        }
        // The two checks run separately; if both fail, the second block wins, so the phone view
        // ends hidden and the message view ends shown.
        if (!mPaidModel.isDisplayMessageView()) {
            mPaidView.hideMessageView();
            mPaidView.showPhoneView();
        }
        if (!mPaidModel.isDisplayPhoneView()) {
            mPaidView.hidePhoneView();
            mPaidView.showMessageView();
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {

        this.time = time;
    }


    public String getPackType() {
        return packType;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Packages "1", "2" and "3" map to type "1"; anything else, including null, maps to "2".
     * Example: "5" gives "2".
     */
    public void setTypebyPackType(String packType) {
        if ("1".equals(packType) || "2".equals(packType) || "3".equals(packType)) {
            type = "1";
        } else {
            type = "2";
        }
    }

    /**
     * Builds the payment Intent from the selected radio id. getType() must already be set by
     * selectServerType, setType or selectCombo.
     */
    public void gotoPaid(int selectRid) {
        String danjia;
        // The unit price starts as the video price for type "3" and as the call price otherwise;
        // the message branch below replaces it with the text price.
        if (getType().equals("3")){
            danjia=mPaidModel.getUser().getExtends().getVideoPrice();
        }else{
            danjia=mPaidModel.getUser().getExtends().getCallPrice();
        }

        Intent intent = new Intent();
        // An id outside these four cases adds no time extra.
        switch (selectRid) {
            case R.id.rb_combo:
                intent.putExtra("packType", packType);
                intent.putExtra("time", time);
                break;
            case R.id.videoTB:
                intent.putExtra("time", mPaidModel.getUser().getExtends().getVideoFrom());
                break;
            case R.id.speedTB:
                intent.putExtra("time", mPaidView.getETTime());
                break;
            case R.id.messageTB:
                intent.putExtra("time", "1");
                danjia=mPaidModel.getUser().getExtends().getTextPrice();
                break;
        }

        // Video orders are sent with type "-3"; other types are sent unchanged.
        if (getType().equals("3")){
            intent.putExtra("type", "-3");
        }else{
            intent.putExtra("type", getType());
        }
        intent.putExtra("name", mPaidModel.getUser().getUsername());
        // The amount due is read from the view text and parsed as a float.
        intent.putExtra("needmoney", Float.valueOf(mPaidView.getXuZhifu()));
        intent.putExtra("fuWuId", mPaidModel.getUser().getUid());
        intent.putExtra("danjia", danjia);
        intent.putExtra("textFrom",mPaidModel.getUser().getExtends().getTextFrom());

        intent.putExtra("promoCodeMoney", promoCodeMoney);
        intent.putExtra("promoCodeId", promoCodeId);

        intent.putExtra("sid", sid);

        intent.putExtra("demandMoney", mPaidModel.getDemandMoney());
        intent.putExtra("demandGold", mPaidModel.getDemandGold());
        // The Intent reaches the view only when the duration check passes, whichever option was
        // chosen.
        if (checkBuyTime()) {
            mPaidView.gotoPaid(intent);
        }
    }

    public String getPayTotal() {
        return payTotal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    //选择服务类型
    public void selectServerType(int selectID) {
        // Each case shows the matching view, sets type (the combo case derives it from packType),
        // caches the pay total and refreshes both prices; an unknown id changes nothing.
        switch (selectID) {
            case R.id.rb_combo:
                mPaidView.displayComboView();
                setTypebyPackType(packType);
                payTotal = mPaidModel.getPayTotalMoney(selectID);
                updatePrice(selectID);
                break;
            case R.id.videoTB:
                mPaidView.displayVideoView(mPaidModel.getVideoFrom());
                type="3";
                payTotal = mPaidModel.getPayTotalMoney(selectID);
                updatePrice(selectID);
                break;
            case R.id.speedTB:
                mPaidView.displayCallView(mPaidModel.getCallFrom());
                type = "1";
                payTotal = mPaidModel.getPayTotalMoney(selectID);
                updatePrice(selectID);
                break;
            case R.id.messageTB:
                mPaidView.displayTextView(mPaidModel.getTextFrom());
                type = "2";
                payTotal = mPaidModel.getPayTotalMoney(selectID);
                updatePrice(selectID);
                break;
        }
    }

    /**
     * Accepts only a non-empty duration of at least the model's call minimum. Example: entering
     * "20" with a minimum of "30" shows a tip and returns false, while "30" returns true. An empty
     * field returns false without a tip.
     */
    private boolean checkBuyTime() {
        if (!TextUtils.isEmpty(mPaidView.getETTime())) {
            long buyTime = Long.valueOf(mPaidView.getETTime());
            if (buyTime < Long.valueOf(mPaidModel.getCallFrom())) {
                mPaidView.showPayTips("购买时间不能小于" + mPaidModel.getCallFrom() + "分钟");
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public String getPayTotal(int selectType) {
        return mPaidModel.getPayTotalMoney(selectType);
    }

    public String getTotal(int selectType) {
        return mPaidModel.getTotalMoney(selectType);
    }

    public void setPromoCodeMoney(String promoCodeMoney) {
        this.promoCodeMoney = promoCodeMoney;
        mPaidModel.setPromoCodeMoney(promoCodeMoney);
    }

    public void setPromoCodeId(int id) {
        this.promoCodeId = id;
    }

    /**
     * The view's duration is written into the model first so that both totals are computed for the
     * current value.
     */
    public void updatePrice(int selectType) {
        mPaidModel.setTime(mPaidView.getETTime());
        mPaidView.setTotalMoney(mPaidModel.getTotalMoney(selectType));
        mPaidView.setPayTotalMoney(mPaidModel.getPayTotalMoney(selectType));
    }


    /**
     * The model steps the time from the view's value, the result is written back to the view, and
     * prices are recalculated as a call order.
     */
    public void insTime() {
        mPaidModel.addTime(mPaidView.getETTime());
        mPaidView.setETTime(mPaidModel.getTime());
        updatePrice(R.id.speedTB);
    }

    public void desTime() {
        mPaidModel.subTime(mPaidView.getETTime());
        mPaidView.setETTime(mPaidModel.getTime());
        updatePrice(R.id.speedTB);
    }


    /**
     * Prices come straight from the combo rather than from the model. setTypebyPackType reads the
     * entity's own type, so calling it before packType is assigned gives the same result.
     */
    public void selectCombo(Combo entity) {
        mPaidView.setTotalMoney(getTotalMoney(entity));
        mPaidView.setPayTotalMoney(getPayTotalMoney(entity));
        entity.setIsSelected(true);
        payTotal = getPayTotalMoney(entity);
        setTypebyPackType(entity.getPackType());
        packType = entity.getPackType();
        // Only single-character package types take the combo's call time; longer ones keep the
        // previous time.
        if (packType.length() == 1){
            time = entity.getCallTime();
        }
    }

    @NonNull
    public String getPayTotalMoney(Combo entity) {
        // The empty-string prefix turns formatMoney's result into a String.
        return ""+MathUtil.formatMoney(entity.getPrice());
    }

    @NonNull
    public String getTotalMoney(Combo entity) {
        return ""+MathUtil.formatMoney(entity.getTotalPrice());
    }
}
