// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a small in-process IM with no
// network. Each logged-in user has its own conversations, kept in memory for the process and
// saved to the user's message database <uid>_emmsg.db, which login reads back when it is not the
// file last saved here (a restored backup) or the process has nothing for the user (MessageDatabase).
// login/logout/sendMessage run synchronously on the caller's thread and call their callbacks
// there. Sending stores the message in its conversation and marks it SUCCESS; a copy waits for
// its receipt (another user of this process), or for each other member of its group (as
// EMGroupManager knows them), who gets it at their next login. Incoming messages
// enter only through receiveMessage, the stand-in's delivery hook (for the backend stand-in or a
// test), which stores them and notifies the registered EMEventListeners on the caller's thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMChatManager {

    static final int ERROR_NOT_LOGGED_IN = 201;

    private static EMChatManager instance;

    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private volatile Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private volatile String currentUser;
    /** Writes the message database off the callers' threads, one save after another. */
    private final ExecutorService saver = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "emmsg-db");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<EMMessage> offlineMessages = new ArrayList<EMMessage>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final List<EMChatRoomChangeListener> chatRoomChangeListeners = new ArrayList<EMChatRoomChangeListener>();

    private EMChatManager() {
    }

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    // ---- login ----

    /**
     * Logs the user in (there is no account server, so any password is accepted), switches to the
     * user's conversations, tells the connection listeners, then hands the messages that arrived
     * while nobody was logged in to the event listeners as one EventOfflineMessage.
     */
    public void login(String userName, String password, EMCallBack callback) {
        List<EMMessage> offline = new ArrayList<EMMessage>();
        List<EMMessage> commands = new ArrayList<EMMessage>();
        flushSaves();
        synchronized (this) {
            currentUser = userName;
            conversations = conversationsByUser.get(userName);
            if (conversations == null || MessageDatabase.replaced(userName)) {
                Hashtable<String, EMConversation> saved = MessageDatabase.load(userName);
                if (saved != null) {
                    conversations = saved;
                }
            }
            if (conversations == null) {
                conversations = new Hashtable<String, EMConversation>();
            }
            conversationsByUser.put(userName, conversations);
            for (EMConversation conversation : conversations.values()) {
                conversation.unloadAllButLast();
            }
            for (Iterator<EMMessage> it = offlineMessages.iterator(); it.hasNext(); ) {
                EMMessage message = it.next();
                if (message.member != null ? userName.equals(message.member)
                        : message.getChatType() != EMMessage.ChatType.Chat || message.getTo() == null
                        || userName.equals(message.getTo())) {
                    it.remove();
                    if (message.getType() == EMMessage.Type.CMD) {
                        commands.add(message);
                    } else if (store(message)) {
                        offline.add(message);
                    }
                }
            }
        }
        for (EMConnectionListener listener : connectionListeners()) {
            listener.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
        if (!offline.isEmpty()) {
            notify(EMNotifierEvent.Event.EventOfflineMessage, offline);
        }
        for (EMMessage command : commands) {
            notify(EMNotifierEvent.Event.EventNewCMDMessage, command);
        }
    }

    /**
     * Saves the logged-in user's conversations to their message database, &lt;uid&gt;_emmsg.db
     * (see MessageDatabase); login reads it back, so a restored file is what the next login
     * shows.
     */
    void persist() {
        final String user = currentUser;
        final Hashtable<String, EMConversation> current = conversations;
        if (user == null) {
            return;
        }
        saver.execute(new Runnable() {
            @Override
            public void run() {
                MessageDatabase.save(user, current);
            }
        });
    }

    private void flushSaves() {
        try {
            saver.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            // the next save writes everything again
        }
    }

    public void logout() {
        synchronized (this) {
            currentUser = null;
            conversations = new Hashtable<String, EMConversation>();
        }
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The logged-in user, or "" when nobody is logged in.
     */
    public synchronized String getCurrentUser() {
        return currentUser == null ? "" : currentUser;
    }

    synchronized String getLoggedInUser() {
        return currentUser;
    }

    synchronized boolean isLoggedIn() {
        return currentUser != null;
    }

    public void activityResumed() {
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private synchronized List<EMConnectionListener> connectionListeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }

    // ---- conversations ----

    /**
     * Never null: a conversation that does not exist yet is created (as a single chat).
     */
    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, EMConversation.EMConversationType.Chat);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized EMConversation getConversation(String id, boolean isGroup) {
        return getConversationByType(id, isGroup ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat);
    }

    /**
     * The one conversation with this id, which takes the asked type.
     */
    public synchronized EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
        EMConversation conversation = getConversation(id);
        conversation.setType(type);
        return conversation;
    }

    /**
     * The conversations that have messages.
     */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            if (!conversation.isEmpty()) {
                all.put(conversation.getUserName(), conversation);
            }
        }
        return all;
    }

    /**
     * Unread messages over all conversations.
     */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized boolean clearConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    public synchronized boolean deleteConversation(String id) {
        boolean deleted = conversations.remove(id) != null;
        persist();
        return deleted;
    }

    // ---- sending ----

    /**
     * Stores the message in its conversation unless it is already stored (callers usually add it
     * first) and marks it SUCCESS. Command messages are not stored. Fails when nobody is logged in.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean sent;
        synchronized (this) {
            message.status = EMMessage.Status.INPROGRESS;
            sent = currentUser != null;
            if (sent) {
                if (message.getFrom() == null && message.direct == EMMessage.Direct.SEND) {
                    message.setFrom(currentUser);
                }
                if (message.getType() != EMMessage.Type.CMD && findStored(message.getMsgId()) == null) {
                    conversationFor(message).addMessage(message);
                }
                message.progress = 100;
                message.status = EMMessage.Status.SUCCESS;
                deliver(message);
                if (message.getType() != EMMessage.Type.CMD) {
                    persist();
                }
            } else {
                message.status = EMMessage.Status.FAIL;
            }
        }
        if (callback == null) {
            return;
        }
        if (!sent) {
            callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (message.getBody() instanceof FileMessageBody) {
            callback.onProgress(100, null);
        }
        callback.onSuccess();
    }

    /**
     * A message the logged-in user sends to another user, or to a group, waits for that user or
     * each other member of the group, who gets it at their next login in this process (stored as
     * unread; commands go to the command listeners).
     */
    private void deliver(EMMessage message) {
        if (message.direct == EMMessage.Direct.SEND && message.getChatType() == EMMessage.ChatType.Chat
                && message.getTo() != null && !message.getTo().equals(currentUser)) {
            offlineMessages.add(message.copyForReceipt());
        }
        EMGroup group = message.getChatType() == EMMessage.ChatType.GroupChat && message.getTo() != null
                ? EMGroupManager.getInstance().getGroup(message.getTo()) : null;
        if (message.direct == EMMessage.Direct.SEND && group != null) {
            for (String member : group.getMembers()) {
                if (!member.equals(currentUser)) {
                    EMMessage copy = message.copyForReceipt();
                    copy.member = member;
                    offlineMessages.add(copy);
                }
            }
        }
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        sendMessage(message, null);
        if (message.status == EMMessage.Status.FAIL) {
            throw new EaseMobException("not logged in");
        }
    }

    /**
     * Marks the stored message read-acked. Its sender is not in this process, so nobody else is
     * told.
     */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        synchronized (this) {
            if (currentUser == null) {
                throw new EaseMobException("not logged in");
            }
            EMMessage message = findStored(msgId);
            if (message != null) {
                message.isAcked = true;
                persist();
            }
        }
    }

    // ---- receiving ----

    /**
     * The stand-in's delivery hook: hands an incoming message to the logged-in user, as the
     * server would. Build it with EMMessage.createReceiveMessage, set from (and for groups and
     * chat rooms the chat type and the group/room id as receipt), body and attributes. It is
     * stored in the conversation keyed by its sender (groups and rooms: by its receipt) as
     * unread, then EventNewMessage goes to the listeners registered for it. Command messages are
     * not stored and raise EventNewCMDMessage. Messages of a blocked group are dropped. While
     * nobody is logged in, messages wait and come with the next login (of their receipt, if set) as
     * EventOfflineMessage.
     * Listeners run on the caller's thread.
     */
    public void receiveMessage(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        synchronized (this) {
            if (currentUser == null) {
                offlineMessages.add(message);
                return;
            }
            if (!store(message)) {
                return;
            }
        }
        notify(message.getType() == EMMessage.Type.CMD ? EMNotifierEvent.Event.EventNewCMDMessage
                : EMNotifierEvent.Event.EventNewMessage, message);
    }

    /**
     * False when the message is dropped (blocked group).
     */
    private boolean store(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.GroupChat
                && EMGroupManager.getInstance().isBlocked(message.getTo())) {
            return false;
        }
        if (message.getChatType() == EMMessage.ChatType.Chat && message.getTo() == null) {
            message.setReceipt(currentUser);
        }
        if (message.getType() != EMMessage.Type.CMD) {
            download(message);
            conversationFor(message).addMessage(message);
        }
        return true;
    }

    /**
     * A received image is "downloaded" into the image directory under its remote name, where the
     * app looks for it; other files are read where they are.
     */
    private static void download(EMMessage message) {
        if (!(message.getBody() instanceof ImageMessageBody)) {
            return;
        }
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        File source = new File(body.getLocalUrl());
        File target = new File(PathUtil.getInstance().getImagePath(),
                body.getRemoteUrl().substring(body.getRemoteUrl().lastIndexOf('/') + 1));
        try {
            if (!target.exists() && source.exists()) {
                Files.copy(source.toPath(), target.toPath());
            }
            body.localUrl = target.getAbsolutePath();
        } catch (IOException e) {
            // left where it is
        }
    }

    private EMConversation conversationFor(EMMessage message) {
        switch (message.getChatType()) {
            case GroupChat:
                return getConversationByType(message.getTo(), EMConversation.EMConversationType.GroupChat);
            case ChatRoom:
                return getConversationByType(message.getTo(), EMConversation.EMConversationType.ChatRoom);
            default:
                return getConversation(message.direct == EMMessage.Direct.RECEIVE ? message.getFrom()
                        : message.getTo());
        }
    }

    private EMMessage findStored(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    // ---- events ----

    /**
     * Registering a listener again replaces its event filter.
     */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    private void notify(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
                if (entry.getValue().contains(event)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (EMEventListener listener : targets) {
            listener.onEvent(new EMNotifierEvent(event, data));
        }
    }

    // ---- chat rooms ----

    /** Joining answers on a thread of its own after the call returns, as the SDK's server round trip does. */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isLoggedIn()) {
                    callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                getConversationByType(roomId, EMConversation.EMConversationType.ChatRoom);
                callback.onSuccess(new EMChatRoom(roomId));
            }
        }).start();
    }

    /**
     * Leaving drops the room's conversation.
     */
    public synchronized void leaveChatRoom(String roomId) {
        EMConversation conversation = conversations.get(roomId);
        if (conversation != null && conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
            conversations.remove(roomId);
        }
    }

    public synchronized void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (!chatRoomChangeListeners.contains(listener)) {
            chatRoomChangeListeners.add(listener);
        }
    }

    public synchronized void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        chatRoomChangeListeners.remove(listener);
    }
}
