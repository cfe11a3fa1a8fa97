package com.app.pinealgland.activity.model;

import android.content.Context;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.Combo;
import com.app.pinealgland.utils.MathUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.common.message.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidModel {

    private UserEntity user;


    /**
     * Built by initCombo: call combos 1 to 3 match pack types "1" to "3", and text combos match
     * "11" to "13".
     */
    private Combo comboCall1;
    private Combo comboCall2;
    private Combo comboCall3;

    private Combo comboText1;
    private Combo comboText2;
    private Combo comboText3;

    /**
     * Per-minute call price, which initCombo sets before building any call combo because
     * calulateCallCombo reads it.
     */
    private float callPrice;

    //通话打折
    private float rate1 = 0.9f;
    private float rate2 = 0.8f;
    private float rate3 = 0.7f;

    //通话时长
    private String serverTime1 = "135";
    private String serverTime2 = "270";
    private String serverTime3 = "540";

    /**
     * Call minutes currently selected, held as a string. It starts at 15, is replaced by callFrom
     * in getPayInfo, and is changed by addTime, subTime and setTime.
     */
    private String time = "15";
    private String textFromValue = "2";
    private String callFrom = "15";
    /**
     * Both deductions default to "0" so the Float.valueOf subtractions work before getPayInfo or
     * setPromoCodeMoney has run.
     */
    private String promoCodeMoney = "0";
    private String demandMoney = "0";

    private Context mContext;

    /**
     * Stays null unless the server response contains demandGold or the setter is called.
     */
    private String demandGold;

    /**
     * user must be assigned before initArgument, because initCombo reads it; entity must not be
     * null.
     */
    public PaidModel(Context context,UserEntity entity){
        user = entity;
        mContext = context;
        initArgument(entity);
        Log.e("info",entity.toString());
    }



    public String getDemandGold() {
        return demandGold;
    }

    public void setDemandGold(String demandGold) {
        this.demandGold = demandGold;
    }

    public UserEntity getUser() {
        return user;
    }

    /**
     * Only isPack "1" overrides the default rates 0.9/0.8/0.7 and minutes 135/270/540. The rates
     * are parsed with Float.valueOf, so a non-numeric value throws NumberFormatException.
     */
    private void initArgument(UserEntity entity) {
        if ("1".equals(entity.getIsPack())) {
            this.rate1 = Float.valueOf(entity.getpCallType1Rate());
            this.rate2 = Float.valueOf(entity.getpCallType2Rate());
            this.rate3 = Float.valueOf(entity.getpCallType3Rate());
            this.serverTime1 = entity.getpCallType1Min();
            this.serverTime2 = entity.getpCallType2Min();
            this.serverTime3 = entity.getpCallType3Min();
        }
        initCombo();
    }

    /**
     * Price is minutes × per-minute price × discount. For example, callPrice 2, "135" and 0.9 give
     * 270 × 0.9 = 243. strTime must be an integer string.
     */
    public float calulateCallCombo(String strTime, float discount) {
        int time = Integer.valueOf(strTime);
        return MathUtil.floatMultiply(callPrice * time, discount);
    }

    /**
     * Hidden only when the user's flag is exactly "0"; a null user counts as shown.
     */
    public boolean isDisplayMessageView(){
        return user == null || !"0".equals(user.getExtends().getIs_text_on());
    }

    public boolean isDisplayPhoneView(){
        return user == null || !"0".equals(user.getExtends().getIs_call_on());
    }

    /**
     * Defaults to the first call package when the user sells call packages, otherwise to the first
     * text package.
     */
    public String getDefPackType() {
        return "1".equals(user.getPackCall())?"1":"11";
    }

    public String getDefComboTime() {
        return "1".equals(user.getPackCall()) ? serverTime1: "1";
    }
    public Combo createComboByPackType(String packType) {
        // 1 2 3 表示 通话套餐 --- 11 12 13 表示文本套餐
        Combo combo = new Combo();
        combo.setPackType(packType);//设置套餐类型
        if (packType.equals("1")) {
            combo.setCallTime(serverTime1);
            combo.setPrice(calulateCallCombo(serverTime1, rate1));//套餐金额
            combo.setTotalPrice(calulateCallCombo(serverTime1, 1));//套餐原价金额
            combo.setDescribe(serverTime1 + "分钟" + "语音套餐");
        }
        if (packType.equals("2")) {
            combo.setCallTime(serverTime2);
            combo.setPrice(calulateCallCombo(serverTime2, rate2));
            combo.setTotalPrice(calulateCallCombo(serverTime2, 1));
            combo.setDescribe(serverTime2 + "分钟" + "语音套餐");
        }
        if (packType.equals("3")) {
            combo.setCallTime(serverTime3);
            combo.setPrice(calulateCallCombo(serverTime3, rate3));
            combo.setTotalPrice(calulateCallCombo(serverTime3, 1));
            combo.setDescribe(serverTime3 + "分钟" + "语音套餐");
        }
        if (packType.equals("11")) {
            combo.setPrice(Float.valueOf(user.getpTextPrice1()));
            combo.setTotalPrice(combo.getPrice());//文本套餐没有原价
            combo.setDescribe("一周文字套餐");
        }
        if (packType.equals("12")) {
            combo.setPrice(Float.valueOf(user.getpTextPrice2()));
            combo.setTotalPrice(combo.getPrice());
            combo.setDescribe("两周文字套餐");
        }
        if (packType.equals("13")) {
            combo.setPrice(Float.valueOf(user.getpTextPrice3()));
            combo.setTotalPrice(combo.getPrice());
            combo.setDescribe("一月文字套餐");
        }
        return combo;
    }


    /**
     * callPrice has to be read before the call combos are built, since their prices derive from
     * it.
     */
    public void initCombo() {
        callPrice = Float.valueOf(user.getExtends().getCallPrice());
        comboCall1 = createComboByPackType("1");
        comboCall2 = createComboByPackType("2");
        comboCall3 = createComboByPackType("3");

        //文本
        comboText1 = createComboByPackType("11");
        comboText2 = createComboByPackType("12");
        comboText3 = createComboByPackType("13");
    }


    /**
     * When both kinds are sold, call and text items alternate. The first call item is preselected,
     * or the first text item if only text is sold. If neither is sold, the adapter is left
     * untouched and nothing is selected.
     */
    public void initComboAdapter(ABaseAdapter adapter) {
        if ("1".equals(user.getPackCall()) && "1".equals(user.getPackText())) {
            adapter.addItem(comboCall1);
            adapter.addItem(comboText1);
            adapter.addItem(comboCall2);
            adapter.addItem(comboText2);
            adapter.addItem(comboCall3);
            adapter.addItem(comboText3);
            comboCall1.setIsSelected(true);
        } else if ("1".equals(user.getPackCall())) {
            adapter.addItem(comboCall1);
            adapter.addItem(comboCall2);
            adapter.addItem(comboCall3);
            comboCall1.setIsSelected(true);
        } else if ("1".equals(user.getPackText())) {
            adapter.addItem(comboText1);
            adapter.addItem(comboText2);
            adapter.addItem(comboText3);
            comboText1.setIsSelected(true);
        }
    }

    /**
     * The nested conditions reduce to this: comboText1 only when text packages are sold and call
     * packages are not, otherwise comboCall1.
     */
    private Combo getDefaultCombo() {
        return "1".equals(user.getPackCall()) && "1".equals(user.getPackText())?comboCall1:
                "1".equals(user.getPackCall())?comboCall1:"1".equals(user.getPackText())?comboText1:comboCall1;
    }
    public void selectCombo(Combo combo){
    }

    /**
     * Reads extra.callFrom, extra.textFromValue, demandMoney and an optional demandGold from
     * "data". The listener is called directly, so it must not be null.
     */
    public void getPayInfo(final OnPayInfoListener onPayInfoListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", user.getUid());
        map.put("buyUid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/user/getPayViewInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e("" + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    callFrom = data.getJSONObject("extra").getString("callFrom");
                    textFromValue = data.getJSONObject("extra").getString("textFromValue");
                    demandMoney = data.getString("demandMoney");
                    // An empty demandMoney becomes "0" so the later Float.valueOf calls don't
                    // fail.
                    if (demandMoney == null || demandMoney.equals("")) {
                        demandMoney = "0";
                    }
                    if (data.has("demandGold")) {
                        demandGold = data.getString("demandGold");
                    }
                    // The selected minutes are reset to the server minimum.
                    time = callFrom;
                    onPayInfoListener.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPayInfoListener.onFailer();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                onPayInfoListener.onFailer();
            }
        });
    }

    /**
     * Pay = price × minutes − promo − demand, floored at zero. For example, 2 × 15 − 5 − 10 = 15,
     * while 2 × 15 − 20 − 20 = −10 becomes 0.
     */
    private String getPayCallPrice() {
        float callPrice = Float.valueOf(user.getExtends().getCallPrice());
        float time = Float.valueOf(this.time);
        float price = MathUtil.floatSub(MathUtil.floatMultiply(callPrice, time), Float.valueOf(promoCodeMoney));
        price = MathUtil.floatSub(price,Float.valueOf(demandMoney));
        if(price<=0){
            price = 0;
        }
        return MathUtil.formatMoney(price);
    }
    private String getTotalCallPrice() {
        float callPrice = Float.valueOf(user.getExtends().getCallPrice());
        float time = Float.valueOf(this.time);
        float price = MathUtil.floatMultiply(callPrice, time);
        return MathUtil.formatMoney(price);
    }
    /**
     * Video uses the user's own videoFrom minutes, not the time field.
     */
    private String getTotalVideoPrice() {
        float videoPrice = Float.valueOf(user.getExtends().getVideoPrice());
        float time = Float.valueOf(user.getExtends().getVideoFrom());
        float price = MathUtil.floatMultiply(videoPrice, time);
        return MathUtil.formatMoney(price);
    }
    public String getPayVideoPrice() {
        float videoPrice = Float.valueOf(user.getExtends().getVideoPrice());
        float time = Float.valueOf(user.getExtends().getVideoFrom());
        float price = MathUtil.floatSub(MathUtil.floatMultiply(videoPrice, time), Float.valueOf(promoCodeMoney));
        price = MathUtil.floatSub(price,Float.valueOf(demandMoney));
        if(price<=0){
            price = 0;
        }
        return MathUtil.formatMoney(price);
    }

    public String getDemandMoney() {
        return demandMoney;
    }

    public String getTextFromValue() {
        return textFromValue;
    }

    public String getTextFrom() {
        return user.getExtends().getIs_listener();
    }

    public String getVideoFrom(){
        return user.getExtends().getVideoFrom();
    }

    public String getCallFrom() {
        return callFrom;
    }

    /**
     * Any id other than the four listed returns null.
     */
    public String getPayTotalMoney(int id) {
        String s = null;
        switch (id) {
            case R.id.rb_combo:
                s = getPayCombo();
                break;
            case R.id.videoTB:
                s = getPayVideoPrice();
                break;
            case R.id.speedTB:
                s = getPayCallPrice();
                break;
            case R.id.messageTB:
                s = getPayTextPrice();
                break;
        }
        return s;
    }

    /**
     * The combo total is the default combo's undiscounted price. The message total is the user's
     * text price string, returned without formatting.
     */
    public String getTotalMoney(int id) {
        String s = null;
        switch (id) {
            case R.id.rb_combo:
                s = MathUtil.formatMoney(getDefaultCombo().getTotalPrice());
                break;
            case R.id.videoTB:
                s = getTotalVideoPrice();
                break;
            case R.id.speedTB:
                s = getTotalCallPrice();
                break;
            case R.id.messageTB:
                s = user.getExtends().getTextPrice();
                break;
        }
        return s;
    }

    /**
     * Text price minus promo and demand deductions, floored at zero.
     */
    private String getPayTextPrice() {
        float price = MathUtil.floatSub(Float.valueOf(user.getExtends().getTextPrice()), Float.valueOf(promoCodeMoney));
        price = MathUtil.floatSub(price,Float.valueOf(demandMoney));
        if(price<=0){
            price = 0;
        }
        return MathUtil.formatMoney(price);
    }

    public interface OnPayInfoListener {
        void onSuccess();

        void onFailer();
    }


    /**
     * Only demandMoney is deducted from the package price here; promoCodeMoney is not applied.
     */
    private String getPayCombo() {
        float price = MathUtil.floatSub(getDefaultCombo().getPrice(), Float.valueOf(demandMoney));
        if(price<=0){
            price = 0;
        }
        return MathUtil.formatMoney(price);
    }


    /**
     * Both steps take the passed value, not this.time. Adding stops at 90, and subtracting stops
     * at callFrom.
     */
    public void addTime(String time){
        if(Integer.valueOf(time)<90){
            this.time = (Integer.valueOf(time)+1) + "";
        }
    }
    public void subTime(String time){
        if(Integer.valueOf(time)>Integer.valueOf(callFrom)){
            this.time = (Integer.valueOf(time)-1) + "";
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAdapter(ABaseAdapter adapter) {
        initComboAdapter(adapter);
    }

    public String getPromoCodeMoney() {
        return promoCodeMoney;
    }

    public void setPromoCodeMoney(String promoCodeMoney) {
        this.promoCodeMoney = promoCodeMoney;
    }
}
