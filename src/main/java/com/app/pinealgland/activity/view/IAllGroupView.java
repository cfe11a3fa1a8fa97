package com.app.pinealgland.activity.view;

import android.content.Intent;

import com.app.pinealgland.entity.GroupEntity;

/**
 * Screen-side callbacks for the all-groups list; buying and applying each open their own dialog
 * for a GroupEntity.
 */
public interface IAllGroupView {

    void refreshGroupList();

    void showTips(String message);

    /**
     * conId, groupName and isBlocking are passed through together to the chat screen.
     */
    void toChatActivity(String conId, String groupName, String isBlocking);

    void showBuyDialog(GroupEntity entity);

    void showApplyDialog(GroupEntity entity);

    void toPayWayActivity(Intent intent);
}
