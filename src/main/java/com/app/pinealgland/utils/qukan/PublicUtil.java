/*
 * Shows a message as a Toast for the long or the short system duration.
 */
package com.app.pinealgland.utils.qukan;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for the live screens.
 */
public class PublicUtil {

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
