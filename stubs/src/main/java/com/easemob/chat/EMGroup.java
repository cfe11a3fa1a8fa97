// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a group as kept locally by
// EMGroupManager, with its message-block flag.
package com.easemob.chat;

public class EMGroup {

    private final String groupId;
    private boolean msgBlocked;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    String getGroupId() {
        return groupId;
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    void setMsgBlocked(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }
}
