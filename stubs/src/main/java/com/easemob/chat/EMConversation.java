// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: the messages with one peer, group
// or chat room. Everything is kept in memory for the process ("stored", standing in for the SDK's
// database). getAllMessages is the loaded page, always the newest part of the stored messages:
// loadMoreMsgFromDB puts older stored messages in front of it, and at login each conversation
// starts again with only its last message loaded, as the SDK did.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String userName;
    private EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String userName, EMConversationType type) {
        this.userName = userName;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    void setType(EMConversationType type) {
        this.type = type;
    }

    /**
     * The loaded page, oldest first. The list is live.
     */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public int getMsgCount() {
        return messages.size();
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.unread = false;
        }
        EMChatManager.getInstance().persist();
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.unread = false;
        }
        EMChatManager.getInstance().persist();
    }

    /**
     * Stores the message here whatever its receipt is. A message already stored is not added
     * again.
     */
    public synchronized void addMessage(EMMessage message) {
        if (getMessage(message.getMsgId()) != null) {
            return;
        }
        stored.add(message);
        messages.add(message);
        EMChatManager.getInstance().persist();
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            stored.remove(message);
            messages.remove(message);
            EMChatManager.getInstance().persist();
        }
    }

    /**
     * Null when no stored message has the id.
     */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : stored) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The message at this position of the loaded page. Like the SDK, this marks it read.
     */
    public synchronized EMMessage getMessage(int position) {
        EMMessage message = messages.get(position);
        message.unread = false;
        return message;
    }

    /**
     * Null when the conversation is empty.
     */
    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (null: older than the loaded
     * page), puts them in front of the loaded page and returns them. Empty when there are no
     * more.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.size() - messages.size();
        if (startMsgId != null) {
            EMMessage start = getMessage(startMsgId);
            if (start != null) {
                end = Math.min(end, stored.indexOf(start));
            }
        }
        int from = Math.max(0, end - pageSize);
        List<EMMessage> older = new ArrayList<EMMessage>(stored.subList(from, end));
        messages.addAll(0, older);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    /** All stored messages, oldest first (for the message database). */
    synchronized List<EMMessage> stored() {
        return new ArrayList<EMMessage>(stored);
    }

    /** Puts a message read from the message database back; only the last one is loaded. */
    synchronized void restore(EMMessage message) {
        stored.add(message);
        messages.clear();
        messages.add(message);
    }

    synchronized boolean isEmpty() {
        return stored.isEmpty();
    }

    synchronized void clear() {
        stored.clear();
        messages.clear();
        EMChatManager.getInstance().persist();
    }

    /**
     * Unloads all but the last message, as a fresh login does.
     */
    synchronized void unloadAllButLast() {
        messages.clear();
        if (!stored.isEmpty()) {
            messages.add(stored.get(stored.size() - 1));
        }
    }
}
