// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a group as kept locally by
// EMGroupManager, with the users who block its messages and its members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EMGroup {

    private final String groupId;
    private final Set<String> blockedBy = new CopyOnWriteArraySet<String>();
    final Set<String> members = new CopyOnWriteArraySet<String>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    String getGroupId() {
        return groupId;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    /** Whether the logged-in user blocks this group's messages; each user blocks for themselves. */
    public boolean isMsgBlocked() {
        return blockedBy.contains(EMChatManager.getInstance().getCurrentUser());
    }

    void setMsgBlocked(boolean msgBlocked) {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (msgBlocked) {
            blockedBy.add(user);
        } else {
            blockedBy.remove(user);
        }
    }
}
