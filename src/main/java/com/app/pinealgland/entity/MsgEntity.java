/*
 * Holds one conversation entry: the peer's UserInfo, session id, status, tag, user type, two
 * timestamps, last content and a message counter. parse requires addTime, sid, status, tag and
 * userInfo, lets JSONException reach the caller, and then copies addTime into receiveTime. parse
 * never sets lastContent, talkWithZhuliByMainUid or mesNum; they change only through their setters
 * and plusMsgNum.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgEntity {

	private long addTime;

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	private long receiveTime;

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	private String lastContent;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	private String sid;
	private String status;
	private String tag;
	private String userType;

	private UserInfo userInfo;

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getTalkWithZhuliByMainUid() {
		// Returns "" instead of null, so callers can compare or concatenate the value without a
		// null check.
		return talkWithZhuliByMainUid ==null ? "" :talkWithZhuliByMainUid;
	}

	public void setTalkWithZhuliByMainUid(String talkWithZhuliByMainUid) {
		this.talkWithZhuliByMainUid = talkWithZhuliByMainUid;
	}

	private String talkWithZhuliByMainUid;

	/**
	 * The defaults give isV and type "0" and give uid and name "", so these getters do not return
	 * null before parse. pic stays null until parse or setPic.
	 */
	public static class UserInfo {
		private String isV = "0";
		private String type = "0";
		private String uid = "";
		private String name = "";
		private Entity.Pic pic;

		public String getIsV() {
			return isV;
		}

		public void setIsV(String isV) {
			this.isV = isV;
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
		 * name, pic and uid are required. A missing one throws JSONException, and if pic is the
		 * one that fails, name is already assigned. isV and type keep their "0" defaults when
		 * absent.
		 */
		public void parse(JSONObject jo) throws JSONException {
			name = jo.getString("name");
			pic = new Entity.Pic();
			pic.parse(jo.getJSONObject("pic"));
			uid = jo.getString("uid");

			if (jo.has("isV")) {
				isV = jo.getString("isV");
			}

			if (jo.has("type")) {
				type = jo.getString("type");
			}
		}
	}

	public void parse(JSONObject js) throws JSONException {

		addTime = js.getLong("addTime");
		sid = js.getString("sid");
		status = js.getString("status");
		tag = js.getString("tag");
		userInfo = new UserInfo();
		userInfo.parse(js.getJSONObject("userInfo"));

		if (js.has("userType")) {
			userType = js.getString("userType");
		}

		// Runs after the userType check, so when both keys exist "type" wins. For example,
		// {"userType":"1","type":"2"} leaves userType as "2".
		if (js.has("type")) {
			userType = js.getString("type");
		}

		// Each parse resets receiveTime to addTime, overwriting any value set earlier with
		// setReceiveTime.
		receiveTime = addTime;

	}


	/**
	 * Starts at 0 and is untouched by parse. plusMsgNum adds one per call, and setMesNum replaces
	 * the value outright.
	 */
	private int mesNum;

	public int getMesNum() {

		return mesNum;
	}

	public void setMesNum(int mesNum) {
		this.mesNum = mesNum;
	}

	public void plusMsgNum() {
		mesNum++;
	}

}
