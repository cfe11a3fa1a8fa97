/*
 * Holds one income statistics row as six plain strings that parse copies from a JSONObject and the
 * getters hand back unchanged; nothing here converts or validates the values.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One income row of the spokesman income statistics. icon is an image URL.
 */
public class IncomeStatisticsEntity {
    private String username;
    private String title;
    private String money;
    private String date;
    private String time;
    private String icon;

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

    public String getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        // Checking has first means a missing key leaves the field as it was instead of making
        // getString throw, so reusing one instance for two JSON objects can mix their values.
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("date"))
            date = jso.getString("date");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("icon"))
            icon = jso.getString("icon");
    }
}
