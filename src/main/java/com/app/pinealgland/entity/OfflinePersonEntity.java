package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A team member of the spokesman account. uid is numeric.
 */
public class OfflinePersonEntity {
    private String uid;
    private String username;
    private String parMoney;
    private String createTime;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getParMoney() {
        return parMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("parMoney"))
            parMoney = jso.getString("parMoney");
        if (jso.has("createTime"))
            createTime = jso.getString("createTime");
    }
}
