/*
 * Holds a summary of one group: its name, description, icon, membership status, price, remaining
 * places, count, owner, and the build and blocking flags. Every field is a string except time.
 * parse fills each string field from the JSON key of the same name, except that the price comes
 * from the "money" key. A JSONException from any missing key is caught and printed, and the fields
 * read after that key keep their previous values.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEntity {
	private String groupNo;
	private String groupName;
	private String groupDescription;
	private String icon;
	private String memberStatus;
	private String ownUid;// 群创建者的uid
	/**
	 * This is the only field that parse does not read, so it stays 0 until setTime is called.
	 */
	private long time;

	public String getOwnUid() {
		return ownUid;
	}

	public void setOwnUid(String ownUid) {
		this.ownUid = ownUid;
	}

	public String getIsBuild() {
		return isBuild;
	}

	public void setIsBuild(String isBuild) {
		this.isBuild = isBuild;
	}

	private String isBuild;

	public String getClassTime() {
		return classTime;
	}

	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}

	public String getIsBlocking() {
		return isBlocking;
	}

	public void setIsBlocking(String isBlocking) {
		this.isBlocking = isBlocking;
	}

	private String classTime;
	private String isBlocking;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	private String count;

	public String getOwnUsername() {
		return ownUsername;
	}

	public void setOwnUsername(String ownUsername) {
		this.ownUsername = ownUsername;
	}

	private String ownUsername;

	public String getSurplusNumber() {
		return surplusNumber;
	}

	public void setSurplusNumber(String surplusNumber) {
		this.surplusNumber = surplusNumber;
	}

	private String surplusNumber;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * getPrice and setPrice work on money, which parse reads from the "money" key, not from a
	 * "price" key.
	 */
	public String getPrice() {
		return money;
	}

	public void setPrice(String money) {
		this.money = money;
	}

	private String money;

	public String getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	/**
	 * Keys are read in a fixed order with getString. For example, a payload without "count" sets
	 * groupNo through classTime and then stops, leaving count, ownUsername, isBuild and ownUid
	 * with their earlier values.
	 */
	public void parse(JSONObject jso) {
		try {
			groupNo = jso.getString("groupNo");
			groupName = jso.getString("groupName");
			groupDescription = jso.getString("groupDescription");
			icon = jso.getString("icon");
			memberStatus = jso.getString("memberStatus");
			money = jso.getString("money");
			surplusNumber = jso.getString("surplusNumber");
			isBlocking = jso.getString("isBlocking");
			classTime = jso.getString("classTime");
			count = jso.getString("count");
			ownUsername = jso.getString("ownUsername");
			isBuild = jso.getString("isBuild");
			ownUid = jso.getString("ownUid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
