/*
 * Holds one list entry read from a JSON object: parse copies any of its known keys that are
 * present into String fields, and plain getters and setters expose each of them. Keys are read
 * only when has finds them, so absent keys leave the field as it was, which is null on a fresh
 * object. parse and the setters write the same fields, so whichever runs last decides the value.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboMyListEntity {

    /**
     * videoCount is declared apart from the other fields but parse fills it the same way, from the
     * key videoCount, as its last step.
     */
    private String videoCount;

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getForeCapture() {
        return foreCapture;
    }

    public void setForeCapture(String foreCapture) {
        this.foreCapture = foreCapture;
    }

    public String getForeDuration() {
        return foreDuration;
    }

    public void setForeDuration(String foreDuration) {
        this.foreDuration = foreDuration;
    }

    public String getForeUrl() {
        return foreUrl;
    }

    public void setForeUrl(String foreUrl) {
        this.foreUrl = foreUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getHdlUrl() {
        return hdlUrl;
    }

    public void setHdlUrl(String hdlUrl) {
        this.hdlUrl = hdlUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsPause() {
        return isPause;
    }

    public void setIsPause(String isPause) {
        this.isPause = isPause;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public String getMaxPopularity() {
        return maxPopularity;
    }

    public void setMaxPopularity(String maxPopularity) {
        this.maxPopularity = maxPopularity;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(String playStatus) {
        this.playStatus = playStatus;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRecordedTime() {
        return recordedTime;
    }

    public void setRecordedTime(String recordedTime) {
        this.recordedTime = recordedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
     * All fields are Strings, including counts, prices, durations and times such as duration and
     * recordedTime, so any numeric value reaches callers as text and must be converted before
     * arithmetic.
     */
    private String aipaiUrl;
    private String capture;
    private String description;
    private String duration;
    private String foreCapture;
    private String foreDuration;
    private String foreUrl;
    private String groupId;
    private String hdlUrl;
    private String id;
    /**
     * isPause, liveStatus, playStatus and status are four separate keys read into four fields;
     * parse does not relate them to one another.
     */
    private String isPause;
    private String liveStatus;
    private String maxPopularity;
    private String pic;
    private String playStatus;
    private String price;
    private String recordedTime;
    private String startTime;
    private String status;
    private String title;
    private String type;


    private String uid;
    private String username;

    /**
     * Reads up to 24 keys, each guarded by has, so a payload carrying only some of them updates
     * just those fields. If a getString call throws JSONException, the catch only prints the
     * trace: fields read earlier keep their new values and those after it are left unchanged.
     * Example: parsing {"title":"A","videoCount":"3"} into a fresh object sets title and
     * videoCount and leaves the other 22 fields null.
     */
    public void parse(JSONObject jso){
        try {
            if (jso.has("pic")) pic=jso.getString("pic");
            if (jso.has("title")) title=jso.getString("title");
            // The value of type is copied as it is; parse does not check it against any set of
            // values.
            if (jso.has("type")) type=jso.getString("type");
            if (jso.has("id")) id=jso.getString("id");
            if(jso.has("status")) status=jso.getString("status");
            if(jso.has("liveStatus")) liveStatus=jso.getString("liveStatus");
            if(jso.has("startTime")) startTime=jso.getString("startTime");
            if(jso.has("uid")) uid=jso.getString("uid");
            if(jso.has("price")) price=jso.getString("price");
            if(jso.has("maxPopularity")) maxPopularity=jso.getString("maxPopularity");
            if(jso.has("description"))  description=jso.getString("description");
            if(jso.has("recordedTime")) recordedTime=jso.getString("recordedTime");
            if(jso.has("duration"))  duration=jso.getString("duration");
            if(jso.has("foreUrl")) foreUrl=jso.getString("foreUrl");
            if(jso.has("foreDuration")) foreDuration=jso.getString("foreDuration");
            if(jso.has("aipaiUrl")) aipaiUrl=jso.getString("aipaiUrl");
            if(jso.has("capture")) capture=jso.getString("capture");
            if(jso.has("foreCapture")) foreCapture=jso.getString("foreCapture");
            if(jso.has("playStatus")) playStatus=jso.getString("playStatus");
            if(jso.has("username")) username=jso.getString("username");
            if(jso.has("groupId")) groupId=jso.getString("groupId");
            // hdlUrl is read late in the sequence, after username and groupId, so an exception
            // before it leaves this field at its previous value.
            if(jso.has("hdlUrl")) hdlUrl=jso.getString("hdlUrl");
            if(jso.has("isPause")) isPause=jso.getString("isPause");
            // videoCount is read last of all, so it is updated only if every earlier present key
            // was read without an exception.
            if(jso.has("videoCount")) videoCount=jso.getString("videoCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
