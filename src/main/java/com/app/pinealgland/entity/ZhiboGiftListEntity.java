package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gift record of a live room.
 */
public class ZhiboGiftListEntity {
    private String uid;
    private String username;
    private String money;
    private String time;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("time"))
            time = jso.getString("time");
    }
}
