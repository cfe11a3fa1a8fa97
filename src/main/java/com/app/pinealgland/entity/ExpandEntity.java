package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bill row of the finance list. Amounts and dates come as display strings.
 */
public class ExpandEntity {
    private String title;
    private String statusText;
    private String moneyText;
    private String date;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getMoneyText() {
        return moneyText;
    }

    public String getDate() {
        return date;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("statusText"))
            statusText = jso.getString("statusText");
        if (jso.has("moneyText"))
            moneyText = jso.getString("moneyText");
        if (jso.has("date"))
            date = jso.getString("date");
        if (jso.has("thumb"))
            thumb = jso.getString("thumb");
    }
}
