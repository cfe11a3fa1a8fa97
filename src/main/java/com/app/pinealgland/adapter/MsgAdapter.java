package com.app.pinealgland.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.SysChatActivity;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DataUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Paged conversation list; each row shows the last Easemob message, the unread count and the
 * user's badge.
 */
class MsgAdapter extends PageAdapter<MsgEntity, MsgViewHolder> {

    private Context context;
    ArrayList<MsgViewHolder> ViewHolderlist = new ArrayList<>();

    public MsgAdapter(Context context, int pageSize) {
        super(context, pageSize);
        this.context = context;
    }

    @Override
    protected IDataQuery<MsgEntity> getDataQuery() {
        return new MsgQueryData();
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_msg;
    }


    @Override
    protected MsgViewHolder getVieHolder(View convertView, int position) {
        return new MsgViewHolder(convertView);
    }

    @Override
    protected void setViewHanlder(final MsgViewHolder vh, final MsgEntity entity, final int position) {
        // The conversation is looked up by the user's uid.
        final EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getUserInfo().getUid());
        final EMMessage lastMEssage = conversation.getLastMessage();
        ViewHolderlist.add(vh);
        vh.nameLabel.setText(entity.getUserInfo().getName());
        // Uids 10000 and 80000 get their own name colours; all others use gray_normal.
        if (entity.getUserInfo().getUid().equals("10000")) {
            vh.nameLabel.setTextColor(context.getResources().getColor(R.color.listener_tag_red));
        } else if (entity.getUserInfo().getUid().equals("80000")) {
            vh.nameLabel.setTextColor(context.getResources().getColor(R.color.bg_default_color));
        } else {
            vh.nameLabel.setTextColor(context.getResources().getColor(R.color.gray_normal));
        }

        if (lastMEssage != null) {
            // Message time is divided by 1000 before formatting and storing, e.g. 1500000000123
            // becomes 1500000000. receiveTime holds the same unit.
            vh.msgTime.setText(DataUtil.getStandardDate(lastMEssage.getMsgTime() / 1000));
            entity.setReceiveTime(lastMEssage.getMsgTime()/1000);
            switch (lastMEssage.getType()) {
                case TXT:
                    TextMessageBody txtBody = (TextMessageBody) lastMEssage.getBody();
                    vh.msgLabel.setText(txtBody.getMessage());
                    // If the last message is the call-invite text and not the only message, it is
                    // removed from the conversation during binding. This bind still shows its
                    // text; the next bind previews whatever is last then.
                    if(txtBody.getMessage().equals(Msg.SPECIAL_WORD_INVITE_CALL) &&  conversation.getMsgCount()>1){
                        conversation.removeMessage(lastMEssage.getMsgId());
                    }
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
        }

        // An unread count of zero or less hides the badge.
        if (conversation.getUnreadMsgCount() <= 0) {
            vh.msgNumLabel.setVisibility(View.GONE);
        } else {
            vh.msgNumLabel.setText("" + conversation.getUnreadMsgCount());
            vh.msgNumLabel.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(User.getUserPic(entity.getUserInfo().getUid(), "normal.png"), vh.thumb);
        MsgEntity.UserInfo userInfo = entity.getUserInfo();
        UserViewHelper.loadAllUserTypeLevelImg(vh.vLabel, userInfo.getUid(), userInfo.getType(), userInfo.getIsV());
        // The level badge is loaded first, then hidden for uids 10000 and 80000.
        if(entity.getUserInfo().getUid().equals("10000") || entity.getUserInfo().getUid().equals("80000")){
            vh.vLabel.setVisibility(View.GONE);
        }

        vh.msgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on group conversations do nothing. Uid 10000 opens SysChatActivity through
                // gotoSysChat; every other uid opens ChatActivity through gotoChat.
                if (!isGroup(entity)) {
                    if (entity.getUserInfo().getUid().equals("10000")) {
                        gotoSysChat(entity, vh);
                    } else {
                        gotoChat(entity, vh);
                    }
                }
            }
        });

        vh.msgBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only uids 10000 and 80000 get a refusal toast. Returning true consumes every
                // long press, so no click follows it.
                switch (entity.getUserInfo().getUid()) {
                    case "10000":
                        showToast("亲不能删除系统通知哦~", false);
                        break;
                    case "80000":
                        showToast("亲不能删除客服哦~", false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }


    /**
     * On confirm, the row is dropped and the Easemob conversation for the uid is deleted. The
     * unread label is then refreshed, and the conversation fetched again for that uid is marked
     * read.
     */
    public void showDelDialog(final MainActivity activity, final MsgEntity entity, final MsgAdapter adapter) {
        final Dialog dialog = SysAlertDialog.buildAlertDialog(activity, "您确定删除和【" + entity.getUserInfo().getName().toString() + "】的会话吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.remove(entity);
                adapter.getList().remove(entity);
                EMChatManager.getInstance().deleteConversation(entity.getUserInfo().getUid());
                activity.updateUnReadMsgLabel();
                EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getUserInfo().getUid());
                conversation.markAllMessagesAsRead();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();

    }


    private void gotoChat(MsgEntity entity, MsgViewHolder vh) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("uid", entity.getUserInfo().getUid());
        intent.putExtra("type", entity.getUserInfo().getType());
        intent.putExtra("sid", entity.getSid());
        // Hides the row's unread badge at once; the count is read again on the next bind.
        vh.msgNumLabel.setVisibility(View.GONE);
        context.startActivity(intent);
    }

    private void gotoSysChat(MsgEntity entity, MsgViewHolder vh) {
        Intent intent = new Intent(context, SysChatActivity.class);
        intent.putExtra("uid", entity.getUserInfo().getUid());
        intent.putExtra("type", entity.getUserInfo().getType());
        intent.putExtra("sid", entity.getSid());
        vh.msgNumLabel.setVisibility(View.GONE);
        context.startActivity(intent);
    }

    // 是否是群聊
    private boolean isGroup(MsgEntity msgEntity) {
        if ("100".equals(msgEntity.getUserInfo().getType())) {
            return true;
        } else {
            return false;
        }
    }

}
