/*
 * Reports whether the device runs API level 14 or newer.
 */
package com.app.pinealgland.utils;

import android.os.Build;

public class VersionUtil {
    public static boolean isSDK4(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
