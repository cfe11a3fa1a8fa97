/*
 * Live room screen callbacks: add a room message, add a progress view, remove the background
 * image, and refresh the list by message count.
 */
package com.app.pinealgland.activity.view;

import android.view.View;

import com.app.pinealgland.entity.RoomMsgEntity;

public interface ZhiboLiveView {

    void refreshRoomMsg(RoomMsgEntity msg);

    void addProgressView(View progressView);

    void removeBackgroundImage();

    void refreshListView(int msgCount);

}
