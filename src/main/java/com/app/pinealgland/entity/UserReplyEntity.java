package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's review of a listener or a live course, with the owner's reply. score is a decimal
 * string on a 0-10 scale (callers halve it for the star bar). reply starts as "" and stays so
 * until the owner answers.
 */
public class UserReplyEntity {
    private String id;
    private String uid;
    private String username;
    private String detail;
    private String score;
    private String time;
    private String reply = "";
    private MsgEntity.UserInfo userInfo;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getDetail() {
        return detail;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getReply() {
        return reply;
    }

    public MsgEntity.UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Every plain key is optional. When "userInfo" is present it must carry name, pic and uid, as
     * MsgEntity.UserInfo.parse requires.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("detail"))
            detail = jso.getString("detail");
        if (jso.has("score"))
            score = jso.getString("score");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("reply"))
            reply = jso.getString("reply");
        if (jso.has("userInfo")) {
            userInfo = new MsgEntity.UserInfo();
            userInfo.parse(jso.getJSONObject("userInfo"));
        }
    }
}
