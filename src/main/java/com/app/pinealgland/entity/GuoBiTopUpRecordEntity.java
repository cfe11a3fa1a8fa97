/*
 * Holds one top-up record: cost, goldNum and time as strings. parse copies whichever of those keys
 * the JSON object has and leaves absent ones unchanged. Any JSONException is caught and printed.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GuoBiTopUpRecordEntity {
	private String cost;
	private String goldNum;
	private String time;

	public String getCost() {
		return cost;
	}

	public String getGoldNum() {
		return goldNum;
	}

	public String getTime() {
		return time;
	}

	public void parse(JSONObject jso) {
		try {
			if (jso.has("cost")) {
				cost = jso.getString("cost");
			}
			if (jso.has("goldNum")) {
				goldNum = jso.getString("goldNum");
			}
			if (jso.has("time")) {
				time = jso.getString("time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
