/*
 * Holds one topic post read from JSON. parse copies ten string fields, each only when its key is
 * present, and getters and setters expose them. The check flag is not part of the JSON and changes
 * only through setIsCheck.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedTopic {
    private String id;
    private String uid;
    private String username;
    private String content;
    private String topic;
    private String price;
    private String respondNum;
    private String pic;
    private String isSolve;
    /**
     * Defaults to false; parse never sets it.
     */
    private boolean isCheck;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    private String addTime;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setRespondNum(String respondNum) {
        this.respondNum = respondNum;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setIsSolve(String isSolve) {
        this.isSolve = isSolve;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getRespondNum() {
        return respondNum;
    }

    public String getPic() {
        return pic;
    }

    public String getIsSolve() {
        return isSolve;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Fields whose keys are absent keep whatever they held before, so parsing into a reused object
     * can mix values from two topics. A JSONException from getString stops the copy midway and
     * propagates, with the earlier keys already assigned.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id")) {
            id = jso.getString("id");
        }
        if (jso.has("uid")) {
            uid = jso.getString("uid");
        }
        if (jso.has("content")) {
            content = jso.getString("content");
        }
        if (jso.has("respondNum")) {
            respondNum = jso.getString("respondNum");
        }
        if (jso.has("pic")) {
            pic = jso.getString("pic");
        }
        if (jso.has("isSolve")) {
            isSolve = jso.getString("isSolve");
        }
        if (jso.has("price")) {
            price = jso.getString("price");
        }
        if (jso.has("username")) {
            username = jso.getString("username");
        }
        if (jso.has("topic")) {
            topic = jso.getString("topic");
        }
        if (jso.has("addTime")) {
            addTime = jso.getString("addTime");
        }
    }

    /**
     * Delegates to Object's version, giving the class name and hash code rather than any field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
