/*
 * Carries the details of one order read from a JSON object. These cover type and status, the
 * listener's name and picture, durations, times, price and its unit, and how payment was split
 * between promo code, balance and a third party. parse treats seventeen keys as required and three
 * as optional.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailEntity implements Parcelable{
    String orderType;
    String serviceStatus;
    String money;
    String listenerName;
    /**
     * Picture data for the listener; parse builds it as a new Entity.Pic and fills it through that
     * type's own parse.
     */
    Entity.Pic listenerPic;
    String serviceDuration;
    String actualDuration;
    String payTime;
    String startTime;
    String price;
    String promoCodeMoney;
    String balancePayMoney;
    String thirdPayMoney;
    String remark;
    String score;
    String comment;
    /**
     * Optional in the JSON, like packType and overTime; null on a fresh object when absent.
     */
    String remainTime;

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    String priceUnit;

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    String overTime;
    String packType;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public Entity.Pic getListenerPic() {
        return listenerPic;
    }

    public void setListenerPic(Entity.Pic listenerPic) {
        this.listenerPic = listenerPic;
    }

    public String getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(String serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public String getActualDuration() {
        return actualDuration;
    }

    public void setActualDuration(String actualDuration) {
        this.actualDuration = actualDuration;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromoCodeMoney() {
        return promoCodeMoney;
    }

    public void setPromoCodeMoney(String promoCodeMoney) {
        this.promoCodeMoney = promoCodeMoney;
    }

    public String getBalancePayMoney() {
        return balancePayMoney;
    }

    public void setBalancePayMoney(String balancePayMoney) {
        this.balancePayMoney = balancePayMoney;
    }

    public String getThirdPayMoney() {
        return thirdPayMoney;
    }

    public void setThirdPayMoney(String thirdPayMoney) {
        this.thirdPayMoney = thirdPayMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Required keys are read with getString or getJSONObject without a has() check, so the first
     * missing one throws a JSONException out of this method. Fields assigned before it keep their
     * new values, and the rest keep their old ones. Example: a response lacking "payTime" leaves
     * orderType through actualDuration and listenerPic set, and payTime onward untouched.
     */
    public void parse(JSONObject jso) throws JSONException {
        orderType = jso.getString("orderType");
        serviceStatus = jso.getString("serviceStatus");
        money = jso.getString("money");
        listenerName = jso.getString("listenerName");
        // The Pic is replaced before its sub-object is read. If "listenerPic" is missing, the
        // field holds a fresh Pic whose parse never ran when the exception propagates.
        listenerPic = new Entity.Pic();
        listenerPic.parse(jso.getJSONObject("listenerPic"));
        serviceDuration = jso.getString("serviceDuration");
        actualDuration = jso.getString("actualDuration");
        payTime = jso.getString("payTime");
        startTime = jso.getString("startTime");
        price = jso.getString("price");
        promoCodeMoney = jso.getString("promoCodeMoney");
        balancePayMoney = jso.getString("balancePayMoney");
        thirdPayMoney = jso.getString("thirdPayMoney");
        remark = jso.getString("remark");
        score = jso.getString("score");
        comment = jso.getString("comment");
        priceUnit=jso.getString("priceUnit");
        // These three are read only when present, so they stay null on a fresh object and keep
        // their earlier values on a reused one.
        if (jso.has("remainTime")) remainTime = jso.getString("remainTime");
        if(jso.has("packType"))    packType = jso.getString("packType");
        if(jso.has("overTime"))    overTime = jso.getString("overTime");
    }

    /**
     * Returning 0 declares, under the Parcelable contract, that the parcelled form contains no
     * special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
