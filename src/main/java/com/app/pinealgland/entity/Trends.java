/*
 * Holds one feed entry as plain string fields (poster, text, gift, voice, topic and counters) and
 * fills them from a server JSON object. parse copies each recognised key into its field and leaves
 * absent keys untouched, so a fresh instance keeps nulls for those fields while a reused one keeps
 * its earlier values. The getters and setters only read and write the fields, with no checks or
 * conversion.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Trends {
	private String uid;
	private String userType;
	/**
	 * Stays null unless parse finds a userPic key or setUserPic is called, so readers must check
	 * it before use.
	 */
	private Entity.Pic userPic;
	private String username;
	private String giftname;//赠送礼物的礼物名
	
	private String title;
	private String content;
	private String sex;
	private String isV;//是否被认证
	private String giftNum;// 赠送礼物的数量
	private String voiceTotal;//语音长度
	private String voiceIntro;//语音url
	/**
	 * Taken as given from the type key; parse does not check its value.
	 */
	private String type;
	private String time;// 时间
	
	private String viewNum;//浏览次数
	private String topicId;//关注的话题id
	private String topicPic;//关注的话题图片
	/**
	 * Counters such as this one and praiseNum are kept as the strings parse reads, so any
	 * arithmetic needs the caller to convert them first.
	 */
	private String commentNum;
	private String praiseNum;
	
	
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getViewNum() {
		return viewNum;
	}
	public void setViewNum(String viewNum) {
		this.viewNum = viewNum;
	}
	public String getIsV() {
		return isV;
	}
	public void setIsV(String isV) {
		this.isV = isV;
	}
	public String getVoiceIntro() {
		return voiceIntro;
	}
	public void setVoiceIntro(String voiceIntro) {
		this.voiceIntro = voiceIntro;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public String getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(String giftNum) {
		this.giftNum = giftNum;
	}
	public String getVoiceTotal() {
		return voiceTotal;
	}
	public void setVoiceTotal(String voiceTotal) {
		this.voiceTotal = voiceTotal;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getTopicPic() {
		return topicPic;
	}
	public void setTopicPic(String topicPic) {
		this.topicPic = topicPic;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public Entity.Pic getUserPic() {
		return userPic;
	}
	public void setUserPic(Entity.Pic userPic) {
		this.userPic = userPic;
	}
	/**
	 * Keys are matched by exact name, and each present key overwrites its field. A JSONException
	 * from any getString call or from the nested picture parse stops the method at that point, so
	 * fields assigned earlier are already changed and later ones keep their old values.
	 */
	public void parse(JSONObject jso)throws JSONException{
		if(jso.has("username")){
			username = jso.getString("username");
		}
		if(jso.has("commentNum")){
			commentNum = jso.getString("commentNum");
		}
		if(jso.has("content")){
			content = jso.getString("content");
		}
		if(jso.has("praiseNum")){
			praiseNum = jso.getString("praiseNum");
		}
		if(jso.has("time")){
			time = jso.getString("time");
		}
		if(jso.has("topicId")){
			topicId = jso.getString("topicId");
		}
		if(jso.has("topicPic")){
			topicPic = jso.getString("topicPic");
		}
		if(jso.has("type")){
			type = jso.getString("type");
		}
		if(jso.has("userPic")){
			// A new Pic replaces any earlier one before its contents are parsed, so if the nested
			// parse throws, userPic is left holding the partly filled object.
			userPic = new Entity.Pic();
			userPic.parse(jso.getJSONObject("userPic"));
		}
		if(jso.has("uid")){
			uid = jso.getString("uid");
		}
		if(jso.has("userType")){
			userType = jso.getString("userType");
		}
		if(jso.has("giftname")){
			giftname = jso.getString("giftname");
		}
		if(jso.has("title")){
			title = jso.getString("title");
		}
		if(jso.has("giftNum")){
			giftNum = jso.getString("giftNum");
		}
		if(jso.has("voiceIntro")){
			voiceIntro = jso.getString("voiceIntro");
		}
		if(jso.has("voiceTotal")){
			voiceTotal = jso.getString("voiceTotal");
		}
		if(jso.has("isV")){
			isV = jso.getString("isV");
		}
		if(jso.has("viewNum")){
			viewNum = jso.getString("viewNum");
		}
		if(jso.has("sex")){
			sex = jso.getString("sex");
		}
	}
	
}
