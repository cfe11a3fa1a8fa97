/*
 * Describes one station episode, which is either filled from JSON by parse or built through
 * setters, and travels between screens as a Parcelable. writeToParcel writes eleven strings and
 * the Parcel constructor reads them back in the same order. CREATOR links that constructor to
 * Android's unmarshalling. path reaches an entity only through setPath or a parcel.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One radio station episode of a station list, or of the local download list (then path is the
 * downloaded file). Passed to PlayRecordListActivity as a Parcelable extra. total is the length in
 * seconds as a decimal string.
 */
public class StationListEntity implements Parcelable {
    private String id;
    private String url;
    private String topic;
    private String username;
    private String playNum;
    /**
     * Example: "125" is 2 min 5 s, since 125 / 60 = 2 and 125 % 60 = 5.
     */
    private String total;
    private String lockPic;
    private String type;
    private String typeName;
    private String color;
    private String path;

    /**
     * Used before parse or the setters; every field starts null.
     */
    public StationListEntity() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them.
     */
    protected StationListEntity(Parcel in) {
        // Parcel values carry no names, so adding, removing or swapping a field here must be
        // matched at the same position in writeToParcel, or every later value lands in the wrong
        // member.
        id = in.readString();
        url = in.readString();
        topic = in.readString();
        username = in.readString();
        playNum = in.readString();
        total = in.readString();
        lockPic = in.readString();
        type = in.readString();
        typeName = in.readString();
        color = in.readString();
        // A null path, as for an online episode, survives the trip, because writeString and
        // readString carry null.
        path = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getLockPic() {
        return lockPic;
    }

    public void setLockPic(String lockPic) {
        this.lockPic = lockPic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * A colour string for Color.parseColor, such as "#ff8800".
     */
    public String getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Every key is optional and an absent key leaves its field unchanged. path is local and never
     * read from JSON.
     */
    public void parse(JSONObject jso) throws JSONException {
        // An absent key keeps the field's earlier value, so a reused entity can keep data from a
        // previous row.
        if (jso.has("id"))
            id = jso.getString("id");
        if (jso.has("url"))
            url = jso.getString("url");
        if (jso.has("topic"))
            topic = jso.getString("topic");
        if (jso.has("username"))
            username = jso.getString("username");
        if (jso.has("playNum"))
            playNum = jso.getString("playNum");
        if (jso.has("total"))
            total = jso.getString("total");
        if (jso.has("lockPic"))
            lockPic = jso.getString("lockPic");
        if (jso.has("type"))
            type = jso.getString("type");
        if (jso.has("typeName"))
            typeName = jso.getString("typeName");
        if (jso.has("color"))
            color = jso.getString("color");
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written; only strings go into the parcel.
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored; each field, null included, is written as one string.
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(topic);
        dest.writeString(username);
        dest.writeString(playNum);
        dest.writeString(total);
        dest.writeString(lockPic);
        dest.writeString(type);
        dest.writeString(typeName);
        dest.writeString(color);
        dest.writeString(path);
    }

    /**
     * Android looks up this field by the exact name CREATOR to rebuild instances when the extra is
     * read back.
     */
    public static final Creator<StationListEntity> CREATOR = new Creator<StationListEntity>() {
        @Override
        public StationListEntity createFromParcel(Parcel in) {
            return new StationListEntity(in);
        }

        @Override
        public StationListEntity[] newArray(int size) {
            // Only allocates the slots; the elements stay null until the framework fills them.
            return new StationListEntity[size];
        }
    };
}
