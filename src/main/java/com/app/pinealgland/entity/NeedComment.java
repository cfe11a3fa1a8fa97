/*
 * Holds one comment entry and an optional reply to it, both filled from a JSON object. The outer
 * parse looks for a "comment" and a "reply" sub-object. For each one present it builds a fresh
 * inner object and lets that object's own parse copy string fields across. Both inner parsers copy
 * only keys that exist, so a missing key leaves that field null on the fresh object. The playing
 * flag is never read from JSON; callers set and read it themselves.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedComment {

    /**
     * Null until parse sees a "comment" key or setComment is called; a later parse without that
     * key keeps the old value.
     */
    private Comment comment;
    private NeedReply reply;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Not touched by parse, so it stays false on a freshly parsed object until setPlaying changes
     * it.
     */
    private boolean isPlaying;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public NeedReply getReply() {
        return reply;
    }

    public void setReply(NeedReply reply) {
        this.reply = reply;
    }

    /**
     * Inner (non-static) class, so each instance is tied to an enclosing NeedComment; the outer
     * parse creates it with new Comment() from that instance.
     */
    public class Comment {
        private String id;
        private String uid;
        private String username;
        private String content;
        /**
         * Read from the JSON key "isV" but exposed through setGrade and getGrade.
         */
        private String isV;
        private String time;
        private String subType;
        private String voiceUrl;
        private String voiceTotal;
        private String price;
        private String sex;

        public String getSex() {
            return sex;
        }

        public String getSubType() {
            return subType;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public String getVoiceTotal() {
            return voiceTotal;
        }

        public String getPrice() {
            return price;
        }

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

        public void setGrade(String isV) {
            this.isV = isV;
        }

        public void setTime(String time) {
            this.time = time;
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

        public String getGrade() {
            return isV;
        }

        public String getTime() {
            return time;
        }

        /**
         * Copies each listed key only when present, so repeated calls on one object overwrite the
         * fields given in the new JSON and keep the rest. A JSONException from getString
         * propagates to the caller, leaving fields assigned earlier in this call in place.
         */
        public void parse(JSONObject jso) throws JSONException {
            if(jso.has("id")) {
                id = jso.getString("id");
            }
            if(jso.has("uid")) {
                uid = jso.getString("uid");
            }
            if(jso.has("content")) {
                content = jso.getString("content");
            }
            if(jso.has("isV")) {
                isV = jso.getString("isV");
            }
            if(jso.has("time")) {
                time = jso.getString("time");
            }
            if(jso.has("username")) {
                username = jso.getString("username");
            }
            if (jso.has("subType")) {
                subType = jso.getString("subType");
            }
            if (jso.has("voiceUrl")) {
                voiceUrl = jso.getString("voiceUrl");
            }
            if (jso.has("voiceTotal")) {
                voiceTotal = jso.getString("voiceTotal");
            }
            if (jso.has("price")) {
                price = jso.getString("price");
            }
            if (jso.has("sex")) {
                sex = jso.getString("sex");
            }
        }
    }

    /**
     * Same shape as Comment without the voice, price and sex fields; here the grade comes from a
     * key actually named "grade".
     */
    public class NeedReply {
        private String id;
        private String uid;
        private String username;
        private String content;
        private String grade;
        private String time;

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

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setTime(String time) {
            this.time = time;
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

        public String getGrade() {
            return grade;
        }

        public String getTime() {
            return time;
        }

        /**
         * Same present-key-only copying as Comment.parse, over six keys; absent keys leave their
         * fields as they were.
         */
        public void parse(JSONObject jso) throws JSONException {
            if(jso.has("id")) {
                id = jso.getString("id");
            }
            if(jso.has("uid")) {
                uid = jso.getString("uid");
            }
            if(jso.has("content")) {
                content = jso.getString("content");
            }
            if(jso.has("grade")) {
                grade = jso.getString("grade");
            }
            if(jso.has("time")) {
                time = jso.getString("time");
            }
            if(jso.has("username")) {
                username = jso.getString("username");
            }
        }
    }

    /**
     * Each sub-object found replaces the current one with a new instance before parsing, so
     * nothing from an earlier comment or reply carries into it. getJSONObject throws if the key
     * holds something other than an object, and that exception reaches the caller. If it happens
     * on "reply", the new comment is already stored.
     */
    public void parse(JSONObject jso) throws JSONException {
        if(jso.has("comment")) {
            comment = new Comment();
            comment.parse(jso.getJSONObject("comment"));
        }
        
        if(jso.has("reply")) {
            reply = new NeedReply();
            reply.parse(jso.getJSONObject("reply"));
        }

    }
}
