/*
 * Holds one voice clip's id, status, url, length and date plus the posting user's info, filled
 * from server JSON by parse and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order, with the nested user info last.
 */
package com.app.pinealgland.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEntity implements Parcelable {

    private String id ;
    private String status ;

    private String url;

    private String total;

    private String date;
    /**
     * Set only by parse or setUserInfo. It must be a Parcelable for writeParcelable to accept it.
     */
    private CommentEntity.UserInfo userInfo;

    public VoiceEntity() {
    }



    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public CommentEntity.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CommentEntity.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The scalar keys are optional and leave their fields unchanged when absent. userInfo is
     * required: without it getJSONObject throws JSONException after the scalar fields have already
     * been set.
     */
    public void parse(JSONObject jso)throws JSONException{

        if(jso.has("total"))
            total = jso.getString("total");

        if(jso.has("id"))
            id = jso.getString("id");

        if(jso.has("status"))
            status = jso.getString("status");

        if(jso.has("url"))
            url = jso.getString("url");

        if(jso.has("date"))
            date = jso.getString("date");


        // A new UserInfo replaces the old one on every call, before its own parse runs, so a
        // failing nested parse leaves a partly filled object in place.
        userInfo = new CommentEntity.UserInfo();
        userInfo.parse(jso.getJSONObject("userInfo"));



    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.url);
        dest.writeString(this.total);
        dest.writeString(this.date);
        dest.writeParcelable(this.userInfo, flags);

    }

    public VoiceEntity( Parcel source) {
        this.id = source.readString();
        this.status = source.readString();
        this.url = source.readString();
        this.total = source.readString();
        this.date = source.readString();
        this.userInfo = source.readParcelable(CommentEntity.UserInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<VoiceEntity> CREATOR = new Parcelable.Creator<VoiceEntity>() {
        @Override
        public VoiceEntity createFromParcel(Parcel in) {
            return new VoiceEntity(in);
        }

        @Override
        public VoiceEntity[] newArray(int size) {
            return new VoiceEntity[size];
        }
    };
}
