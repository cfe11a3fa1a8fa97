/*
 * Holds getHttpBitmap, which returns null for any url.
 */
package com.app.pinealgland.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap getHttpBitmap(String url) {
        return null;
    }

}
