package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One income row of the current user: what was earned, when, and from whom.
 */
public class IncomeEntity {
    private String title;
    private String money;
    private String time;
    private MsgEntity.UserInfo userInfo;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public MsgEntity.UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * title, money and time are optional. When "userInfo" is present it must carry name, pic and
     * uid, as MsgEntity.UserInfo.parse requires.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("money"))
            money = jso.getString("money");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("userInfo")) {
            userInfo = new MsgEntity.UserInfo();
            userInfo.parse(jso.getJSONObject("userInfo"));
        }
    }
}
