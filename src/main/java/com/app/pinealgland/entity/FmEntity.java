package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A radio station hit of the search result. uid is numeric; isV is "1" for a certified user.
 */
public class FmEntity {
    private String dbId;
    private String uid;
    private String username;
    private String subUsername;
    private String title;
    private String viewNum;
    private String isV;

    public String getDbId() {
        return dbId;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getSubUsername() {
        return subUsername;
    }

    public String getTitle() {
        return title;
    }

    public String getViewNum() {
        return viewNum;
    }

    public String getIsV() {
        return isV;
    }

    /**
     * Every key is optional. An absent key leaves its field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("dbId"))
            dbId = jso.getString("dbId");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("subUsername"))
            subUsername = jso.getString("subUsername");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("viewNum"))
            viewNum = jso.getString("viewNum");
        if (jso.has("isV"))
            isV = jso.getString("isV");
    }
}
