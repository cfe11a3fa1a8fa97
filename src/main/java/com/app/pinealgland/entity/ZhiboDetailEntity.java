/*
 * Holds the details of one stream as read from a JSON object: parse copies each expected key into
 * a String field, plus one int and a list of member strings. The getters and setters expose these
 * fields one by one, and the setters let callers fill or override fields without parse. Every key
 * except codeRate is read with getString, so the object is fully filled only when the source
 * carries all of them.
 */
package com.app.pinealgland.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboDetailEntity {

    private String id;
    private String uid;
    private String title;
    private String detail;
    private String pic;
    private String status;
    private String pushUrl;
    private String hlsUrl;
    private String hdUrl;
    private String groupId;
    private String popularity;
    private String giftNum;
    private String praiseRate;

    private String isFocus;

    public int getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    /**
     * Set by parse through optInt, so it becomes 0 when the key is absent or cannot be read as an
     * int, instead of throwing like the String reads.
     */
    private int codeRate;



    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public void setPraiseRate(String praiseRate) {
        this.praiseRate = praiseRate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getPic() {
        return pic;
    }

    public String getStatus() {
        return status;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public String getPraiseRate() {
        return praiseRate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public String getPrice() {
        return price;
    }

    private String price;
    private String isPayment;

    public void setIsPayment(String isPayment) {
        this.isPayment = isPayment;
    }

    public String getIsPayment(){
        return isPayment;
    }
    public String getIsLandscape() {
        return isLandscape;
    }

    public void setIsLandscape(String isLandscape) {
        this.isLandscape = isLandscape;
    }

    private String isLandscape;

    /**
     * Starts as an empty list so getMembers returns a non-null list before parse runs; setMembers
     * and parse replace the reference, and getMembers hands out that same list, so changes made
     * through it are seen here.
     */
    private List<String> members = new ArrayList<>();

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getMembers() {
        return members;
    }

    /**
     * Reads the keys in the order below and stops at the first missing one, since getString and
     * getJSONArray throw JSONException; the catch only prints the trace, so fields assigned before
     * that key hold new values while later ones keep what they had. Example: if isLandscape is
     * absent, id through isFocus are updated but price, isPayment, codeRate and members are not.
     */
    public void parse(JSONObject jso){
        try {
            id=jso.getString("id");
            uid=jso.getString("uid");
            title=jso.getString("title");
            pic=jso.getString("pic");
            status=jso.getString("status");
            pushUrl=jso.getString("pushUrl");
            hlsUrl=jso.getString("hlsUrl");
            // The hdUrl field is filled from the key hdlUrl.
            hdUrl=jso.getString("hdlUrl");
            groupId=jso.getString("groupId");
            popularity=jso.getString("popularity");
            giftNum=jso.getString("giftNum");
            praiseRate=jso.getString("praiseRate");
            isFocus=jso.getString("isFocus");
            isLandscape=jso.getString("isLandscape");
            price=jso.getString("price");
            isPayment=jso.getString("isPayment");
            codeRate = jso.optInt("codeRate");

            // The members are built into a local list and assigned only after the loop, so a
            // failure part way through leaves the earlier members list in place; each element is
            // turned into a String with toString, and an empty array yields an empty list.
            List<String> member =new ArrayList<String>();
            if(jso.getJSONArray("member").length()>0) {
                for (int i = 0; i < jso.getJSONArray("member").length(); i++) {
                    member.add(jso.getJSONArray("member").get(i).toString());
                }
            }

            members = member;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
