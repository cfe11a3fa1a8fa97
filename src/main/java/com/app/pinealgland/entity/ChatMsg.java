/*
 * One chat message with sender, target, text and timestamp, which can be turned into a JSON string
 * and back under the same four keys.
 */
package com.app.pinealgland.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg {

	// 消息发送者
	public String uid;
	// 触发时间
	public long time;
	// 消息内容
	public String msg;
	// 消息发送的目标
	public String toUid;

	/**
	 * Copies the field values only; the string objects are shared, not cloned.
	 */
	public void copy(ChatMsg chat){
		this.uid=chat.uid;
		this.time=chat.time;
		this.msg=chat.msg;
		this.toUid=chat.toUid;
	}

	/**
	 * Direction matters: sender 12 to target 34 gives "12_34", while the reply gives "34_12".
	 */
	public String getSavekey(){
		return uid + "_" + toUid;
	}

	public ChatMsg(){

	}

	public String toJsonStr() throws JSONException{
		JSONObject jso = new JSONObject();
		jso.put("uid", uid);
		jso.put("toUid", toUid);
		jso.put("msg", msg);
		jso.put("time", time);
		return jso.toString();
	}

	public void parse(JSONObject jso) throws JSONException{
		uid=jso.getString("uid");
		toUid=jso.getString("toUid");
		msg=jso.getString("msg");
		time=jso.getLong("time");
	}
}
