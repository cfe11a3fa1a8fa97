// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a chat message with its body and
// extension attributes. Messages from createSendMessage start as SEND/CREATE from the logged-in
// user; the adapter sends rows with status CREATE. createReceiveMessage is for whoever feeds
// EMChatManager.receiveMessage (the stand-in's delivery hook).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public Status status = Status.CREATE;
    public Direct direct;
    public boolean isAcked;
    public boolean isDelivered;
    public int progress;

    private final Type type;
    private final String msgId;
    private long msgTime;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private boolean listened;
    boolean unread;
    /** The group member a copy waiting for delivery is for (null: its receipt). */
    String member;
    private final Map<String, Object> attributes = new Hashtable<String, Object>();

    EMMessage(Type type, Direct direct) {
        this(type, direct, String.valueOf(LAST_ID.incrementAndGet()));
    }

    private EMMessage(Type type, Direct direct, String msgId) {
        this.type = type;
        this.direct = direct;
        this.msgId = msgId;
        this.msgTime = System.currentTimeMillis();
    }

    /** The message as a row of the message database. */
    JSONObject toRow() throws JSONException {
        JSONObject row = new JSONObject().put("id", msgId).put("type", type.name()).put("direct", direct.name())
                .put("status", status.name()).put("chatType", chatType.name()).put("time", msgTime)
                .put("unread", unread).put("listened", listened).put("acked", isAcked)
                .put("attributes", MessageDatabase.attributes(attributes));
        row.putOpt("from", from);
        row.putOpt("to", to);
        if (body instanceof TextMessageBody) {
            row.put("text", ((TextMessageBody) body).getMessage());
        } else if (body instanceof CmdMessageBody) {
            row.put("action", ((CmdMessageBody) body).action);
        } else if (body instanceof FileMessageBody) {
            row.put("local", ((FileMessageBody) body).localUrl).put("remote", ((FileMessageBody) body).remoteUrl);
            if (body instanceof VoiceMessageBody) {
                row.put("length", ((VoiceMessageBody) body).getLength());
            }
        }
        return row;
    }

    static EMMessage fromRow(JSONObject row) throws JSONException {
        EMMessage message = new EMMessage(Type.valueOf(row.getString("type")), Direct.valueOf(row.getString("direct")),
                row.getString("id"));
        message.status = Status.valueOf(row.getString("status"));
        message.chatType = ChatType.valueOf(row.getString("chatType"));
        message.msgTime = row.getLong("time");
        message.unread = row.getBoolean("unread");
        message.listened = row.getBoolean("listened");
        message.isAcked = row.getBoolean("acked");
        message.from = row.optString("from", null);
        message.to = row.optString("to", null);
        MessageDatabase.attributes(row.getJSONObject("attributes"), message.attributes);
        if (row.has("text")) {
            message.body = new TextMessageBody(row.getString("text"));
        } else if (row.has("action")) {
            message.body = new CmdMessageBody(row.getString("action"));
        } else if (row.has("local")) {
            FileMessageBody file = message.type == Type.VOICE
                    ? new VoiceMessageBody(new java.io.File(row.getString("local")), row.getInt("length"))
                    : new ImageMessageBody(new java.io.File(row.getString("local")));
            file.remoteUrl = row.getString("remote");
            message.body = file;
        }
        return message;
    }

    /**
     * The copy the receipt gets of a sent message: same id, time, body and attributes, unread.
     */
    EMMessage copyForReceipt() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE, msgId);
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.chatType = chatType;
        if (body instanceof VoiceMessageBody) {
            copy.body = new VoiceMessageBody(new java.io.File(((VoiceMessageBody) body).getLocalUrl()),
                    ((VoiceMessageBody) body).getLength());
        } else if (body instanceof ImageMessageBody) {
            copy.body = new ImageMessageBody(new java.io.File(((ImageMessageBody) body).getLocalUrl()));
        } else {
            copy.body = body;
        }
        copy.unread = true;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getLoggedInUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().getLoggedInUser();
        message.unread = true;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
        EMChatManager.getInstance().persist();
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    /**
     * Throws when the key is absent; callers test for absence that way. A JSONObject value comes
     * back as its JSON text.
     */
    public String getStringAttribute(String key) throws EaseMobException {
        return String.valueOf(attribute(key));
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String key) throws EaseMobException {
        Object value = attribute(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new EaseMobException("attribute " + key + " is not an int: " + value);
        }
    }

    public boolean getBooleanAttribute(String key) throws EaseMobException {
        Object value = attribute(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A String value is parsed as JSON, so "info" can be set either way.
     */
    public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
        Object value = attribute(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            throw new EaseMobException("attribute " + key + " is not a JSON object: " + value);
        }
    }

    private Object attribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("no attribute " + key);
        }
        return value;
    }
}
