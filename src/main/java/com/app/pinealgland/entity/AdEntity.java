/*
 * Holds one advertisement's id, icon, title and subtitle; it is serializable and is filled from
 * JSON by parse or through plain accessors.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	String id;
	String thumbIcon;
	String adTitle;
	String adSubTitle;

	public String getThumbIcon()
	{
		return thumbIcon;
	}

	public void setThumbIcon(String thumbIcon)
	{
		this.thumbIcon = thumbIcon;
	}

	public String getAdTitle()
	{
		return adTitle;
	}

	public void setAdTitle(String adTitle)
	{
		this.adTitle = adTitle;
	}

	public String getAdSubTitle()
	{
		return adSubTitle;
	}

	public void setAdSubTitle(String adSubTitle)
	{
		this.adSubTitle = adSubTitle;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Copies only the keys that are present; absent keys keep their earlier values. A
	 * JSONException is printed and swallowed, so a bad value stops the remaining fields from being
	 * read without the caller finding out.
	 */
	public void parse(JSONObject jso)
	{
		try
		{
			if (jso.has("id"))
			{
				id = jso.getString("id");
			}
			if (jso.has("thumbIcon"))
			{
				thumbIcon = jso.getString("thumbIcon");
			}
			if (jso.has("adTitle"))
			{
				adTitle = jso.getString("adTitle");
			}
			if (jso.has("adSubTitle"))
			{
				adSubTitle = jso.getString("adSubTitle");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
