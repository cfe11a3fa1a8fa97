/*
 * Holds one withdrawal application read from a JSON object: parse copies each key that is present
 * into a string field, and the getters return those strings as read, so a caller builds an
 * instance, calls parse, then reads it.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gift withdrawal application of the current user.
 */
public class ApplicationRecord {
    private String created;
    private String statusName;
    private String username;
    private String gift1Num;
    private String gift2Num;
    private String gift3Num;
    private String totalMoney;
    private Entity.Pic icon;

    public String getCreated() {
        return created;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getUsername() {
        return username;
    }

    public String getGift1Num() {
        return gift1Num;
    }

    public String getGift2Num() {
        return gift2Num;
    }

    public String getGift3Num() {
        return gift3Num;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public Entity.Pic getIcon() {
        return icon;
    }

    /**
     * icon is replaced with a fresh Pic on every call, even when the key is absent, so getIcon()
     * never returns null after parse.
     */
    public void parse(JSONObject jso) throws JSONException {
        // A key missing here keeps whatever the field held before, so reusing one instance for
        // several rows can carry old values over; only icon is reset on each call.
        if (jso.has("created"))
            created = jso.getString("created");
        if (jso.has("statusName"))
            statusName = jso.getString("statusName");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("gift1Num"))
            gift1Num = jso.getString("gift1Num");
        if (jso.has("gift2Num"))
            gift2Num = jso.getString("gift2Num");
        if (jso.has("gift3Num"))
            gift3Num = jso.getString("gift3Num");
        if (jso.has("totalMoney"))
            totalMoney = jso.getString("totalMoney");
        icon = new Entity.Pic();
        // If "icon" is present but is not an object, getJSONObject throws after the string fields
        // above are already set.
        if (jso.has("icon"))
            icon.parse(jso.getJSONObject("icon"));
    }
}
