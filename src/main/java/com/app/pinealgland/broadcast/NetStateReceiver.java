/*
 * Recomputes connectivity on every broadcast by asking NetworkUtil.isOnline, without reading the
 * intent's extras, stores the answer in the static AppApplication.isConnected flag that other code
 * reads, and logs it.
 */
package com.app.pinealgland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.injection.util.NetworkUtil;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and keeps AppApplication.isConnected current.
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppApplication.isConnected = NetworkUtil.isOnline(context);
        MyLog.i("network connected: " + AppApplication.isConnected);
    }
}
