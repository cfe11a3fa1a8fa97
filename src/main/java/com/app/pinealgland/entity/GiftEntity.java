/*
 * Holds one received gift: parse copies the JSON keys that are present into string fields, while
 * isCheck changes only through setIsCheck.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift the user received. status is "0" or "1"; cost is a decimal string. isCheck is local
 * selection state and is never read from JSON.
 */
public class GiftEntity {
    private String id;
    private String uid;
    private String username;
    private String date;
    private String content;
    private String num;
    private String action;
    private String status;
    private String cost;
    /**
     * False for a new instance; parse never touches it, so parsing a checked gift again leaves it
     * checked.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getNum() {
        return num;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returned as the raw decimal string; turning it into a number, and handling an empty or
     * malformed value, is left to the caller.
     */
    public String getCost() {
        return cost;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Every key is optional and an absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        // Reusing an instance merges the new object over the old one: any key the new object lacks
        // keeps the previous gift's value.
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("date"))
            date = jso.getString("date");
        if (jso.has("content"))
            content = jso.getString("content");
        if (jso.has("num"))
            num = jso.getString("num");
        if (jso.has("action"))
            action = jso.getString("action");
        if (jso.has("status"))
            status = jso.getString("status");
        // If any getString throws, the fields set earlier in this call stay set, so the gift is
        // left partly updated.
        if (jso.has("cost"))
            cost = jso.getString("cost");
    }
}
