// Stand-in for the Qukan live push SDK's entry point, which can't be had here: keeps the app key and the handlers that receive the SDK's status messages.
package com.qukan.clientsdk;

import android.os.Handler;

import java.util.ArrayList;

public class ClientSdk {

    private static String appKey;
    private static final ArrayList<Handler> msgListeners = new ArrayList<Handler>();

    private ClientSdk() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void addMsgListener(Handler handler) {
        synchronized (msgListeners) {
            msgListeners.add(handler);
        }
    }

    public static void removeMsgListener(Handler handler) {
        synchronized (msgListeners) {
            msgListeners.remove(handler);
        }
    }

    /** Posts a status message (what = 9999xxx) to every registered handler. */
    static void postMsg(int what, int arg1) {
        synchronized (msgListeners) {
            for (Handler handler : msgListeners) {
                handler.obtainMessage(what, arg1, 0).sendToTarget();
            }
        }
    }
}
