/*
 * Holds one group's details and its member list, built from a JSON object by parse. The owner uid,
 * owner name, member count and owner flag have getters but no setters, so only parse fills them.
 * parse reads every scalar key with getString and then the "member" array, turning each element
 * into a UserEntity that it appends to members. Any JSONException is caught and printed, so a
 * missing key stops parsing midway and leaves the object partly filled without telling the caller.
 */
package com.app.pinealgland.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailEntity {
	private String groupDescription;
	private String groupName;
	private String groupNo;
	private String groupOwnUid;
	private String classTime;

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

	private String isBlocking;

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	private String announcement;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public String getGroupOwnUid() {
		return groupOwnUid;
	}

	private String groupOwnUsername;
	private String groupMemerCount;

	public String getGroupOwnUsername() {
		return groupOwnUsername;
	}

	public String getGroupMemerCount() {
		return groupMemerCount;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public String getIsOwner() {
		return isOwner;
	}

	private String isOwner;
	/**
	 * Created once with the instance. parse appends to this list without clearing it, so parsing
	 * twice into one instance accumulates the members of both arrays. getMembers returns this same
	 * list, so changes made by a caller show up here.
	 */
	private List<UserEntity> members = new ArrayList<UserEntity>();

	public List<UserEntity> getMembers() {
		return members;
	}

	public void parse(JSONObject jso) {
		try {
			groupDescription = jso.getString("groupDescription");
			groupName = jso.getString("groupName");
			groupNo = jso.getString("groupNo");
			groupOwnUid = jso.getString("groupOwnUid");
			classTime = jso.getString("classTime");
			groupOwnUsername = jso.getString("groupOwnUsername");
			groupDescription = jso.getString("groupDescription");
			groupMemerCount = jso.getString("groupMemerCount");
			isOwner = jso.getString("isOwner");
			announcement = jso.getString("announcement");
			isBlocking = jso.getString("isBlocking");

			// The member array is read only after every scalar key above it. For example, a
			// payload without "announcement" throws before this line and leaves members empty.
			JSONArray jsa = jso.getJSONArray("member");
			for (int i = 0; i < jsa.length(); i++) {
				UserEntity userEntity = new UserEntity();
				// If an element is not a JSON object, the loop ends through JSONException, and the
				// members added before it stay in the list.
				userEntity.parse(jsa.getJSONObject(i));
				members.add(userEntity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
