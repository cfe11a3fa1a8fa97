/*
 * Drives the message list of one chat room through the chat SDK. sendText builds and sends a text
 * message, handleEMMessage passes incoming new and offline messages on, and addNewMsg filters them
 * to this room before posting them to the view on the UI thread. initEntity turns a message into a
 * RoomMsgEntity, reading its type and extra fields from an optional JSON "info" attribute and the
 * display name from the "name" attribute. initAdapter fills an adapter from the stored
 * conversation after a two second delay.
 */
package com.app.pinealgland.activity.presender;

import android.os.Handler;
import android.util.Log;

import com.app.pinealgland.activity.view.ZhiboLiveView;
import com.app.pinealgland.adapter.ZhiboLiveRoomMsgAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.RoomMsgEntity;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboLivePresender {
    private ZhiboLiveView zhiboLiveView;
    private String roomId;

    public ZhiboLivePresender(String roomId, ZhiboLiveView zhiboLiveView) {
        this.zhiboLiveView = zhiboLiveView;
        this.roomId = roomId;
    }

    /**
     * Uses its own roomId argument for the conversation and receipt, while addNewMsg filters on
     * the constructor's roomId. If the two differ, the sent message is not shown locally. Empty
     * content sends nothing.
     */
    public void sendText(String roomId, String content) {
        if (content.length() > 0) {
            EMConversation conversation = EMChatManager.getInstance().getConversationByType(roomId, EMConversation.EMConversationType.ChatRoom);
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.ChatRoom);
            // Falls back to the anonymous label when the account has no username, so every sent
            // message carries a name attribute.
            if (Account.getInstance().getUsername() != null) {
                message.setAttribute("name", Account.getInstance().getUsername());

            } else {
                message.setAttribute("name", "匿名");
            }

            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            message.setReceipt(roomId);
            // The message is stored and shown before sendMessage is called with no callback, so
            // the list does not wait for the send result.
            conversation.addMessage(message);
            addNewMsg(message);
            EMChatManager.getInstance().sendMessage(message, null);
        }
    }

    public void handleEMMessage(EMNotifierEvent event) {
        // Other event types are ignored; both handled types go through the same room filter in
        // addNewMsg.
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
                EMMessage message = (EMMessage) event.getData();
                addNewMsg(message);
                break;
            case EventOfflineMessage: {// 离线消息
                message = (EMMessage) event.getData();
                addNewMsg(message);
                break;
            }
        }
    }

    public void addNewMsg(final EMMessage message) {
        message.getFrom();
        // Only chat room messages addressed to this presenter's room pass. The view update is
        // posted to the UI thread whatever thread calls this method.
        if (message.getChatType() == EMMessage.ChatType.ChatRoom && message.getTo().equals(roomId)) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zhiboLiveView.refreshRoomMsg(initEntity(message));
                }
            });
        }
    }

    public RoomMsgEntity initEntity(EMMessage message) {
        String from = message.getFrom();
        // The body is cast to TextMessageBody, so only text messages are expected here.
        TextMessageBody textMessage = (TextMessageBody) message.getBody();
        RoomMsgEntity entity = new RoomMsgEntity();
        entity.setUid(from);
        entity.setMsg(textMessage.getMessage());
        // Type "1" is the default and is kept when there is no info attribute or its systemType is
        // not one of the mapped values.
        entity.setType("1");
        try {
            if (message.getStringAttribute("info") != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message.getStringAttribute("info"));
                    Log.e("info", jsonObject.toString());
                    // systemType "101" gives type "2", "102" gives "3", and both "103" and "106"
                    // give "4". For example, info {"systemType":"102","sellUid":"7"} yields type
                    // "3" and sellUid "7".
                    if (jsonObject.has("systemType")) {
                        String systemType = jsonObject.getString("systemType");
                        if (systemType.equals("101")) {
                            entity.setType("2");
                        } else if (systemType.equals("102")) {
                            entity.setType("3");
                        } else if (systemType.equals("103")) {
                            entity.setType("4");
                        } else if (systemType.equals("106")) {
                            entity.setType("4");
                        }
                    }
                    if (jsonObject.has("sellUid")) {
                        entity.setSellUid(jsonObject.getString("sellUid"));
                    }
                    if (jsonObject.has("foreMsg")) {
                        entity.setForeMsg(jsonObject.getString("foreMsg"));
                    }
                    if (jsonObject.has("sellMsg")) {
                        entity.setSellMsg(jsonObject.getString("sellMsg"));
                    }
                    if (jsonObject.has("noticeMsg")) {
                        entity.setNoticeMsg(jsonObject.getString("noticeMsg"));
                    }
                } catch (JSONException e) {
                    // Malformed info JSON is only logged. Fields set before the failing read keep
                    // their values, and the name is still read below.
                    e.printStackTrace();
                }
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        // The username is the name attribute, or the sender id when that attribute is null or
        // reading it throws.
        try {
            String name = message.getStringAttribute("name");
            if (name == null) {
                entity.setUsername(from);
            } else {
                entity.setUsername(name);
            }
        } catch (EaseMobException e) {
            entity.setUsername(from);
            e.printStackTrace();
        }
        return entity;
    }

    public void initAdapter(final ZhiboLiveRoomMsgAdapter adapter) {
        // Marks the room read. If fewer than 20 messages are in memory and the conversation holds
        // more, it asks for 20 more from the database, starting from the first loaded message id,
        // or from null when none are loaded.
        EMConversation conversation = EMChatManager.getInstance().getConversationByType(roomId, EMConversation.EMConversationType.ChatRoom);
        conversation.markAllMessagesAsRead();
        final List<EMMessage> msgs = conversation.getAllMessages();
        int num = (msgs != null ? msgs.size() : 0);

        if (num < conversation.getAllMsgCount() && num < 20) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreGroupMsgFromDB(msgId, 20);
        }
        adapter.clear();
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. The entities are built two seconds later from the msgs list obtained
        // above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < msgs.size(); i++){
                    adapter.addItem(initEntity(msgs.get(i)));
                }
                zhiboLiveView.refreshListView(msgs.size());
            }
        },2000);
    }
}
