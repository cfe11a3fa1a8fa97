/*
 * Holds a short user record of uid, username, picture, type and isV, filled from a JSON object by
 * parse or set through plain accessors.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccEntity
{

	private String uid;
	private String username;
	private Entity.Pic userPic;
	private String type;
	private String isV;

	public String getIsV()
	{
		return isV;
	}

	public void setIsV(String isV)
	{
		this.isV = isV;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Entity.Pic getUserPic()
	{
		return userPic;
	}

	public void setUserPic(Entity.Pic userPic)
	{
		this.userPic = userPic;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Only keys present in jso overwrite fields, so absent keys keep their earlier values. A
	 * present userPic always replaces the old picture with a freshly parsed Entity.Pic. A value of
	 * the wrong kind, such as a userPic that is not an object, throws JSONException and leaves the
	 * later fields unread.
	 */
	public void parse(JSONObject jso) throws JSONException
	{
		if (jso.has("uid"))
		{
			uid = jso.getString("uid");
		}
		if (jso.has("username"))
		{
			username = jso.getString("username");
		}
		if (jso.has("userPic"))
		{
			userPic = new Entity.Pic();
			userPic.parse(jso.getJSONObject("userPic"));
		}
		if (jso.has("type"))
		{
			type = jso.getString("type");
		}
		if (jso.has("isV"))
		{
			isV = jso.getString("isV");
		}
	}
}
