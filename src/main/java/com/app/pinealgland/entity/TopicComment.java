/*
 * Pairs a comment with an optional reply and a reply id, all filled from one JSON object by parse.
 * The reply is a non-static inner class, so each NeedReply belongs to an enclosing TopicComment
 * and parse creates it through that instance. Absent keys leave existing fields unchanged.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicComment {
    private CommentEntity commentEntity;
    private NeedReply needReply;

    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public void setNeedReply(NeedReply needReply) {
        this.needReply = needReply;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    private String replyId;

    public TopicComment() {
    }

    public CommentEntity getCommentEntity() {
        return commentEntity;
    }

    public NeedReply getNeedReply() {
        return needReply;
    }

    public String getReplyId() {
        return replyId;
    }

    /**
     * An inner (non-static) class, so creating one outside TopicComment needs an enclosing
     * instance, for example topicComment.new NeedReply().
     */
    public class NeedReply {
        private String id;
        private String uid;
        private String username;
        private String content;
        private String createTime;

        public void setId(String id) {
            this.id = id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * setTime and getTime read and write createTime, which parse fills from the "createTime"
         * key.
         */
        public void setTime(String createTime) {
            this.createTime = createTime;
        }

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

        public String getTime() {
            return createTime;
        }

        /**
         * Copies each key only when present; a present value that is not a string throws
         * JSONException out to TopicComment.parse.
         */
        public void parse(JSONObject jso) throws JSONException {
            if (jso.has("id"))
                id = jso.getString("id");
            if (jso.has("uid")) {
                uid = jso.getString("uid");
            }
            if (jso.has("content")) {
                content = jso.getString("content");
            }

            if (jso.has("createTime")) {
                createTime = jso.getString("createTime");
            }
            if (jso.has("username")) {
                username = jso.getString("username");
            }
        }
    }

    /**
     * Both "comment" and "comCom" fill commentEntity, and "comCom" is checked last, so when both
     * are present the "comCom" object replaces the one just parsed from "comment". A JSONException
     * from a nested parse propagates, leaving replyId and any earlier parts already set.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("replyId"))
            replyId = jso.getString("replyId");
        if (jso.has("comment")) {
            commentEntity = new CommentEntity();
            commentEntity.parse(jso.getJSONObject("comment"));
        }
        if (jso.has("reply")) {
            needReply = new NeedReply();
            needReply.parse(jso.getJSONObject("reply"));
        }
        if (jso.has("comCom")) {
            commentEntity = new CommentEntity();
            commentEntity.parse(jso.getJSONObject("comCom"));
        }
    }
}
