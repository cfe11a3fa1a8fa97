/*
 * Main screen callbacks: toasts, unread-message labels, and navigation to the call, audio, topic,
 * story and comment screens, some by Intent and some by id.
 */
package com.app.pinealgland.activity.view;

import android.content.Intent;

public interface IMainView {

    void showMainToast(String message, boolean show);

    void updateMineMsgLabel(int unReadMsgCount);

    void updateUnReadMsgLabel();

    void gotoCallIn(Intent intent);

    void gotoAudio(String sid);

    void gotoHuDong();

    void gotoTopicDetail(Intent intent);

    void gotoLongStory(Intent intent);

    void gotoLongStoryComment(String conId);
}
