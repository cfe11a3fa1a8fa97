/*
 * Holds one published item and its counters as strings, filled from a server JSON object by parse.
 * Each key is copied only when present, so a second parse over the same instance keeps older
 * values for missing keys. Several fields are read from keys whose names differ from the field
 * names, so the JSON key list in parse, not the field names, sets the expected server format.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasedEntity {
    private String comment;

    /**
     * Filled from the "topicType" key in parse.
     */
    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    private String topicType;
    private String commentNum;            //评论数
    private String content;                //内容
    private String praiseNum;            //喜欢数
    private String id;                    //id
    private String icon;                //内容展示的大图
    private String time;                //发表时间
    private String thumb_icon;            //内容展示的缩略图
    private String userName;            //用户名
    private String userType;            //用户类型
    private String viewNum;             //浏览数
    private String isV;                 //是否v认证 true为v false为经纪人
    private String ownUid;              //自己的uid
    private String ownUserName;         //自己用户名

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getIsV() {
        return isV;
    }

    public void setIsV(String isV) {
        this.isV = isV;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOwnUserName() {
        return ownUserName;
    }

    public void setOwnUserName(String ownUserName) {
        this.ownUserName = ownUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOwnUid() {
        return ownUid;
    }

    public void setOwnUid(String ownUid) {
        this.ownUid = ownUid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumb_icon() {
        return thumb_icon;
    }

    public void setThumb_icon(String thumb_icon) {
        this.thumb_icon = thumb_icon;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Copies each key only if present; a value that is present but unreadable as a string throws
     * JSONException out of the method and leaves the fields parsed before it already changed. The
     * key-to-field mapping is not one-to-one by name: "ownUserType" fills userType, "username"
     * fills userName, "ownUsername" fills ownUserName, and comment is read from the key "commment"
     * exactly as written here. A maintainer must keep these spellings in line with the server
     * payload, since a mismatch silently leaves the field unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("commentNum"))
            this.commentNum = jso.getString("commentNum");
        if (jso.has("content"))
            this.content = jso.getString("content");
        if (jso.has("praiseNum"))
            this.praiseNum = jso.getString("praiseNum");
        if (jso.has("id"))
            this.id = jso.getString("id");
        if (jso.has("icon"))
            this.icon = jso.getString("icon");
        if (jso.has("time"))
            this.time = jso.getString("time");
        if (jso.has("thumb_icon"))
            this.thumb_icon = jso.getString("thumb_icon");
        // userType is taken from the "ownUserType" key; no "userType" key is read.
        if (jso.has("ownUserType"))
            this.userType = jso.getString("ownUserType");
        if (jso.has("ownUid"))
            this.ownUid = jso.getString("ownUid");
        if (jso.has("username"))
            this.userName = jso.getString("username");
        if (jso.has("ownUsername"))
            this.ownUserName = jso.getString("ownUsername");
        // The key is spelled with three m's and has to match the server's key exactly for comment
        // to be filled.
        if (jso.has("commment"))
            this.comment = jso.getString("commment");
        if (jso.has("isV"))
            this.isV = jso.getString("isV");
        if (jso.has("viewNum"))
            this.viewNum = jso.getString("viewNum");
        if(jso.has("topicType")){
            this.topicType = jso.getString("topicType");
        }
    }

}
