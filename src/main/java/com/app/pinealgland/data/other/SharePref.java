package com.app.pinealgland.data.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pinealgland.AppApplication;

/**
 * The app's key/value settings, kept in one SharedPreferences file.
 */
public class SharePref {

    private static final String PREF_NAME = "pinealgland_pref";

    private static SharePref sInstance;

    private final Context mContext;
    private SharedPreferences mPref;

    private SharePref(Context context) {
        mContext = context;
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The settings of the running application (made anew when the application is).
     */
    public static synchronized SharePref getInstance() {
        if (sInstance == null || sInstance.mContext != AppApplication.getApp()) {
            sInstance = new SharePref(AppApplication.getApp());
        }
        return sInstance;
    }

    /**
     * Returns null when the key has never been saved.
     */
    public String getString(String key) {
        return mPref.getString(key, null);
    }

    public void saveString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return mPref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mPref.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    /**
     * Counters and seconds kept per order id (or per named counter); 0 when absent.
     */
    public int getCallTime(String key) {
        return (int) mPref.getLong(callTimeKey(key), 0L);
    }

    /**
     * Takes a long so that a day-end time stamp (DataUtil.getTodayEnd) fits as well.
     */
    public void setCallTime(String key, long value) {
        mPref.edit().putLong(callTimeKey(key), value).apply();
    }

    private static String callTimeKey(String key) {
        return "call_time_" + key;
    }
}
