package com.app.pinealgland.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import java.io.File;

/**
 * Loads a chat image's thumbnail off the UI thread, caches it in ImageCache under the thumbnail
 * path and shows it; a click then opens ShowBigImage.
 * execute(thumbnailPath, localFullSizePath, remotePath, chatType, imageView, activity, message).
 * The thumbnail comes from the thumbnail file, else is scaled down from the full-size file, else
 * from the remote path (the IM keeps no file server, so a "remote" copy is a local file).
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

    private static final int THUMBNAIL_SIZE = 160;

    private ImageView iv;
    private String thumbnailPath;
    private String localFullSizePath;
    private String remotePath;
    private Activity activity;
    private EMMessage message;

    @Override
    protected Bitmap doInBackground(Object... args) {
        thumbnailPath = (String) args[0];
        localFullSizePath = (String) args[1];
        remotePath = (String) args[2];
        iv = (ImageView) args[4];
        activity = (Activity) args[5];
        message = (EMMessage) args[6];
        if (new File(thumbnailPath).exists()) {
            return ImageUtils.decodeScaleImage(thumbnailPath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        if (localFullSizePath != null && new File(localFullSizePath).exists()) {
            return ImageUtils.decodeScaleImage(localFullSizePath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        if (remotePath != null && new File(remotePath).isFile()) {
            return ImageUtils.decodeScaleImage(remotePath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        if (image == null) {
            return;
        }
        iv.setImageBitmap(image);
        ImageCache.getInstance().put(thumbnailPath, image);
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShowBigImage.class);
                File file = localFullSizePath != null ? new File(localFullSizePath) : null;
                if (file != null && file.exists()) {
                    intent.putExtra("uri", Uri.fromFile(file));
                } else {
                    ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                    intent.putExtra("secret", imgBody.getSecret());
                    intent.putExtra("remotepath", remotePath);
                }
                // Opening a received one-to-one image acks it as read (retried on a later click
                // if the ack fails).
                if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                        && message.getChatType() != EMMessage.ChatType.GroupChat) {
                    try {
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                        message.isAcked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                activity.startActivity(intent);
            }
        });
    }
}
