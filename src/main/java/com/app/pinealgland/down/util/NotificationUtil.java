package com.app.pinealgland.down.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.app.pinealgland.R;

/**
 * Status-bar notices of the downloader.
 */
public class NotificationUtil {

    /**
     * Tells the user that the file at this url is being downloaded; one notice per url.
     */
    public static void notificationForDLAPK(Context context, String url) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push_icon)
                .setTicker("开始下载")
                .setContentTitle("开始下载")
                .setContentText(url)
                .setAutoCancel(true);
        nm.notify(url.hashCode(), builder.build());
    }
}
