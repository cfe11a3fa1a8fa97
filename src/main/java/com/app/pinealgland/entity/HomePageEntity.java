package com.app.pinealgland.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card of the topic feed. type 1 is a mood post, 2 a long article, 3 a show-order card whose
 * title holds "money,unixSec,minutes,username". Counts and flags are ints; hasPraise is 0 when
 * the user has not liked the post.
 */
public class HomePageEntity {
    private String id;
    private String content;
    private String icon;
    private String title;
    private String ownName;
    private String ownUid;
    private String userType;
    private String isV;
    private String viewNum;
    private String topicType;
    private String isHot;
    private int type;
    private int commentNum;
    private int praiseNum;
    private int hasPraise;
    private int isShowAuthIcon;
    /**
     * The feed page the card was loaded from. Set by parse only.
     */
    private int page;
    /**
     * Starts empty, so a card built locally can be shown and commented on before any parse.
     */
    private List<CommentEntity> commentList = new ArrayList<CommentEntity>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getOwnName() {
        return ownName;
    }

    public void setOwnName(String ownName) {
        this.ownName = ownName;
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

    public String getIsV() {
        return isV;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }

    public int getIsShowAuthIcon() {
        return isShowAuthIcon;
    }

    public void setIsShowAuthIcon(int isShowAuthIcon) {
        this.isShowAuthIcon = isShowAuthIcon;
    }

    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    /**
     * Every key is optional and an absent key leaves its field unchanged. The int keys must be
     * numbers or numeric strings, or getInt throws. commentList is replaced with a new list on
     * every call, filled from the "commentList" array when present.
     */
    public void parse(JSONObject jso, int page) throws JSONException {
        this.page = page;
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("content"))
            content = jso.getString("content");
        if (jso.has("icon"))
            icon = jso.getString("icon");
        if (jso.has("title"))
            title = jso.getString("title");
        if (jso.has("ownName"))
            ownName = jso.getString("ownName");
        if (jso.has("ownUid"))
            ownUid = jso.getString("ownUid");
        if (jso.has("userType"))
            userType = jso.getString("userType");
        if (jso.has("isV"))
            isV = jso.getString("isV");
        if (jso.has("viewNum"))
            viewNum = jso.getString("viewNum");
        if (jso.has("topicType"))
            topicType = jso.getString("topicType");
        if (jso.has("type"))
            type = jso.getInt("type");
        if (jso.has("commentNum"))
            commentNum = jso.getInt("commentNum");
        if (jso.has("praiseNum"))
            praiseNum = jso.getInt("praiseNum");
        if (jso.has("hasPraise"))
            hasPraise = jso.getInt("hasPraise");
        if (jso.has("isShowAuthIcon"))
            isShowAuthIcon = jso.getInt("isShowAuthIcon");
        commentList = new ArrayList<CommentEntity>();
        if (jso.has("commentList")) {
            JSONArray jsa = jso.getJSONArray("commentList");
            for (int i = 0; i < jsa.length(); i++) {
                CommentEntity entity = new CommentEntity();
                entity.parse(jsa.getJSONObject(i));
                commentList.add(entity);
            }
        }
    }
}
