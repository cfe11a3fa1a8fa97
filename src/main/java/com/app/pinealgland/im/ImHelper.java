package com.app.pinealgland.im;

import com.app.pinealgland.MyLog;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * The app's IM account: logs the signed-in uid in to the IM, and small message helpers.
 */
public class ImHelper {

    private static ImHelper instance;

    private ImHelper() {
    }

    public static synchronized ImHelper getInstance() {
        if (instance == null) {
            instance = new ImHelper();
        }
        return instance;
    }

    /**
     * Logs in to the IM as uid (the IM user name is the app uid; the uid also serves as the
     * password).
     */
    public void login(final String uid) {
        EMChatManager.getInstance().login(uid, uid, new EMCallBack() {
            @Override
            public void onSuccess() {
                MyLog.i("IM login success: " + uid);
            }

            @Override
            public void onError(int code, String error) {
                MyLog.e("IM login failed: " + uid + " " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public boolean isLogined() {
        return EMChat.getInstance().isLoggedIn();
    }

    /**
     * The text of a text message, "" for any other message.
     */
    public String getMsgContent(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((TextMessageBody) message.getBody()).getMessage();
            return text == null ? "" : text;
        }
        return "";
    }

    public void sendCMDMsg(String to, String action) {
        sendCMDMsg(to, action, null);
    }

    /**
     * Sends a command message; prompt, when given, goes in the "prompt_531" attribute.
     */
    public void sendCMDMsg(String to, String action, String prompt) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setReceipt(to);
        cmdMsg.addBody(new CmdMessageBody(action));
        if (prompt != null) {
            cmdMsg.setAttribute("prompt_531", prompt);
        }
        EMChatManager.getInstance().sendMessage(cmdMsg, null);
    }
}
