// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: SDK entry point. init(Context)
// gives the stand-in the application context it keeps its files under (see PathUtil).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static EMChat instance;

    private Context appContext;

    private EMChat() {
    }

    public static synchronized EMChat getInstance() {
        if (instance == null) {
            instance = new EMChat();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }
}
