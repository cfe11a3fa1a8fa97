package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mood post as listed on the discover page and in search results. Held by the cached
 * NewHomePageEntity, so it must stay Serializable.
 */
public class TopicEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String dbId;
    private String uid;
    private String content;
    private String title;
    private String icon;
    private String viewNum;
    private String commentNum;
    private String username;
    private String sex;
    private String isShowAuthIcon;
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

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getViewNum() {
        return viewNum;
    }

    /**
     * A decimal integer string; callers pass it through Integer.valueOf.
     */
    public String getCommentNum() {
        return commentNum;
    }

    public String getUsername() {
        return username;
    }

    /**
     * "0" is male.
     */
    public String getSex() {
        return sex;
    }

    public String getIsShowAuthIcon() {
        return isShowAuthIcon;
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
        if (jso.has("content"))
            content = jso.getString("content");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("icon"))
            icon = jso.getString("icon");
        if (jso.has("viewNum"))
            viewNum = jso.getString("viewNum");
        if (jso.has("commentNum"))
            commentNum = jso.getString("commentNum");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("sex"))
            sex = jso.getString("sex");
        if (jso.has("isShowAuthIcon"))
            isShowAuthIcon = jso.getString("isShowAuthIcon");
        if (jso.has("isV"))
            isV = jso.getString("isV");
        userPic = new Entity.Pic();
        if (jso.has("userPic"))
            userPic.parse(jso.getJSONObject("userPic"));
    }
}
