package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group member. isOwner is "1" for the group owner.
 */
public class MemberEntity {
    private String uid;
    private String username;
    private String isOwner;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getIsOwner() {
        return isOwner;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("isOwner"))
            isOwner = jso.getString("isOwner");
    }
}
