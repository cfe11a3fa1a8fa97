/*
 * Carries one coupon from a JSON object into string fields: parse copies the keys that are
 * present, and the getters return them as read, leaving any numeric parsing to the caller.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon of the current user. id, money and limitMoney are numeric strings; isEnable is "0" when the coupon cannot be used.
 */
public class CouponEntity {
    /**
     * Every field starts null, so a getter returns null for any key that no parse call has
     * supplied.
     */
    private String id;
    private String name;
    private String money;
    private String limitMoney;
    private String describe;
    private String tips;
    private String remainTime;
    private String endTime;
    private String isEnable;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getLimitMoney() {
        return limitMoney;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTips() {
        return tips;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        // Calling parse again on the same instance merges the objects: where the new one lacks a
        // key, the earlier coupon's value survives, so use a fresh instance per row.
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("name"))
            name = jso.getString("name");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("limitMoney"))
            limitMoney = jso.getString("limitMoney");
        if (jso.has("describe"))
            describe = jso.getString("describe");
        if (jso.has("tips"))
            tips = jso.getString("tips");
        if (jso.has("remainTime"))
            remainTime = jso.getString("remainTime");
        if (jso.has("endTime"))
            endTime = jso.getString("endTime");
        if (jso.has("isEnable"))
            isEnable = jso.getString("isEnable");
        // If a getString call throws, the fields already assigned in this call keep their new
        // values, so a failed parse can leave the coupon half updated.
        if (jso.has("icon"))
            icon = jso.getString("icon");
    }
}
