/*
 * Runs the group list screen through IAllGroupView and keeps no list of its own: each list method
 * works on the list its caller passes in, then asks the view to redraw. A tap is routed by
 * membership and by the price that getPrice parses. The dialog body is built here, join requests
 * go through GroupModel, and buying is handed to the pay screen as an Intent. Last message times
 * from the Easemob group chats decide the list order. reset clears the group cache that GroupModel
 * keeps statically.
 */
package com.app.pinealgland.activity.presender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.PaywayActivity;
import com.app.pinealgland.activity.listener.OnApplyListener;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.activity.view.IAllGroupView;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GroupEntity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group list logic shared by AllGroupActivity and GroupFragment: a tap on a group opens its chat
 * for members, otherwise an apply dialog for a free group or a buy dialog for a paid one.
 */
public class AllGroupPresenter {

    /**
     * Receives all navigation, dialogs and tips; it is set once in the constructor and never
     * replaced.
     */
    private IAllGroupView mAllGroupView;

    private GroupModel mGroupModel;

    public AllGroupPresenter(IAllGroupView allGroupView) {
        mAllGroupView = allGroupView;
        mGroupModel = new GroupModel();
    }

    /**
     * memberStatus "1" means the user is in the group.
     */
    public void onClickItem(GroupEntity entity) {
        if ("1".equals(entity.getMemberStatus())) {
            mAllGroupView.toChatActivity(entity.getGroupNo(), entity.getGroupName(), entity.getIsBlocking());
        } else if (getPrice(entity) <= 0) {
            mAllGroupView.showApplyDialog(entity);
        } else {
            mAllGroupView.showBuyDialog(entity);
        }
    }

    /**
     * The dialog body for "apply" or "buy"; the caller wires its close and btn_confirm views.
     */
    public View setDialogView(Context context, String type, GroupEntity entity) {
        // The view is inflated with a null parent, so the root's layout params are not applied
        // until the caller puts it into a dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_group_join, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_group_name);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_group_content);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        tvName.setText(entity.getGroupName());
        // Any type other than "buy", null included, gets the apply text and the group description.
        if ("buy".equals(type)) {
            tvContent.setText("付费群组，加入需支付￥" + entity.getPrice());
            btnConfirm.setText("立即购买");
        } else {
            tvContent.setText(entity.getGroupDescription());
            btnConfirm.setText("申请加入");
        }
        return view;
    }

    public void apply(GroupEntity entity) {
        // Both outcomes only show the server's message; the list is not changed here, so a new
        // member still shows as a non-member until the list is reloaded.
        mGroupModel.applyGroup(Account.getInstance().getUid(), entity.getGroupNo(), entity.getIsBuild(), new OnApplyListener() {
            @Override
            public void onApplyFail(String message) {
                mAllGroupView.showTips(message);
            }

            @Override
            public void onApplySuccess(String message) {
                mAllGroupView.showTips(message);
            }
        });
    }

    /**
     * Opens the pay screen for a paid group (PaywayActivity type 11, param {"groupNo"}).
     */
    public void clickBuy(Activity activity, GroupEntity entity) {
        JSONObject param = new JSONObject();
        // If put fails, the stack trace is printed and the pay screen gets "{}" as its param.
        try {
            param.put("groupNo", entity.getGroupNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, PaywayActivity.class);
        intent.putExtra("type", PaywayActivity.TYPE_GROUP);
        // needmoney is the parsed float (0 when the price won't parse), while danjia passes the
        // price string as it came from the server.
        intent.putExtra("needmoney", getPrice(entity));
        intent.putExtra("danjia", entity.getPrice());
        intent.putExtra("name", entity.getGroupName());
        intent.putExtra("param", param.toString());
        intent.putExtra("isBuild", entity.getIsBuild());
        intent.putExtra("group_owner_id", entity.getOwnUid());
        mAllGroupView.toPayWayActivity(intent);
    }

    /**
     * Re-sorts the shown groups, latest group chat first.
     */
    public void updateGroupList(PageAdapter<GroupEntity, ?> adapter) {
        List<GroupEntity> list = adapter.getList();
        // Easemob keys group conversations by group id, which is why getUserName is compared with
        // getGroupNo below.
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        Iterator<EMConversation> it = conversations.values().iterator();
        while (it.hasNext()) {
            EMConversation conversation = it.next();
            // Single chats and conversations with no last message are skipped, so those groups
            // keep the time they already had.
            if (conversation.getType() != EMConversation.EMConversationType.GroupChat
                    || conversation.getLastMessage() == null) {
                continue;
            }
            // The scan goes over every group for each conversation, so every entry with a matching
            // number gets the time.
            for (GroupEntity entity : list) {
                if (conversation.getUserName().equals(entity.getGroupNo())) {
                    entity.setTime(conversation.getLastMessage().getMsgTime());
                }
            }
        }
        // Sorts the adapter's own list in place; this method does not notify the adapter.
        Collections.sort(list, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity lhs, GroupEntity rhs) {
                // Newest first: with times 500 and 300, rhs 300 is not greater, so the result is
                // -1 and 500 comes first. Equal times return 0, and Collections.sort is stable, so
                // tied groups keep their order.
                if (lhs.getTime() == rhs.getTime()) {
                    return 0;
                }
                return rhs.getTime() > lhs.getTime() ? 1 : -1;
            }
        });
    }

    /**
     * A group was renamed elsewhere.
     */
    public void refreshGroupInfo(List<GroupEntity> list, String groupNo, String name) {
        for (GroupEntity entity : list) {
            if (entity.getGroupNo().equals(groupNo)) {
                entity.setGroupName(name);
            }
        }
        mAllGroupView.refreshGroupList();
    }

    /**
     * The user left the group.
     */
    public void deleteSuccess(String groupNo, List<GroupEntity> list) {
        // Removing through the iterator avoids the ConcurrentModificationException that a for-each
        // loop would throw, and it drops every entry with that number.
        Iterator<GroupEntity> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getGroupNo().equals(groupNo)) {
                it.remove();
            }
        }
        mAllGroupView.refreshGroupList();
    }

    /**
     * Drops the cached group list when the screen goes away.
     */
    public void reset() {
        // The list is static in GroupModel, so this empties it for every screen that reads it.
        GroupModel.getGroupEntities().clear();
    }

    /**
     * A null or empty price gives 0, and so does a NumberFormatException, so any non-numeric price
     * counts as free.
     */
    private float getPrice(GroupEntity entity) {
        if (TextUtils.isEmpty(entity.getPrice())) {
            return 0;
        }
        try {
            return Float.parseFloat(entity.getPrice());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
