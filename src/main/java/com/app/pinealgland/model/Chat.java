/*
 * An ActiveAndroid table of one-way chat pairs, where each row holds a uid and a touid, with
 * static helpers that list, test, pick or delete rows through Select queries.
 */
package com.app.pinealgland.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Chats")
public class Chat extends Model {

    @Column(name = "uid")
    public String uid;

    @Column(name = "touid")
    public String touid;

    public Chat() {
    }

    /**
     * Picks one row by SQLite's RANDOM() ordering, and executeSingle returns null when the table
     * is empty.
     */
    public static Chat getRandom() {
        return new Select().from(Chat.class).orderBy("RANDOM()").executeSingle();
    }

    /**
     * Matching is one-way: a stored row (a, b) does not match a call with (b, a).
     */
    public static boolean getChatFromuid(String uid, String touid) {

        if (new Select().from(Chat.class).where("uid=? and touid=?", uid, touid).executeSingle() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the first matching row is removed, and a missing pair is a no-op.
     */
    public static void delChatFromuid(String uid, String touid) {
        Chat chat = new Select().from(Chat.class).where("uid=? and touid=?", uid, touid).executeSingle();
        if (chat != null) {
            Chat.delete(Chat.class, chat.getId());
        }
    }

    public static List<Chat> getAll() {
        return new Select().from(Chat.class).execute();
    }
}
