package com.app.pinealgland.im;

import android.content.Context;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.data.other.SharePref;
import com.easemob.chat.EMChat;

/**
 * Process-wide IM helper: SDK start-up, the message notifier and the voice-playback setting.
 * There is one instance, an IMHXSDKHelper (callers cast to it).
 */
public abstract class HXSDKHelper {

    /** True when voice messages play through the earpiece; absent means the speaker. */
    private static final String KEY_MSG_EARPIECE = "im_msg_earpiece";

    private static HXSDKHelper me;

    protected Context appContext;
    protected DefaultHXSDKModel hxModel;
    private Notifier notifier;

    public static synchronized HXSDKHelper getInstance() {
        if (me == null) {
            me = new IMHXSDKHelper();
        }
        return me;
    }

    /**
     * Called once from the Application: starts the IM SDK with the application context.
     */
    public synchronized void onInit(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        hxModel = createModel();
        EMChat.getInstance().init(appContext);
    }

    protected abstract DefaultHXSDKModel createModel();

    public synchronized Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier(appContext != null ? appContext : AppApplication.getApp());
        }
        return notifier;
    }

    public boolean getSettingMsgSpeaker() {
        return !SharePref.getInstance().getBoolean(KEY_MSG_EARPIECE);
    }

    public void setSettingMsgSpeaker(boolean speaker) {
        SharePref.getInstance().setBoolean(KEY_MSG_EARPIECE, !speaker);
    }
}
