// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: groups kept locally for the
// process. There is no group server, so "from server" means this local table; EMChatManager drops
// incoming messages of a blocked group and delivers a group message sent here to the group's other
// members, whom the app's server (the backend stand-in) adds and removes as groups are created,
// joined and left.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

public class EMGroupManager {

    private static EMGroupManager instance;

    private final Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();

    private EMGroupManager() {
    }

    public static synchronized EMGroupManager getInstance() {
        if (instance == null) {
            instance = new EMGroupManager();
        }
        return instance;
    }

    /**
     * Null when the group is not known locally.
     */
    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        checkLoggedIn();
        EMGroup group = groups.get(groupId);
        return group != null ? group : new EMGroup(groupId);
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    /**
     * Adds the users to the group, which is created when not known yet. The app's server does this;
     * it needs nobody logged in here.
     */
    public synchronized void addUsersToGroup(String groupId, String[] newmembers) {
        group(groupId).members.addAll(Arrays.asList(newmembers));
    }

    public synchronized void removeUserFromGroup(String groupId, String username) {
        group(groupId).members.remove(username);
    }

    public synchronized void blockGroupMessage(String groupId) throws EaseMobException {
        checkLoggedIn();
        group(groupId).setMsgBlocked(true);
    }

    public synchronized void unblockGroupMessage(String groupId) throws EaseMobException {
        checkLoggedIn();
        group(groupId).setMsgBlocked(false);
    }

    boolean isBlocked(String groupId) {
        EMGroup group = groupId == null ? null : groups.get(groupId);
        return group != null && group.isMsgBlocked();
    }

    private EMGroup group(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            groups.put(groupId, group);
        }
        return group;
    }

    private void checkLoggedIn() throws EaseMobException {
        if (!EMChatManager.getInstance().isLoggedIn()) {
            throw new EaseMobException("not logged in");
        }
    }
}
