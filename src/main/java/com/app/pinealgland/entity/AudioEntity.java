/*
 * Holds one audio item as strings plus two nested sets of three image strings, filled from a JSON
 * object by parse and passed between Android components as a Parcelable. parse reads every field
 * and calls the inner Icon parse for the two nested objects. writeToParcel and the Parcel
 * constructor copy only some of the string fields, always in one fixed order, and CREATOR links
 * that constructor to the platform. Values that look numeric, such as play and comment counts or
 * size, are kept as the text that getString returns.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEntity implements Parcelable {
    private String id;
    private String url;
    /**
     * Filled from the JSON key android_back_pic, not back_pic.
     */
    private String back_pic;
    private String sub_pic;
    /**
     * Filled from the JSON key lock_pic.
     */
    private String lockPic;
    private String subUsername;
    private String username;
    private String topic;
    private String total;
    private String size;
    private String subUid;
    private String uid;
    private String play_num;
    private String comment_num;
    private String detail;
    private String preId;
    private String nextId;
    /**
     * Both icons are created anew on each parse. Until parse runs they are null, and they are also
     * null on an entity rebuilt from a Parcel, because writeToParcel does not write them.
     */
    private Icon subUserIcon;
    private Icon userIcon;
    /**
     * text and textStatus are also not written to the Parcel, so an unparcelled copy has them
     * null.
     */
    private String text;
    private String textStatus;

    public String getLockPic() {
        return lockPic;
    }

    public void setLockPic(String lockPic) {
        this.lockPic = lockPic;
    }

    public String getSub_pic() {
        return sub_pic;
    }

    public void setSub_pic(String sub_pic) {
        this.sub_pic = sub_pic;
    }

    public String getPreId() {
        return preId;
    }

    public void setPreId(String preId) {
        this.preId = preId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public String getBack_pic() {
        return back_pic;
    }

    public void setBack_pic(String back_pic) {
        this.back_pic = back_pic;
    }

    public String getSubUsername() {
        return subUsername;
    }

    public void setSubUsername(String subUsername) {
        this.subUsername = subUsername;
    }

    public String getSubUid() {
        return subUid;
    }

    public void setSubUid(String subUid) {
        this.subUid = subUid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


    public Icon getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(Icon userIcon) {
        this.userIcon = userIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public Icon getSubUserIcon() {
        return subUserIcon;
    }

    public void setSubUserIcon(Icon subUserIcon) {
        this.subUserIcon = subUserIcon;
    }

    public String getTextStatus() {
        return textStatus;
    }

    public void setTextStatus(String textStatus) {
        this.textStatus = textStatus;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * A non-static inner class, so each instance belongs to an enclosing AudioEntity; parse
     * creates both icons with new Icon() on the current entity.
     */
    public class Icon {
        private String small;
        private String normal;
        private String big;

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


        /**
         * All three keys are required. If one is missing, a JSONException is thrown and any value
         * already assigned stays changed.
         */
        public void parse(JSONObject jso) throws JSONException {
            big = jso.getString("big");
            normal = jso.getString("normal");
            small = jso.getString("small");
        }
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
     * Leaves every field null; callers fill it through parse or the setters.
     */
    public AudioEntity() {

    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings carry no names, so this order must match the Parcel constructor read for
        // read. A field added in one place but not the other shifts every later value into the
        // wrong field.
        dest.writeString(this.uid);
        dest.writeString(this.username);
        dest.writeString(this.back_pic);
        dest.writeString(this.preId);
        dest.writeString(this.sub_pic);
        dest.writeString(this.lockPic);
        dest.writeString(this.nextId);
        dest.writeString(this.subUsername);
        dest.writeString(this.subUid);
        dest.writeString(this.total);
        dest.writeString(this.topic);
        dest.writeString(this.detail);
        dest.writeString(this.url);
        dest.writeString(this.size);
        dest.writeString(this.play_num);
        dest.writeString(this.id);
        dest.writeString(this.comment_num);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so each string lands back in its own field;
     * fields that were never written stay null.
     */
    protected AudioEntity(Parcel in) {
        this.uid = in.readString();
        this.username = in.readString();
        this.back_pic = in.readString();
        this.preId = in.readString();
        this.sub_pic = in.readString();
        this.lockPic = in.readString();
        this.nextId = in.readString();
        this.subUsername = in.readString();
        this.subUid = in.readString();
        this.total = in.readString();
        this.topic = in.readString();
        this.detail = in.readString();
        this.url = in.readString();
        this.size = in.readString();
        this.play_num = in.readString();
        this.id = in.readString();
        this.comment_num = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling. createFromParcel delegates to the
     * protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<AudioEntity> CREATOR = new Creator<AudioEntity>() {
        public AudioEntity createFromParcel(Parcel source) {
            return new AudioEntity(source);
        }

        public AudioEntity[] newArray(int size) {
            return new AudioEntity[size];
        }
    };

    /**
     * Every key is read with getString or getJSONObject, so each one must be present. A missing
     * key throws JSONException partway through, and fields assigned before it keep their new
     * values. getString turns a JSON number into its text, for example 42 into "42".
     */
    public void parse(JSONObject jso) throws JSONException {
        uid = jso.getString("uid");
        username = jso.getString("username");
        comment_num = jso.getString("comment_num");
        detail = jso.getString("detail");
        id = jso.getString("id");
        play_num = jso.getString("play_num");
        size = jso.getString("size");
        subUid = jso.getString("subUid");
        // A new Icon replaces any earlier one, so parsing twice never mixes old and new image
        // strings.
        subUserIcon = new Icon();
        subUserIcon.parse(jso.getJSONObject("subUserIcon"));
        subUsername = jso.getString("subUsername");
        topic = jso.getString("topic");
        back_pic = jso.getString("android_back_pic");
        total = jso.getString("total");
        uid = jso.getString("uid");
        url = jso.getString("url");
        userIcon = new Icon();
        userIcon.parse(jso.getJSONObject("userIcon"));
        username = jso.getString("username");
        preId = jso.getString("preId");
        nextId = jso.getString("nextId");
        sub_pic = jso.getString("sub_pic");
        lockPic = jso.getString("lock_pic");
        textStatus = jso.getString("textStatus");
        text = jso.getString("text");
    }
}
