/*
 * Holds one order as string fields and lets it travel between Android components as a Parcelable.
 * parse fills the fields from a server JSON object and copies only the keys that are present, so
 * an instance that is parsed again keeps its older values for any absent key. writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order, and CREATOR links
 * that constructor to the platform. Two helpers derive values: the service duration in seconds,
 * and whether the signed-in account is the buyer.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every scalar field is kept as a String exactly as the server sent it, so numeric fields such as
 * money or serviceDuration must be converted by the caller, as getServiceDuationSecond does.
 */
public class OrderEntity implements Parcelable {

    private String alipayNO;
    private String balancePayMoney;
    private String bank;    //交易机构
    private String buy_uid;
    private String dis_money;
    private String endTime;
    /**
     * Filled from either "id" or "orderId" in parse, and "orderId" is read later, so it takes
     * precedence.
     */
    private String id;

    private String money;

    private String orderType;


    private String payTime;
    private String payType;
    private String remark;
    private String sell_uid;
    private String serviceDuration;
    private String serviceId;
    private String serviceStatus;

    private String prepay_id;
    private String serviceType;
    private String startTime;
    private String status;
    private String time;
    private String tradeNO;
    private String actualDuration;
    private String agoraDuration;
    private String packType;
    /**
     * Nested object, built only when the JSON has a "userInfo" key; it stays null otherwise.
     */
    private MsgEntity.UserInfo userInfo;
    private String orderCallLongTime;
    private String orderTextLongTime;
    private String details;
    private String date;
    private String title;
    private String isTaste;
    private String transOrder;
    private String refunable;   //是否可以退款
    private String isRefund;    //是否成功退款
    /**
     * Exposed through getIsSLine; it has no setter, so it is set only by parse or by reading a
     * Parcel.
     */
    private String isLine;

    /**
     * The getter's name differs from the field; callers must use getIsSLine to read isLine.
     */
    public String getIsSLine() {
        return isLine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsTaste() {
        return isTaste;
    }

    public void setIsTaste(String isTaste) {
        this.isTaste = isTaste;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public MsgEntity.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MsgEntity.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getBuy_uid() {
        return buy_uid;
    }

    public void setBuy_uid(String buy_uid) {
        this.buy_uid = buy_uid;
    }

    public String getSell_uid() {

        return sell_uid;
    }

    public void setSell_uid(String sell_uid) {
        this.sell_uid = sell_uid;
    }

    public String getOrderTextLongTime() {
        return orderTextLongTime;
    }

    public void setOrderTextLongTime(String orderTextLongTime) {
        this.orderTextLongTime = orderTextLongTime;
    }

    public String getOrderCallLongTime() {
        return orderCallLongTime;
    }

    public void setOrderCallLongTime(String orderCallLongTime) {
        this.orderCallLongTime = orderCallLongTime;
    }

    public String getTransOrder() {
        return transOrder;
    }

    public String getRefunable() {
        return refunable;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDis_money() {
        return dis_money;
    }

    public void setDis_money(String dis_money) {
        this.dis_money = dis_money;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTradeNO() {
        return tradeNO;
    }

    public void setTradeNO(String tradeNO) {
        this.tradeNO = tradeNO;
    }

    public String getAlipayNO() {
        return alipayNO;
    }

    public void setAlipayNO(String alipayNO) {
        this.alipayNO = alipayNO;
    }

    public String getBalancePayMoney() {
        return balancePayMoney;
    }

    public void setBalancePayMoney(String balancePayMoney) {
        this.balancePayMoney = balancePayMoney;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(String serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    /**
     * Treats serviceDuration as whole minutes and returns seconds, for example "30" gives 30 * 60
     * = 1800. Integer.valueOf throws NumberFormatException when serviceDuration is null, empty or
     * not an integer, so call it only after the field has been filled with a numeric string.
     */
    public int getServiceDuationSecond() {
        int t = Integer.valueOf(serviceDuration);
        return t * 60;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(String isRefund) {
        this.isRefund = isRefund;
    }

    /**
     * Copies each known key into its field only when jso.has reports it, so absent keys leave the
     * current values untouched instead of clearing them. getString and getJSONObject throw
     * JSONException if a present value cannot be read as the requested type, and the exception
     * propagates, leaving the fields parsed so far already changed. Several JSON keys differ from
     * the field names: "callLongTime" and "textLongTime" fill orderCallLongTime and
     * orderTextLongTime.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("callLongTime"))
            orderCallLongTime = jso.getString("callLongTime");
        if (jso.has("textLongTime"))
            orderTextLongTime = jso.getString("textLongTime");
        if (jso.has("buy_uid"))
            buy_uid = jso.getString("buy_uid");
        if (jso.has("sell_uid"))
            sell_uid = jso.getString("sell_uid");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("dis_money"))
            dis_money = jso.getString("dis_money");
        if (jso.has("orderType"))
            orderType = jso.getString("orderType");
        if (jso.has("payType"))
            payType = jso.getString("payType");
        if (jso.has("payTime"))
            payTime = jso.getString("payTime");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("remark"))
            remark = jso.getString("remark");
        if (jso.has("bank"))
            bank = jso.getString("bank");
        if (jso.has("status"))
            status = jso.getString("status");
        if (jso.has("tradeNO"))
            tradeNO = jso.getString("tradeNO");
        if (jso.has("alipayNO"))
            alipayNO = jso.getString("alipayNO");
        if (jso.has("balancePayMoney"))
            balancePayMoney = jso.getString("balancePayMoney");
        if (jso.has("serviceType"))
            serviceType = jso.getString("serviceType");
        if (jso.has("serviceDuration"))
            serviceDuration = jso.getString("serviceDuration");
        if (jso.has("startTime"))
            startTime = jso.getString("startTime");
        if (jso.has("endTime"))
            endTime = jso.getString("endTime");
        if (jso.has("serviceId"))
            serviceId = jso.getString("serviceId");
        if (jso.has("serviceStatus"))
            serviceStatus = jso.getString("serviceStatus");
        // A fresh UserInfo is created on each parse that contains the key, so any earlier userInfo
        // object is replaced rather than updated.
        if (jso.has("userInfo")) {
            userInfo = new MsgEntity.UserInfo();
            userInfo.parse(jso.getJSONObject("userInfo"));

        }
        if (jso.has("actualDuration"))
            actualDuration = jso.getString("actualDuration");
        if (jso.has("agoraDuration"))
            agoraDuration = jso.getString("agoraDuration");
        if (jso.has("prepay_id"))
            prepay_id = jso.getString("prepay_id");
        // Runs after the "id" check, so when both keys are present id ends up holding the
        // "orderId" value, for example {"id":"5","orderId":"9"} leaves id as "9".
        if (jso.has("orderId"))
            id = jso.getString("orderId");
        if (jso.has("packType"))
            packType = jso.getString("packType");
        if (jso.has("date"))
            date = jso.getString("date");
        if (jso.has("details"))
            details = jso.getString("details");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("isTaste"))
            isTaste = jso.getString("isTaste");
        if (jso.has("transOrder"))
            transOrder = jso.getString("transOrder");
        if (jso.has("refunable"))
            refunable = jso.getString("refunable");
        if (jso.has("isRefund"))
            isRefund = jso.getString("isRefund");
        if(jso.has("isLine")){
            isLine = jso.getString("isLine");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A public no-argument constructor for callers that fill the order through parse or the
     * setters; the Parcel constructor is private and is reached only through CREATOR.
     */
    public OrderEntity() {
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alipayNO);
        dest.writeString(this.balancePayMoney);
        dest.writeString(this.bank);
        dest.writeString(this.buy_uid);
        dest.writeString(this.dis_money);
        dest.writeString(this.endTime);
        dest.writeString(this.id);
        dest.writeString(this.money);
        dest.writeString(this.orderType);
        dest.writeString(this.payTime);
        dest.writeString(this.payType);
        dest.writeString(this.remark);
        dest.writeString(this.sell_uid);
        dest.writeString(this.serviceDuration);
        dest.writeString(this.serviceId);
        dest.writeString(this.serviceStatus);
        dest.writeString(this.prepay_id);
        dest.writeString(this.serviceType);
        dest.writeString(this.startTime);
        dest.writeString(this.status);
        dest.writeString(this.time);
        dest.writeString(this.tradeNO);
        dest.writeString(this.actualDuration);
        dest.writeString(this.agoraDuration);
        dest.writeString(this.packType);
        dest.writeString(this.orderCallLongTime);
        dest.writeString(this.orderTextLongTime);
        dest.writeString(this.date);
        dest.writeString(this.details);
        dest.writeString(this.title);
        dest.writeString(this.isTaste);
        dest.writeString(this.isLine);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Fields that are not read here
     * keep their default null after unparcelling.
     */
    private OrderEntity(Parcel in) {
        this.alipayNO = in.readString();
        this.balancePayMoney = in.readString();
        this.bank = in.readString();
        this.buy_uid = in.readString();
        this.dis_money = in.readString();
        this.endTime = in.readString();
        this.id = in.readString();
        this.money = in.readString();
        this.orderType = in.readString();
        this.payTime = in.readString();
        this.payType = in.readString();
        this.remark = in.readString();
        this.sell_uid = in.readString();
        this.serviceDuration = in.readString();
        this.serviceId = in.readString();
        this.serviceStatus = in.readString();
        this.prepay_id = in.readString();
        this.serviceType = in.readString();
        this.startTime = in.readString();
        this.status = in.readString();
        this.time = in.readString();
        this.tradeNO = in.readString();
        this.actualDuration = in.readString();
        this.agoraDuration = in.readString();
        this.packType = in.readString();
        this.orderCallLongTime = in.readString();
        this.orderTextLongTime = in.readString();
        this.date = in.readString();
        this.details = in.readString();
        this.title = in.readString();
        this.isTaste = in.readString();
        this.isLine = in.readString();
    }

    /**
     * The platform uses this to rebuild orders from a Parcel, one at a time or as an array of the
     * given size with all elements null.
     */
    public static final Parcelable.Creator<OrderEntity> CREATOR = new Parcelable.Creator<OrderEntity>() {
        @Override
        public OrderEntity createFromParcel(Parcel source) {
            return new OrderEntity(source);
        }

        @Override
        public OrderEntity[] newArray(int size) {
            return new OrderEntity[size];
        }
    };

    public String getActualDuration() {
        return actualDuration;
    }

    public void setActualDuration(String actualDuration) {
        this.actualDuration = actualDuration;
    }

    public String getAgoraDuration() {
        return agoraDuration;
    }

    /**
     * 判断自己是否是买家
     */
    public boolean isBuyUser() {
        // Returns true whenever the current account's uid does not equal sell_uid. That includes
        // the case where sell_uid is null, because equals(null) is false, so an order without a
        // seller counts as bought by the current user.
        return !(Account.getInstance().getUid().equals(sell_uid));
    }
}
