/*
 * Holds a user's money and monthly earnings figures as strings and fills them from one
 * asynchronous POST. getPropertyInfo sends the signed-in uid and an optional time, writes the
 * fields of this same instance from the response's data object, then calls the listener, so
 * callers should read the getters only after onSuccess. Network failures and parse failures both
 * end in the listener's onFail.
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

public class Property {

    private String money;

    /**
     * giftGain and date are never written by getPropertyInfo; they change only through their
     * setters.
     */
    private String giftGain;

    private String monthGain;

    /**
     * lastMonth and nextMonth are stored as the server returns them; nothing here derives them
     * from currentMonth.
     */
    private String lastMonth;

    private String nextMonth;

    private String currentMonth;

    private String currentTime;

    private String status;

    private String date;

    private String giftMonthGain;


    public String getGiftMonthGain() {
        return giftMonthGain;
    }

    public void setGiftMonthGain(String giftMonthGain) {
        this.giftMonthGain = giftMonthGain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public void setNextMonth(String nextMonth) {
        this.nextMonth = nextMonth;
    }

    public String getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(String lastMonth) {
        this.lastMonth = lastMonth;
    }

    public String getMonthGain() {
        return monthGain;
    }

    public void setMonthGain(String monthGain) {
        this.monthGain = monthGain;
    }

    public String getGiftGain() {
        return giftGain;
    }

    public void setGiftGain(String giftGain) {
        this.giftGain = giftGain;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A null or empty date leaves out the time parameter, so the request carries only uid; any
     * other value is sent unchanged.
     */
    public void getPropertyInfo(String date, final OnPostDataListener onPostDataListener) {
        Map<String,String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        if(!TextUtils.isEmpty(date))
        map.put("time",date);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.backend.example/app/property/myProperty", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Every key except "status" is read with getString, which throws when the key
                    // is missing. The catch logs it and notifies the listener through onFail.
                    // Fields assigned before the missing key keep their new values.
                    JSONObject data = response.getJSONObject("data");
                    money = data.getString("money");
                    monthGain = data.getString("monthGain");
                    nextMonth = data.getString("nextMonth");
                    lastMonth = data.getString("lastMonth");
                    // The response key current fills currentMonth, and currentTimeStamp fills
                    // currentTime.
                    currentMonth = data.getString("current");
                    currentTime = data.getString("currentTimeStamp");
                    // status is optional: when the key is absent the field keeps whatever value it
                    // had before this call.
                    if(data.has("status")){
                        status = data.getString("status");
                    }
                    giftMonthGain = data.getString("giftMonthGain");
                    onPostDataListener.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostDataListener.onFail();
                }
            }

            @Override
            protected void onFail(Throwable error, String statusCode, String msg) {
                // The error, status code and message are dropped; the listener only learns that
                // the call failed.
                onPostDataListener.onFail();
            }
        });
    }

}
