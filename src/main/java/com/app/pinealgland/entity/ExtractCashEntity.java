package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One withdrawal record of the spokesman account.
 */
public class ExtractCashEntity {
    private String title;
    private String money;
    private String date;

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
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("date"))
            date = jso.getString("date");
    }
}
