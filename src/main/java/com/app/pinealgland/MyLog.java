/*
 * Sends messages to android.util.Log under one fixed tag; String.valueOf lets a null message
 * through as the text "null".
 */
package com.app.pinealgland;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class MyLog {
    private static final String TAG = "pinealgland";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
