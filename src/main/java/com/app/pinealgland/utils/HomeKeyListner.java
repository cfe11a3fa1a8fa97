package com.app.pinealgland.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the HOME key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey") while its activity
 * lives, and notes that the app went to the background that way.
 */
public class HomeKeyListner {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private static boolean sBackGroud = false;

    private Context mContext;
    private BroadcastReceiver mReceiver;

    public HomeKeyListner(Context context) {
        mContext = context;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                        && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                    sBackGroud = true;
                }
            }
        };
    }

    public void start() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * True once after the HOME key sent the app to the background; reading it clears it, so the
     * next return to the front is counted once.
     */
    public static boolean isBackGroud() {
        boolean backGroud = sBackGroud;
        sBackGroud = false;
        return backGroud;
    }
}
