package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long article as listed on the discover page and in search results. Held by the cached
 * NewHomePageEntity, so it must stay Serializable.
 */
public class ArticleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String dbId;
    private String uid;
    private String type;
    private String title;
    private String username;
    private String viewNum;
    private String icon;
    private String icon_s;
    private String sex;
    private String isV;
    private Entity.Pic userPic;

    public String getId() {
        return id;
    }

    public String getDbId() {
        return dbId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * "0" hides the V badge on the discover page.
     */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getViewNum() {
        return viewNum;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_s() {
        return icon_s;
    }

    /**
     * "0" is male.
     */
    public String getSex() {
        return sex;
    }

    public String getIsV() {
        return isV;
    }

    public Entity.Pic getUserPic() {
        return userPic;
    }

    /**
     * Every key is optional. userPic is replaced with a fresh Pic on every call, so getUserPic()
     * never returns null after parse.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("dbId"))
            dbId = jso.getString("dbId");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("type"))
            type = jso.getString("type");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("viewNum"))
            viewNum = jso.getString("viewNum");
        if (jso.has("icon"))
            icon = jso.getString("icon");
        if (jso.has("icon_s"))
            icon_s = jso.getString("icon_s");
        if (jso.has("sex"))
            sex = jso.getString("sex");
        if (jso.has("isV"))
            isV = jso.getString("isV");
        userPic = new Entity.Pic();
        if (jso.has("userPic"))
            userPic.parse(jso.getJSONObject("userPic"));
    }
}
