/*
 * Holds one room chat message with a sender uid, username, text and type read from JSON, plus four
 * more string fields that only the setters fill. parse requires all four keys and swallows a
 * failure, so a partly parsed message can result.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMsgEntity {
    /*
    "uid":"aaa",
        "username":"user1",
        "msg":"你好"，
        "type":"1",
    */
    private String uid;
    private String username;
    private String msg;
    private String type;
    private String sellUid;
    private String sellMsg;
    private String noticeMsg;
    private String foreMsg;

    public RoomMsgEntity() {

    }

    public String getSellUid() {
        return sellUid;
    }

    public String getSellMsg() {
        return sellMsg;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public String getForeMsg() {
        return foreMsg;
    }

    public void setSellUid(String sellUid) {
        this.sellUid = sellUid;
    }

    public void setSellMsg(String sellMsg) {
        this.sellMsg = sellMsg;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    public void setForeMsg(String foreMsg) {
        this.foreMsg = foreMsg;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the four keys with getString, which throws when a key is missing. The catch stops
     * parsing at the first failure, so fields before it are set and later ones keep their old
     * values. For example, a message without "msg" sets uid and username but leaves msg and type
     * unchanged. sellUid, sellMsg, noticeMsg and foreMsg are never read here.
     */
    public void parse(JSONObject jso) {
        try {
            this.uid = jso.getString("uid");
            this.username = jso.getString("username");
            this.msg = jso.getString("msg");
            this.type = jso.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
