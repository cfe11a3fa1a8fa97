/*
 * Holds a listener's profile: identity, age and sex, online and offline state, labels, pricing and
 * rating strings, a picture, extended data and an optional voice introduction. It also holds
 * isOpen and isMediaPlaying, which are never read from JSON. parse copies optional keys only when
 * they are present, always requires age, uid and username, and lets JSONException reach the
 * caller. Some getters derive their result: getAge clamps negative ages to zero, getLabelCount
 * converts to int, and isFmale compares sex against "0". The male and female codes are static, so
 * every instance shares them.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are static and non-final, so setMale_code or setFemale_code changes the value seen by
	 * every ListenerEntity. isFmale compares against the literal "0" rather than this field, so
	 * changing male_code does not change its result.
	 */
	public static String male_code = "0";
	public static String female_code = "1";

	/**
	 * Reads the same field as getIsMediaPlaying, so the two accessor pairs always agree.
	 */
	public boolean isMediaPlaying() {
		return isMediaPlaying;
	}

	public void setMediaPlaying(boolean mediaPlaying) {
		isMediaPlaying = mediaPlaying;
	}


	private String callTime;

	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public static String getMale_code() {
		return male_code;
	}

	public static void setMale_code(String male_code) {
		ListenerEntity.male_code = male_code;
	}

	public static String getFemale_code() {
		return female_code;
	}

	public static void setFemale_code(String female_code) {
		ListenerEntity.female_code = female_code;
	}

	private String introduce;

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	private String rank;
	/**
	 * Changed only through setOpen, since parse never touches it, so a new instance starts false.
	 */
	private boolean isOpen = false;


	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	private String isV;

	public String getIsV() {
		return isV;
	}

	public void setIsV(String isV) {
		this.isV = isV;
	}

	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private String labelColor;

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * Defaults to "0" so that getLabelCount returns 0 when no labelCount key has been parsed.
	 */
	private String labelCount = "0";

	/**
	 * Converts on every call. A value that is not a decimal integer, such as "", makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getLabelCount() {
		return Integer.valueOf(labelCount);
	}

	public void setLabelCount(String labelCount) {
		this.labelCount = labelCount;
	}

	String isInvited;

	public String getIsInvited() {
		return isInvited;
	}

	public void setIsInvited(String isInvited) {
		this.isInvited = isInvited;
	}

	String miniCharge;

	public String getMiniCharge() {
		return miniCharge;
	}

	public void setMiniCharge(String miniCharge) {
		this.miniCharge = miniCharge;
	}

	String intro;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	String score;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	String totalTime;

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	private String offline;

	public String getOffline() {
		return offline;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}

	private String cornerMark;

	public String getCornerMark() {
		return cornerMark;
	}

	public void setCornerMark(String cornerMark) {
		this.cornerMark = cornerMark;
	}

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public UserIntroVoice getUserIntroVoice() {
		return userIntroVoice;
	}

	public void setUserIntroVoice(UserIntroVoice userIntroVoice) {
		this.userIntroVoice = userIntroVoice;
	}

	private UserIntroVoice userIntroVoice;

	public Entity.Extends getmExtends() {
		return mExtends;
	}

	public void setmExtends(Entity.Extends mExtends) {
		this.mExtends = mExtends;
	}

	/**
	 * Java serialization of a listener also writes pic, mExtends and userIntroVoice, so any of
	 * them that is non-null must be of a serializable type.
	 */
	private Entity.Extends mExtends;

	private String online;
	private Entity.Pic pic;
	private String sex;
	private String age;
	private String username;
	private String uid;

	public Entity.Pic getPic() {
		return pic;
	}

	public void setPic(Entity.Pic pic) {
		this.pic = pic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Requires age to be set to an integer string, because parseInt throws NumberFormatException
	 * on null or non-numeric input. For example, "-1" returns "0" and "28" returns "28".
	 */
	public String getAge() {
		int ageNum = Integer.parseInt(age);
		if (ageNum < 0) {
			ageNum = 0;
		}
		return "" + ageNum;
	}

	/**
	 * Returns true for any sex other than "0", including a null sex left by a missing key. So both
	 * "1" and an unset sex give true.
	 */
	public boolean isFmale() {
		return !"0".equals(sex);
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Starts false and is never read from JSON, so it reflects only what callers set.
	 */
	private boolean isMediaPlaying =false;

	public boolean getIsMediaPlaying() {
		return isMediaPlaying;
	}

	public void setIsMediaPlaying(boolean isMediaPlaying) {
		this.isMediaPlaying = isMediaPlaying;
	}

	private String adId;
	private String id;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Optional keys are checked with has and skipped when absent. age, uid and username are read
	 * unconditionally, so a missing one throws JSONException after the optional fields above it
	 * have been set. The fields after the failing key keep their old values.
	 */
	public void parse(JSONObject userObject) throws JSONException {
		if (userObject.has("isInvited")) {
			isInvited = userObject.getString("isInvited");
		}
		if (userObject.has("miniCharge")) {
			miniCharge = userObject.getString("miniCharge");
		}
		if (userObject.has("intro")) {
			intro = userObject.getString("intro");
		}
		if (userObject.has("score")) {
			score = userObject.getString("score");
		}
		if (userObject.has("totalTime")) {
			totalTime = userObject.getString("totalTime");
		}
		if (userObject.has("tag")) {
			tag = userObject.getString("tag");
		}
		if (userObject.has("cornerMark")) {
			cornerMark = userObject.getString("cornerMark");
		}
		if (userObject.has("type")) {
			type = userObject.getString("type");
		}
		// Prefers "pic" over "userPic", so when both are present only "pic" is used. When neither
		// is present, pic keeps its prior value.
		if (userObject.has("pic")) {
			pic = new Entity.Pic(userObject.getJSONObject("pic"));
		} else if (userObject.has("userPic")) {
			pic = new Entity.Pic(userObject.getJSONObject("userPic"));
		}
		if (userObject.has("extends")) {
			mExtends = new Entity.Extends(userObject.getJSONObject("extends"));
		}
		if (userObject.has("offline")) {
			offline = userObject.getString("offline");
		}
		if (userObject.has("online")) {
			online = userObject.getString("online");
		}
		if (userObject.has("sex")) {
			sex = userObject.getString("sex");
		}

		age = userObject.getString("age");
		uid = userObject.getString("uid");
		username = userObject.getString("username");
		if (userObject.has("isV")) {
			isV = userObject.getString("isV");
		}

		if (userObject.has("label")) {
			label = userObject.getString("label");
		}
		if (userObject.has("labelColor")) {
			labelColor = userObject.getString("labelColor");
		}
		if (userObject.has("labelCount")) {
			labelCount = userObject.getString("labelCount");
		}
		if (userObject.has("userIntroVoice")) {
			// A fresh UserIntroVoice replaces any earlier one. Its prase requires both voiceIntro
			// and total, and throws JSONException otherwise, which propagates out of this parse.
			userIntroVoice = new UserIntroVoice();
			userIntroVoice.prase(userObject.getJSONObject("userIntroVoice"));
		}

		if (userObject.has("remark")) {
			remark = userObject.getString("remark");
		}

		if (userObject.has("callTime")) {
			callTime = userObject.getString("callTime");
		}

		if (userObject.has("rank")) {
			rank = userObject.getString("rank");
		}

		if (userObject.has("introduce")) {
			introduce = userObject.getString("introduce");
		}
		if(userObject.has("adId")){
			adId = userObject.getString("adId");
		}

		if (userObject.has("id")){
			id = userObject.getString("id");
		}

	}

	/**
	 * Holds the voice introduction text and its total as strings. It is Serializable so that it
	 * can be written along with a ListenerEntity.
	 */
	public static class UserIntroVoice implements Serializable {
		private static final long serialVersionUID = 1L;
		private String total;

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getVoiceIntro() {
			return voiceIntro;
		}

		public void setVoiceIntro(String voiceIntro) {
			this.voiceIntro = voiceIntro;
		}

		private String voiceIntro;

		public void prase(JSONObject jsonObject) throws JSONException {
			voiceIntro = jsonObject.getString("voiceIntro");
			total = jsonObject.getString("total");

		}
	}

}
