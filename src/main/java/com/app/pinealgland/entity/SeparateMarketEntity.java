/*
 * Carries one distribution order as five strings that parse copies from a JSONObject, read back
 * through getters without conversion.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One distribution order of the spokesman account.
 */
public class SeparateMarketEntity {
    private String orderId;
    private String username;
    private String title;
    /**
     * Stays the server's text, so any sum or comparison needs parsing by the caller.
     */
    private String money;
    private String date;

    public String getOrderId() {
        return orderId;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        // A missing key keeps the previous value of its field, so each parsed row should use a new
        // instance.
        if (jso.has("orderId"))
            orderId = jso.getString("orderId");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("date"))
            date = jso.getString("date");
    }
}
