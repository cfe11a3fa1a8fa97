/*
 * Holds one user's package settings and prices as mutable fields, which two asynchronous posts
 * keep in step with the server. getComboInfo fills validation, the call and text flags and the
 * three text prices from the server, then signals its listener. setComboInfo sends those flags and
 * prices with the current account's uid, then stores the returned flags, cost and name before
 * passing on any newPackage value. The callbacks write fields on this same instance, so readers
 * should wait for the listener before using them. dealName and the float price getters derive
 * values from the string fields.
 */
package com.app.pinealgland.model;

import android.text.TextUtils;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.interfaces.OnPostDataListener;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Combo {

    public static final String TYPE_CALL_COMBO_ONE = "1";
    public static final String TYPE_CALL_COMBO_TWO = "2";
    public static final String TYPE_CALL_COMBO_THREE = "3";
    public static final String TYPE_TEXT_COMBO_ONE = "11";
    public static final String TYPE_TEXT_COMBO_TWO = "12";
    public static final String TYPE_TEXT_COMBO_THREE = "13";

    private String packType;

    private String isCall;
    private String isText;

    private String cost;

    private String name;

    private String callTime;

    private String textPrice1;
    private String textPrice2;
    private String textPrice3;
    /**
     * These hold the parsed forms of textPrice1 to textPrice3, and each is refreshed only inside
     * its matching getFloatTextPrice getter.
     */
    private float floatTextPrice1;
    private float floatTextPrice2;
    private float floatTextPrice3;

    private String describe;

    private String validation;
    private boolean isSelected;

    private float totalPrice;//用户选择的所有套餐总额

    private float price;

    private float guranteenPrice;//保证金

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
    public boolean isSelected()
    {
        return isSelected;
    }
    public void setIsSelected(boolean selected)
    {
        this.isSelected=selected;
    }
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses textPrice1 on every call when it is non-empty, so "12.5" yields 12.5f. When it is
     * null or empty, the last parsed value comes back, or 0 if none was parsed. A non-numeric
     * string throws NumberFormatException.
     */
    public float getFloatTextPrice1() {
        if (!TextUtils.isEmpty(textPrice1)) {
            floatTextPrice1 = Float.parseFloat(textPrice1);
        }
        return floatTextPrice1;
    }

    /**
     * Follows the same rule as getFloatTextPrice1, applied to textPrice2.
     */
    public float getFloatTextPrice2() {
        if (!TextUtils.isEmpty(textPrice2)) {
            floatTextPrice2 = Float.parseFloat(textPrice2);
        }
        return floatTextPrice2;
    }

    /**
     * Follows the same rule as getFloatTextPrice1, applied to textPrice3.
     */
    public float getFloatTextPrice3() {
        if (!TextUtils.isEmpty(textPrice3)) {
            floatTextPrice3 = Float.parseFloat(textPrice3);
        }
        return floatTextPrice3;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getIsText() {
        return isText;
    }

    public void setIsText(String isText) {
        this.isText = isText;
    }

    public String getTextPrice1() {
        return textPrice1;
    }

    public void setTextPrice1(String textPrice1) {
        this.textPrice1 = textPrice1;
    }

    public String getTextPrice2() {
        return textPrice2;
    }

    public void setTextPrice2(String textPrice2) {
        this.textPrice2 = textPrice2;
    }

    public String getTextPrice3() {
        return textPrice3;
    }

    public void setTextPrice3(String textPrice3) {
        this.textPrice3 = textPrice3;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * Boxes the primitive field into a Float, while the setter unboxes, so passing null throws
     * NullPointerException.
     */
    public Float getGuranteenPrice() {
        return guranteenPrice;
    }

    public void setGuranteenPrice(Float price) {
        guranteenPrice = price;
    }

    /**
     * Only the uid is sent, and the listener hears of success or transport failure but not of a
     * parse error.
     */
    public void getComboInfo(String uid, OnPostDataListener onPostDataListener) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);

        RequestParams requestParams = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/package/getPackage", requestParams, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject json = response.getJSONObject("data");
                    // validation is read without a has check, so a response lacking it, or lacking
                    // data, ends in the catch below. There the trace is printed and
                    // onPostDataListener gets neither callback.
                    validation = json.getString("validation");
                    // These keys are optional: when one is absent, its field keeps whatever value
                    // it held before.
                    if (json.has("isCall")) {
                        isCall = json.getString("isCall");
                    }
                    if (json.has("isText")) {
                        isText = json.getString("isText");
                    }
                    if (json.has("textPrice1")) {
                        textPrice1 = json.getString("textPrice1");
                    }
                    if (json.has("textPrice2")) {
                        textPrice2 = json.getString("textPrice2");
                    }
                    if (json.has("textPrice3")) {
                        textPrice3 = json.getString("textPrice3");
                    }
                    onPostDataListener.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                onPostDataListener.onFail();
            }
        });
    }

    /**
     * Sends the current isText, isCall and text prices, so these must be set first, for example by
     * getComboInfo. The server's answer then overwrites isCall, isText, cost and name where they
     * are present.
     */
    public void setComboInfo(final OnDataLisener onDataLisener) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("isText", isText);
        map.put("isCall", isCall);
        map.put("textPrice1", textPrice1);
        map.put("textPrice2", textPrice2);
        map.put("textPrice3", textPrice3);
        RequestParams requestParams = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/package/setPackage", requestParams, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Stays null when the response has no newPackage key, and that null is what
                    // the listener receives.
                    String newPackage = null;
                    JSONObject json = response.getJSONObject("data");
                    if (json.has("newPackage")) {
                        newPackage = json.getString("newPackage");
                    }
                    if (json.has("isCall")) {
                        isCall = json.getString("isCall");
                    }
                    if (json.has("isText")) {
                        isText = json.getString("isText");
                    }
                    if (json.has("cost")) {
                        cost = json.getString("cost");
                    }
                    if (json.has("name")) {
                        name = json.getString("name");
                    }
                    onDataLisener.onSuccess(newPackage);
                } catch (JSONException e) {
                    // On a JSONException neither listener method runs; onFail is reserved for the
                    // transport failure below, which forwards the server's message.
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                onDataLisener.onFail(msg);
            }
        });
    }

    /**
     * Builds a display name from the two flags, where only the string "1" counts as on. isCall "1"
     * with isText "0" gives the call package name, both "1" give the combined name, and neither
     * leaves name unchanged.
     */
    public void dealName() {
        if ("1".equals(isCall) && "1".equals(isText)) {
            name = "通话套餐+文字套餐";
        } else if ("1".equals(isCall)) {
            name = "通话套餐";
        } else if ("1".equals(isText)) {
            name = "文字套餐";
        }
    }


    /**
     * Callback for setComboInfo: onSuccess carries the newPackage value, which may be null, and
     * onFail carries the server's message.
     */
    public interface OnDataLisener {
        void onSuccess(String str);

        void onFail(String str);
    }


}
