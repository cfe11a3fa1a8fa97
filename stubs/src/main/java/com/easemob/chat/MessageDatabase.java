// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: the SDK's per-user message
// database, <uid>_emmsg.db in the app's databases folder (the file the chat backup copies and
// restores). EMChatManager writes a user's conversations here after every change and reads them
// back at login.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class MessageDatabase {

    /** When each user's file was last written here, to tell a file put in its place (a restore). */
    private static final Map<String, Long> sSaved = new java.util.HashMap<String, Long>();

    private MessageDatabase() {
    }

    private static File file(String user) {
        Context context = EMChat.getInstance().getAppContext();
        return context == null ? null : context.getDatabasePath(user + "_emmsg.db");
    }

    private static SQLiteDatabase open(File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message (conversation TEXT, type TEXT, row TEXT)");
        return db;
    }

    /** Replaces what the user's file holds with these conversations. */
    static synchronized void save(String user, Map<String, EMConversation> conversations) {
        File file = file(user);
        if (file == null) {
            return;
        }
        SQLiteDatabase db = open(file);
        try {
            db.beginTransaction();
            db.delete("message", null, null);
            for (EMConversation conversation : new java.util.ArrayList<EMConversation>(conversations.values())) {
                for (EMMessage message : conversation.stored()) {
                    ContentValues values = new ContentValues();
                    values.put("conversation", conversation.getUserName());
                    values.put("type", conversation.getType().name());
                    values.put("row", message.toRow().toString());
                    db.insert("message", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // a message that can't be written stays in memory only
        } finally {
            db.endTransaction();
            db.close();
        }
        sSaved.put(user, file.lastModified());
    }

    /** Whether the user's file is not the one last written here (it was restored or never written). */
    static synchronized boolean replaced(String user) {
        File file = file(user);
        return file != null && file.exists() && !Long.valueOf(file.lastModified()).equals(sSaved.get(user));
    }

    /** The user's conversations as the file holds them, or null when there is no file. */
    static synchronized Hashtable<String, EMConversation> load(String user) {
        File file = file(user);
        if (file == null || !file.exists()) {
            return null;
        }
        Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
        SQLiteDatabase db = open(file);
        Cursor cursor = db.query("message", new String[]{"conversation", "type", "row"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                EMConversation conversation = conversations.get(cursor.getString(0));
                if (conversation == null) {
                    conversation = new EMConversation(cursor.getString(0),
                            EMConversation.EMConversationType.valueOf(cursor.getString(1)));
                    conversations.put(cursor.getString(0), conversation);
                }
                conversation.restore(EMMessage.fromRow(new JSONObject(cursor.getString(2))));
            }
        } catch (JSONException e) {
            // the rows read so far are kept
        } finally {
            cursor.close();
            db.close();
        }
        return conversations;
    }

    /** Attribute values with their kind, so they come back as the same type. */
    static JSONObject attributes(Map<String, Object> attributes) throws JSONException {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            String kind = value instanceof Boolean ? "b" : value instanceof Integer ? "i"
                    : value instanceof JSONObject ? "j" : "s";
            out.put(entry.getKey(), new JSONObject().put("k", kind).put("v", String.valueOf(value)));
        }
        return out;
    }

    static void attributes(JSONObject in, Map<String, Object> attributes) throws JSONException {
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject value = in.getJSONObject(key);
            String text = value.getString("v");
            switch (value.getString("k")) {
                case "b":
                    attributes.put(key, Boolean.valueOf(text));
                    break;
                case "i":
                    attributes.put(key, Integer.valueOf(text));
                    break;
                case "j":
                    attributes.put(key, new JSONObject(text));
                    break;
                default:
                    attributes.put(key, text);
                    break;
            }
        }
    }
}
