/*
 * Parses one follower entry from a JSON object into plain string fields and two nested picture
 * objects. parse reads each top-level key only when it is present, then always replaces icon and
 * userPic with new objects, filling them from the "icon" and "userPic" objects when those keys
 * exist. Unlike the types in Entity, this class is neither Parcelable nor Serializable.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FanEntity {
    private Entity.Pic userPic;
    private String isFocus;
    private String time;
    private Ficon icon;
    private String uid;
    private String username;

    public Entity.Pic getUserPic() {
        return userPic;
    }

    public void setUserPic(Entity.Pic userPic) {
        this.userPic = userPic;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Ficon getFicon() {
        return icon;
    }

    public void setFicon(Ficon icon) {
        this.icon = icon;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * After parse returns, getFicon and getUserPic are non-null even when their keys are missing,
     * while absent string keys stay null on a new object. A JSONException goes to the caller: for
     * example, an "icon" object without "small" stops parsing after big and normal are set, so
     * time, isFocus and userPic keep their previous values.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("uid")) {
            uid = jso.getString("uid");
        }
        if (jso.has("username")) {
            username = jso.getString("username");
        }
        icon = new Ficon();
        if (jso.has("icon")) {
            icon.parse(jso.getJSONObject("icon"));
        }
        if (jso.has("time")) {
            time = jso.getString("time");
        }
        if (jso.has("isFocus")) {
            isFocus = jso.getString("isFocus");
        }
        userPic = new Entity.Pic();
        if (jso.has("userPic")) {
            userPic.parse(jso.getJSONObject("userPic"));
        }
    }
    /**
     * This is an inner class, not a static one, so each Ficon keeps a reference to the FanEntity
     * that created it. Unlike Entity.Pic, its parse requires all three keys.
     */
    public class Ficon {

        private String big;
        private String normal;
        private String small;

        public String getBig() {
            return big;
        }

        public void setBig(String big) {
            this.big = big;
        }

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getNormal() {
            return normal;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        public void parse(JSONObject jso) throws JSONException {
            big = jso.getString("big");
            normal = jso.getString("normal");
            small = jso.getString("small");
        }

    }
}
