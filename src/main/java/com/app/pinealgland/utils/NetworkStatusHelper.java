/*
 * Answers two connectivity questions: whether the device is online, which is left to
 * NetworkUtil.isOnline, and whether the active network is a connected Wi-Fi link, which is read
 * straight from ConnectivityManager.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.pinealgland.injection.util.NetworkUtil;

/**
 * Network state checks.
 */
public class NetworkStatusHelper {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isOnline(context);
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default network this is null, and the check below then gives false instead of
        // throwing.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
