/*
 * Turns each incoming message into a status-bar notice with a tap target and a running count.
 * onNewMsg picks the target screen, bumps the single or group counter, and reposts under one of
 * two fixed ids, so a new notice replaces the earlier one of its kind. reset and resetGroup zero a
 * counter and remove the matching notice. All three are synchronized, so the counts stay
 * consistent across threads. On Android O and later, the channel made in the constructor must
 * exist before any notice is posted.
 */
package com.app.pinealgland.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.easemob.chat.EMMessage;

/**
 * Status-bar notices for new IM messages while the app is in the background: one notice for
 * single chats and one for groups, each showing the latest "name: text" and the count since the
 * last reset. Tapping opens the chat (the system notices screen for uid 10000).
 */
public class Notifier {

    private static final int NOTIFY_ID = 341;
    private static final int GROUP_NOTIFY_ID = 365;
    private static final String CHANNEL_ID = "im_message";

    private final Context appContext;
    private final NotificationManager notificationManager;
    /**
     * Counts since the last reset; each post shows the incremented value, so three single-chat
     * messages show 1, 2, then 3.
     */
    private int notificationNum;
    private int groupNotificationNum;

    public Notifier(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered once per Notifier; posts on O and later reference CHANNEL_ID and need
            // this channel to exist.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public synchronized void onNewMsg(EMMessage message) {
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        // A missing "name" attribute still yields the separator, giving content such as ": hello".
        String content = message.getStringAttribute("name", "") + ": " + getContent(message);
        Intent intent;
        // Checked before the group test, so messages from uid 10000 open the system screen even in
        // a group.
        if ("10000".equals(message.getFrom())) {
            intent = SystemMessageActivity.getStartIntent(appContext, "10000");
        } else if (isGroup) {
            // For a group the conversation key is the recipient, which is the group, not the
            // sender.
            intent = ChatActivity.getStartIntent(appContext, message.getTo());
            intent.putExtra("chatType", ChatPresenter.CHATTYPE_GROUP);
            intent.putExtra("groupName", message.getStringAttribute("groupName", ""));
        } else {
            intent = ChatActivity.getStartIntent(appContext, message.getFrom());
        }
        // Required because the activity is started from an application context outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int count;
        if (isGroup) {
            count = ++groupNotificationNum;
        } else {
            count = ++notificationNum;
        }
        // The id is also the PendingIntent request code, so each kind keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT swaps in the latest chat target.
        int id = isGroup ? GROUP_NOTIFY_ID : NOTIFY_ID;
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setTicker(content)
                .setContentText(content)
                .setNumber(count)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(id, notification);
    }

    /**
     * Clears only the single-chat counter and notice; the group ones are left as they are.
     */
    public synchronized void reset() {
        notificationNum = 0;
        notificationManager.cancel(NOTIFY_ID);
    }

    public synchronized void resetGroup() {
        groupNotificationNum = 0;
        notificationManager.cancel(GROUP_NOTIFY_ID);
    }

    /**
     * Image and voice messages get a fixed label; other types go through getMsgContent, which
     * returns "" for anything but text.
     */
    private String getContent(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            default:
                return ImHelper.getInstance().getMsgContent(message);
        }
    }
}
