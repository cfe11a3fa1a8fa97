/*
 * Holds the selection state of a payment dialog and turns user choices into prices. PaidModel does
 * the price and time arithmetic. This presenter reads the entered time from IPaidView, hands it to
 * the model, and writes the model's totals back to the view. The combo package, call and text
 * options are told apart by RadioButton ids, and each one sets type and payTotal for later reads
 * through the getters. setAdapter must be called before initPaidModel, because the adapter is
 * passed to the model there.
 */
package com.app.pinealgland.activity.presender;

import android.content.Context;
import android.support.annotation.NonNull;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.PaidModel;
import com.app.pinealgland.activity.view.IPaidView;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.model.Combo;
import com.app.pinealgland.utils.MathUtil;

public class PaidComboPresenter {
    private PaidModel mPaidModel;

    private IPaidView mPaidView;

    // 套餐类型
    private String packType;

    /**
     * The default combo time from the model, set when packages are enabled; insTime and desTime do
     * not change it.
     */
    private String time;

    // 付款价格--总共需要支付多少钱
    private String payTotal;

    // 语音/视频/文字 标识
    private String type;

    // 促销码抵扣金额
    private String promoCodeMoney = "0";

    /**
     * Kept only so initPaidModel can pass it to PaidModel.
     */
    private ABaseAdapter adapter;

    public void setAdapter(ABaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void initPaidModel(Context context, IPaidView paidView,UserEntity userEntity) {
        mPaidModel = new PaidModel(context,userEntity);
        mPaidModel.setAdapter(adapter);
        // On success the time field is filled with the model's getCallFrom value; on failure the
        // dialog is closed.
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
        mPaidView = paidView;


        //判断是否需要显示文字聊天
        if(!mPaidModel.isDisplayMessageView()){
            mPaidView.hideMessageView();
        }

        // 判断是否需要显示套餐
        String isPack = userEntity.getIsPack();
        // "1" enables packages: the default pack type and time are loaded and priced as if
        // rb_combo were chosen. type and payTotal stay unset until selectServerType or selectCombo
        // runs.
        if("1".equals(isPack)){
            packType = mPaidModel.getDefPackType();
            time = mPaidModel.getDefComboTime();
            //模拟默认选中套餐
            updatePrice(R.id.rb_combo);
            mPaidView.displayComboView();
        }else{
            mPaidView.hideComboView();
        }
    }

    public String getTime() {
        return time;
    }

    public String getPackType() {
        return packType;
    }

    /**
     * 描述 设置具体套餐类型
     */
    public void setTypebyPackType(String packType) {
        // Pack type "1" or "2" maps to type "1"; any other value, including null, maps to "2".
        if("1".equals(packType) || "2".equals(packType) || "2".equals(packType)){
            type = "1";
        } else {
            type = "2";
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

    /**
     * @param selectedId RadioButton的id，如R.id.speedTB
     */
    public void selectServerType(int selectedId){
        // Each branch shows its panel, sets type, stores the model's pay total in payTotal and
        // refreshes both prices in the view.
        switch (selectedId){
            case R.id.rb_combo: {
                mPaidView.displayComboView();
                // For combos, type follows the packType chosen last, either the default from
                // initPaidModel or the one set by selectCombo.
                setTypebyPackType(packType);
                payTotal = mPaidModel.getPayTotalMoney(selectedId);
                updatePrice(selectedId);
                break;
            }
            case R.id.speedTB: {
                mPaidView.displayCallView(mPaidModel.getCallFrom());
                type = "1";
                payTotal = mPaidModel.getPayTotalMoney(selectedId);
                updatePrice(selectedId);
                break;
            }
            case R.id.messageTB:{
                mPaidView.displayTextView(mPaidModel.getTextFrom());
                type = "2";
                payTotal = mPaidModel.getPayTotalMoney(selectedId);
                updatePrice(selectedId);

            }
            break;
        }
    }

    public void setPromoCodeMoney(String promoCodeMoney) {
        this.promoCodeMoney = promoCodeMoney;
        // The value is handed to the model, which computes the totals that updatePrice shows.
        mPaidModel.setPromoCodeMoney(promoCodeMoney);
    }



    /**
     * 更新金额
     */
    public void updatePrice(int checkedId) {
        // The model's time is synced from the text field first, so the totals reflect what the
        // user typed.
        mPaidModel.setTime(mPaidView.getETTime());
        mPaidView.setTotalMoney(mPaidModel.getTotalMoney(checkedId));
        mPaidView.setPayTotalMoney(mPaidModel.getPayTotalMoney(checkedId));
    }

    /**
     * 添加 通话时长
     */
    public void insTime() {
        // The model adds to the currently entered time, the result is written back to the field,
        // and the price is recalculated as a call.
        mPaidModel.addTime(mPaidView.getETTime());
        mPaidView.setETTime(mPaidModel.getTime());
        updatePrice(R.id.speedTB);
    }

    /**
     * 减少 通话时长
     */
    public void desTime() {
        mPaidModel.subTime(mPaidView.getETTime());
        mPaidView.setETTime(mPaidModel.getTime());
        updatePrice(R.id.speedTB);
    }

    /**
     * 选中套餐
     */
    public void selectCombo(Combo packageEntity) {
        // The combo's own prices are used instead of the model's: the total comes from
        // getTotalPrice and the amount to pay from getPrice, both passed through formatMoney.
        mPaidView.setTotalMoney(getTotalMoney(packageEntity));
        mPaidView.setPayTotalMoney(getPayTotalMoney(packageEntity));
        packageEntity.setIsSelected(true);
        payTotal = getPayTotalMoney(packageEntity);
        // Recording packType here means that returning to the combo tab in selectServerType
        // derives type from this package.
        packType = packageEntity.getPackType();
        setTypebyPackType(packType);
    }

    @NonNull
    public String getPayTotalMoney(Combo packageEntity) {
        return "" + MathUtil.formatMoney(packageEntity.getPrice());
    }

    @NonNull
    public String getTotalMoney(Combo packageEntity) {
        return "" + MathUtil.formatMoney(packageEntity.getTotalPrice());
    }
}
