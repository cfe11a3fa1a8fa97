package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a post, an article or a station, filled by parse or built locally right after the
 * user sends one. time is in unix seconds as a string; addTime is a display string.
 */
public class CommentEntity {
    private String id;
    private String topic_id;
    private String uid;
    private String username;
    private String content;
    private String time;
    private String addTime;
    private String praiseNum;
    private String count;
    private UserInfo userInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic_id() {
        return topic_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getCount() {
        return count;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Every key is optional. userInfo is replaced with a fresh UserInfo on every call, so
     * getUserInfo() never returns null after parse; its name stays null when "userInfo" is absent.
     */
    public void parse(JSONObject jso) throws JSONException {
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("topic_id"))
            topic_id = jso.getString("topic_id");
        if (jso.has("uid"))
            uid = jso.getString("uid");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("content"))
            content = jso.getString("content");
        if (jso.has("time"))
            time = jso.getString("time");
        if (jso.has("addTime"))
            addTime = jso.getString("addTime");
        if (jso.has("praiseNum"))
            praiseNum = jso.getString("praiseNum");
        if (jso.has("count"))
            count = jso.getString("count");
        userInfo = new UserInfo();
        if (jso.has("userInfo"))
            userInfo.parse(jso.getJSONObject("userInfo"));
    }

    /**
     * The commenter. Travels inside VoiceEntity through a Parcel and inside the cached
     * NewHomePageEntity through Java serialization, so it is both Parcelable and Serializable.
     */
    public static class UserInfo implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        private String uid;
        private String name;
        private String sex;
        private Entity.Pic pic;

        public UserInfo() {
        }

        /**
         * Reads in the order writeToParcel writes: uid, name, sex, pic.
         */
        private UserInfo(Parcel source) {
            uid = source.readString();
            name = source.readString();
            sex = source.readString();
            pic = source.readParcelable(Entity.Pic.class.getClassLoader());
        }

        public String getSex() {
            return sex;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Entity.Pic getPic() {
            return pic;
        }

        public void setPic(Entity.Pic pic) {
            this.pic = pic;
        }

        /**
         * Every key is optional. pic is replaced with a fresh Pic on every call, so getPic() never
         * returns null after parse.
         */
        public void parse(JSONObject jso) throws JSONException {
            if (jso.has("uid"))
                uid = jso.getString("uid");
            if (jso.has("name"))
                name = jso.getString("name");
            if (jso.has("sex"))
                sex = jso.getString("sex");
            pic = new Entity.Pic();
            if (jso.has("pic"))
                pic.parse(jso.getJSONObject("pic"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(name);
            dest.writeString(sex);
            dest.writeParcelable(pic, flags);
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }
}
