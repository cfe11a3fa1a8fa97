package com.app.pinealgland.im;

import android.os.Environment;

public class CommonUtils {

    /**
     * True when external storage is mounted (voice and camera files need it).
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
