// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a group as kept locally by
// EMGroupManager, with its message-block flag and its members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup {

    private final String groupId;
    private boolean msgBlocked;
    final List<String> members = new CopyOnWriteArrayList<String>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    String getGroupId() {
        return groupId;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    void setMsgBlocked(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }
}
