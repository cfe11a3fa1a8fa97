/*
 * Lists the groups the user has joined and mixes in chat state from the Easemob SDK. Each page
 * request goes to GroupModel.getGroupList with type "1" and false. Each bind then takes the
 * group's conversation by group number and uses it twice: for the last message's time and text,
 * and for the unread badge. A tap starts ChatActivity in group mode, with the group number as the
 * chat id.
 */
package com.app.pinealgland.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.GroupEntity;
import com.app.pinealgland.utils.DataUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The user's groups, latest chat first, each with its last message and unread count. A tap opens
 * the group chat.
 */
public class GroupAdapter extends PageAdapter<GroupEntity, GroupAdapter.ViewHolder> {

    public GroupAdapter(Context context, int pageSize) {
        super(context, pageSize);
    }

    @Override
    protected IDataQuery<GroupEntity> getDataQuery() {
        return new IDataQuery<GroupEntity>() {
            @Override
            public List<GroupEntity> query(int page, int pageSize) {
                // The synchronous path yields no rows; only queryAsync supplies data.
                return null;
            }

            @Override
            public void queryAsync(int page, int pageSize, IQueryDataResponse<List<GroupEntity>> iResponse) {
                // type "1": joined groups, sorted by last chat time
                new GroupModel().getGroupList(iResponse, "1", false);
            }
        };
    }

    @Override
    protected ViewHolder getVieHolder(View convertView, int position) {
        return new ViewHolder(convertView);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_group;
    }

    @Override
    protected void setViewHanlder(ViewHolder vh, final GroupEntity entity, int position) {
        ImageLoader.getInstance().displayImage(entity.getIcon(), vh.thumb);
        vh.nameLabel.setText(entity.getGroupName());

        // The same conversation object feeds both the last-message line and the unread badge
        // below, so both reflect one read of SDK state.
        EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getGroupNo());
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            // The message time is divided by 1000 before formatting, so 1500000123456 is passed to
            // getStandardDate as 1500000123.
            vh.msgTime.setText(DataUtil.getStandardDate(lastMessage.getMsgTime() / 1000));
            // Text messages show their body. Images and voice show fixed placeholders. Every other
            // type shows a generic "new message" label.
            switch (lastMessage.getType()) {
                case TXT:
                    // The cast relies on TXT messages carrying a TextMessageBody.
                    vh.msgLabel.setText(((TextMessageBody) lastMessage.getBody()).getMessage());
                    break;
                case IMAGE:
                    vh.msgLabel.setText("[图片]");
                    break;
                case VOICE:
                    vh.msgLabel.setText("[语音]");
                    break;
                default:
                    vh.msgLabel.setText("新的消息");
                    break;
            }
        } else {
            // Each branch sets both the time and the message label, so a row view bound to a group
            // with no messages does not keep text from an earlier bind.
            vh.msgTime.setText("");
            vh.msgLabel.setText(entity.getGroupDescription());
        }

        // A count of 0 or less hides the badge. A count of 3 shows "3" and makes the badge visible
        // again, because an earlier bind may have hidden it.
        if (conversation.getUnreadMsgCount() <= 0) {
            vh.msgNumLabel.setVisibility(View.GONE);
        } else {
            vh.msgNumLabel.setText("" + conversation.getUnreadMsgCount());
            vh.msgNumLabel.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind so that it captures this row's entity; a
        // listener from an earlier bind would open the wrong group.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                // The "uid" extra carries the group number, not a user id; chatType tells
                // ChatActivity to treat it as a group.
                intent.putExtra("uid", entity.getGroupNo());
                intent.putExtra("groupName", entity.getGroupName());
                intent.putExtra("chatType", ChatPresenter.CHATTYPE_GROUP);
                intent.putExtra("isBlocking", entity.getIsBlocking());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Keeps the root view as itemView so the bind can attach the row's click listener to it.
     */
    static class ViewHolder extends BaseViewHolder {
        View itemView;
        ImageView thumb;
        TextView nameLabel;
        TextView msgLabel;
        TextView msgTime;
        TextView msgNumLabel;

        ViewHolder(View rootView) {
            super(rootView);
            itemView = rootView;
            thumb = (ImageView) rootView.findViewById(R.id.thumb);
            nameLabel = (TextView) rootView.findViewById(R.id.nameLabel);
            msgLabel = (TextView) rootView.findViewById(R.id.msgLabel);
            msgTime = (TextView) rootView.findViewById(R.id.msgTime);
            msgNumLabel = (TextView) rootView.findViewById(R.id.msgNumLabel);
        }
    }
}
