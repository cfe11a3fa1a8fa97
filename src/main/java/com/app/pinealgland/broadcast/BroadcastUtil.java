package com.app.pinealgland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers receivers with the context itself (not LocalBroadcastManager): the actions used here
 * are system broadcasts (CONNECTIVITY_ACTION) or actions other code sends and receives through
 * Context.sendBroadcast/registerReceiver ("push_msg").
 */
public class BroadcastUtil {

    public static void registerCustomReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        context.registerReceiver(receiver, filter);
    }

    public static void unRegisterCustomReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
