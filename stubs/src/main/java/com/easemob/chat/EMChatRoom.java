// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a joined chat room (callers only
// receive it from joinChatRoom).
package com.easemob.chat;

public class EMChatRoom {

    private final String roomId;

    EMChatRoom(String roomId) {
        this.roomId = roomId;
    }
}
