// Stand-in for the UMeng push SDK's log helper, which can't be had here: writes to android.util.Log.
package com.umeng.common.message;

public class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
