package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed item of the people the user follows. type is the server's action code as a string.
 * userPic and mood start empty and are filled by the caller from the "userPic" and "topic"
 * objects, so their getters never return null.
 */
public class FocusDynamicEntity {
    private String id;
    private String type;
    private String targetUid;
    private String content;
    private String time;
    private String username;
    private Entity.Pic userPic = new Entity.Pic();
    private Mood mood = new Mood();

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public Entity.Pic getUserPic() {
        return userPic;
    }

    public Mood getMood() {
        return mood;
    }

    /**
     * Reads the plain keys only. Every key is optional and an absent key leaves its field
     * unchanged.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("type"))
            type = jso.getString("type");
        if (jso.has("targetUid"))
            targetUid = jso.getString("targetUid");
        if (jso.has("content"))
            content = jso.getString("content");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("username"))
            username = jso.getString("username");
    }

    /**
     * The mood post a feed item refers to. An id left null means the post was deleted.
     */
    public static class Mood {
        private String id;
        private String uid;
        private String username;
        private String content;
        private String icon;
        private String subType;
        private String commentNum;
        private String praiseNum;
        private String viewNum;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public String getSubType() {
            return subType;
        }

        public String getCommentNum() {
            return commentNum;
        }

        public String getPraiseNum() {
            return praiseNum;
        }

        public String getViewNum() {
            return viewNum;
        }

        /**
         * Every key is optional and an absent key leaves its field unchanged.
         */
        public void parse(JSONObject jso) throws JSONException {
            if (jso.has("id"))
                id = jso.getString("id");
            if (jso.has("uid"))
                uid = jso.getString("uid");
            if (jso.has("username"))
                username = jso.getString("username");
            if (jso.has("content"))
                content = jso.getString("content");
            if (jso.has("icon"))
                icon = jso.getString("icon");
            if (jso.has("subType"))
                subType = jso.getString("subType");
            if (jso.has("commentNum"))
                commentNum = jso.getString("commentNum");
            if (jso.has("praiseNum"))
                praiseNum = jso.getString("praiseNum");
            if (jso.has("viewNum"))
                viewNum = jso.getString("viewNum");
        }
    }
}
