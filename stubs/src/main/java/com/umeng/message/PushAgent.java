// Stand-in for the UMeng push SDK's agent, which can't be had here: no push service; registering hands back a device token made on this device, and aliases are kept locally. receiveMessage(UMessage) delivers a pushed message in this process, to the message handler the app set.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_stub";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent sInstance;

    private Context context;
    private boolean debugMode;
    private boolean enabled;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void onAppStart() {
    }

    public void enable() {
        enable(null);
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        final String token = getDeviceToken();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(token);
                }
            });
        }
    }

    /** The token is made once and kept, like a device registration. */
    private String getDeviceToken() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    public boolean addAlias(String alias, String type) throws Exception {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alias_" + type, alias).apply();
        return true;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** A message the push service delivers: it reaches the app's handler on the main thread while push is enabled. */
    public void receiveMessage(final com.umeng.message.entity.UMessage message) {
        if (!enabled || messageHandler == null) {
            return;
        }
        final UmengMessageHandler handler = messageHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.dealWithCustomMessage(context, message);
            }
        });
    }
}
