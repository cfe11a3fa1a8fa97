/*
 * Holds one trend item: a user's uid, name and picture, up to three title strings, a subtitle, and
 * an optional toUid, charge and author. prase fills the item from a JSON object. Required keys are
 * read with getString, and any JSONException is caught and printed, so parsing stops at the first
 * failure and leaves the later fields unset.
 */
package com.app.pinealgland.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization also writes the pic field, so a non-null Entity.Pic must itself be
 * serializable for this object to serialize.
 */
public class HomeTrendEntity implements Serializable {

	private String uid;
	private String toUid;
	private Entity.Pic pic;
	private String title;
	private String subtitle;
	private String username;
	/**
	 * title1 and title2 have getters but no setters, and prase fills them only from titleArr.
	 */
	String title1;
	String title2;
	String charge;
	String author;

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public Entity.Pic getPic() {
		return pic;
	}

	public void setPic(Entity.Pic pic) {
		this.pic = pic;
	}

	public void prase(JSONObject jso) {
		try {
			uid = jso.getString("uid");
			// pic is replaced by a fresh Entity.Pic before userPic is checked, so once prase
			// passes this line getPic is non-null even when userPic is absent.
			pic = new Entity.Pic();
			if (jso.has("userPic")) {
				pic.parse(jso.getJSONObject("userPic"));
			}
			username = jso.getString("username");
			if (jso.has("titleArr")) {
				// titleArr needs at least two elements. With ["a"], getString(1) throws, and prase
				// ends with title set but subtitle and the optional fields untouched. With
				// ["a","b"], title2 becomes the empty string.
				JSONArray jsonArray = jso.getJSONArray("titleArr");
				title = jsonArray.getString(0);
				title1 = jsonArray.getString(1);
				if (jsonArray.length() >= 3) {
					title2 = jsonArray.getString(2);
				} else {
					title2 = "";
				}
			}
			subtitle = jso.getString("subtitle");
			if (jso.has("toUid")) {
				toUid = jso.getString("toUid");
			}
			if (jso.has("charge")) {
				charge = jso.getString("charge");
			}
			if (jso.has("author")) {
				author = jso.getString("author");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
