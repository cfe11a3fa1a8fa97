/*
 * Models one live course as twenty-two string fields that parse fills from a JSONObject and the
 * getters return as they are. No number is parsed here, so price, startTime, popularity and status
 * stay text that callers must convert or compare themselves. One instance should be used per JSON
 * object, because an absent key keeps whatever the field held before.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live course of the public class page. startTime is in unix seconds; status is "0" before the start and "2" while live.
 */
public class LiveHomeEntity {
    /**
     * Every field starts null and stays null for any key parse never saw, so any getter can return
     * null.
     */
    private String id;
    private String uid;
    private String username;
    private String title;
    private String description;
    private String topic;
    private String type;
    /**
     * Compared as text, so only the exact strings "0" and "2" match the states described above; a
     * value such as "02" would not.
     */
    private String status;
    private String subType;
    private String subAddress;
    /**
     * Kept as the server's text; no rounding, currency or number conversion happens here.
     */
    private String price;
    private String pic;
    private String capture;
    private String foreCapture;
    private String foreUrl;
    private String foreDuration;
    private String hdlUrl;
    private String aipaiUrl;
    private String recordedTime;
    private String groupId;
    /**
     * Multiply by 1000 before building a java.util.Date; for example "1500000000" seconds becomes
     * 1500000000000 milliseconds.
     */
    private String startTime;
    private String popularity;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getSubType() {
        return subType;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public String getPrice() {
        return price;
    }

    public String getPic() {
        return pic;
    }

    public String getCapture() {
        return capture;
    }

    public String getForeCapture() {
        return foreCapture;
    }

    public String getForeUrl() {
        return foreUrl;
    }

    public String getForeDuration() {
        return foreDuration;
    }

    public String getHdlUrl() {
        return hdlUrl;
    }

    public String getAipaiUrl() {
        return aipaiUrl;
    }

    public String getRecordedTime() {
        return recordedTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPopularity() {
        return popularity;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        // Only keys present in jso are copied, so parsing a partial object updates just the fields
        // it names and leaves the rest untouched.
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("description"))
            description = jso.getString("description");
        if (jso.has("topic"))
            topic = jso.getString("topic");
        if (jso.has("type"))
            type = jso.getString("type");
        if (jso.has("status"))
            status = jso.getString("status");
        if (jso.has("subType"))
            subType = jso.getString("subType");
        if (jso.has("subAddress"))
            subAddress = jso.getString("subAddress");
        if (jso.has("price"))
            price = jso.getString("price");
        if (jso.has("pic"))
            pic = jso.getString("pic");
        if (jso.has("capture"))
            capture = jso.getString("capture");
        if (jso.has("foreCapture"))
            foreCapture = jso.getString("foreCapture");
        if (jso.has("foreUrl"))
            foreUrl = jso.getString("foreUrl");
        if (jso.has("foreDuration"))
            foreDuration = jso.getString("foreDuration");
        if (jso.has("hdlUrl"))
            hdlUrl = jso.getString("hdlUrl");
        if (jso.has("aipaiUrl"))
            aipaiUrl = jso.getString("aipaiUrl");
        if (jso.has("recordedTime"))
            recordedTime = jso.getString("recordedTime");
        if (jso.has("groupId"))
            groupId = jso.getString("groupId");
        if (jso.has("startTime"))
            startTime = jso.getString("startTime");
        if (jso.has("popularity"))
            popularity = jso.getString("popularity");
    }
}
