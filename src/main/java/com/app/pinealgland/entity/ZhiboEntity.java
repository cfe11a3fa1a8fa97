/*
 * Represents one stream entry built from a JSON object: parse fills String fields from matching
 * keys, and the getters and setters expose each field. Every read in parse is guarded by has, so
 * keys the source leaves out keep whatever value the field already had. That lets the same object
 * be parsed from partial JSON, or be filled first by setters and then topped up by parse.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Serializable lets instances go through Java serialization; every field is a String,
 * which is itself serializable, so no field needs special handling.
 */
public class ZhiboEntity implements Serializable{

    private String id;
    private String uid;
    private String username;
    private String pic;
    private String status;
    private String recordedTime;
    private String popularity;
    private String ispayMent;
    private String tag;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    private String subType;
    private String subAddress;
    public String getForeDuration() {
        return foreDuration;
    }

    public void setForeDuration(String foreDuration) {
        this.foreDuration = foreDuration;
    }

    private String foreDuration;

    public String getForeUrl() {
        return foreUrl;
    }

    public void setForeUrl(String foreUrl) {
        this.foreUrl = foreUrl;
    }

    private String foreUrl;

    public String getForeCapture() {
        return foreCapture;
    }

    public void setForeCapture(String foreCapture) {
        this.foreCapture = foreCapture;
    }

    private String foreCapture;

    public String getMaxPopularity() {
        return maxPopularity;
    }

    public void setMaxPopularity(String maxPopularity) {
        this.maxPopularity = maxPopularity;
    }

    private String maxPopularity;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    private String price;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getSescription and setSescription read and write the description field, which parse fills
     * from the key description.
     */
    public String getSescription() {
        return description;
    }

    public void setSescription(String sescription) {
        this.description = sescription;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getRecordedTime() {
        return recordedTime;
    }

    public void setRecordedTime(String recordedTime) {
        this.recordedTime = recordedTime;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public String getIspayMent() {
        return ispayMent;
    }

    public void setIspayMent(String ispayMent) {
        this.ispayMent = ispayMent;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String description;
    private String startTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHdlUrl() {
        return hdlUrl;
    }

    public void setHdlUrl(String hdlUrl) {
        this.hdlUrl = hdlUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAipaiUrl() {
        return aipaiUrl;
    }

    public void setAipaiUrl(String aipaiUrl) {
        this.aipaiUrl = aipaiUrl;
    }

    public String getCapture() {
        return capture;
    }

    public void setCapture(String capture) {
        this.capture = capture;
    }

    /**
     * Filled from the key hdlUrl; like the other fields it stays null until set by parse or its
     * setter.
     */
    private String hdlUrl;
    private String groupId;
    private String aipaiUrl;
    private String capture;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Each key is copied only when has reports it present, so a missing key does not stop the
     * parse as a bare getString would. Should a getString call throw, the catch only prints the
     * trace, leaving fields set before it updated and later ones unchanged. Example: parsing
     * {"id":"7"} into a fresh object sets id to 7 and leaves every other field null.
     */
    public void parse(JSONObject jso){
        try {
            if (jso.has("id")) id=jso.getString("id");
            if (jso.has("uid")) uid=jso.getString("uid");
            if (jso.has("username")) username=jso.getString("username");
            if (jso.has("pic")) pic=jso.getString("pic");
            if (jso.has("status")) status=jso.getString("status");
            // The key is spelled ispayMent here, matching the field name.
            if(jso.has("ispayMent")) ispayMent=jso.getString("ispayMent");
            if(jso.has("popularity")) popularity=jso.getString("popularity");
            if(jso.has("recordedTime")) recordedTime=jso.getString("recordedTime");
            if(jso.has("description")) description=jso.getString("description");
            if(jso.has("startTime")) startTime=jso.getString("startTime");
            if(jso.has("tag")) tag=jso.getString("tag");
            if(jso.has("title")) title=jso.getString("title");
            if(jso.has("price")) price=jso.getString("price");
            if(jso.has("maxPopularity")) maxPopularity=jso.getString("maxPopularity");
            if(jso.has("hdlUrl")) hdlUrl=jso.getString("hdlUrl");
            if(jso.has("groupId")) groupId=jso.getString("groupId");
            if(jso.has("aipaiUrl")) aipaiUrl=jso.getString("aipaiUrl");
            // foreUrl, foreCapture and foreDuration are three separate keys, each set on its own,
            // so one may be present while the others stay null.
            if(jso.has("foreUrl"))foreUrl=jso.getString("foreUrl");
            if(jso.has("foreCapture"))foreCapture=jso.getString("foreCapture");
            if(jso.has("foreDuration"))foreDuration=jso.getString("foreDuration");
            if(jso.has("capture"))capture=jso.getString("capture");
            // subType and subAddress are copied as plain strings; parse gives them no further
            // meaning.
            if(jso.has("subType"))subType=jso.getString("subType");
            if(jso.has("subAddress"))subAddress =jso.getString("subAddress");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
