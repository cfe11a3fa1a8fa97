/*
 * Returns the device's ANDROID_ID secure setting, read through the context's content resolver.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemUtil {
    /**
     * 获取手机唯一标识
     *
     * @return
     */
    public static String getAndroidId(Context context) {
        String AndroidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return AndroidID;
    }
}
