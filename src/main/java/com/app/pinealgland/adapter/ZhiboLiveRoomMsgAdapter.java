/*
 * Renders live-room chat messages into item_zhibo_room_msg rows and picks the style from the
 * entity's type string. Type "2" hides the user name; when its sell uid matches the current
 * Account uid it shows the sell message plus a system notice panel. Types "3" and "4" hide the
 * name and colour the text. Any other type shows "username:" before the message.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.view.ZhiboLiveRoomMsgViewHolder;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.RoomMsgEntity;

public class ZhiboLiveRoomMsgAdapter extends ABaseAdapter<RoomMsgEntity, ZhiboLiveRoomMsgViewHolder> {


    public ZhiboLiveRoomMsgAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_zhibo_room_msg;

    }

    @Override
    protected ZhiboLiveRoomMsgViewHolder getVieHolder(View view, int position) {
        return new ZhiboLiveRoomMsgViewHolder(view);
    }

    @Override
    protected void setViewHanlder(ZhiboLiveRoomMsgViewHolder viewHolder, RoomMsgEntity roomMsgEntity, int position) {
        // Each bind first restores the hidden panel, white text and black shadow, so settings made
        // for one type do not carry over when a row is bound again with another.
        viewHolder.layout.setVisibility(View.GONE);
        viewHolder.msg.setTextColor(Color.parseColor("#ffffff"));
        viewHolder.msg.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));
        // getType() is dereferenced directly, so a null type throws NullPointerException.
        if (roomMsgEntity.getType().equals("2")) {
            viewHolder.user_name.setVisibility(View.GONE);
            // The isEmpty check runs before equals, so a null or empty sell uid falls back to
            // showing the plain message.
            if (!TextUtils.isEmpty(roomMsgEntity.getSellUid())&&roomMsgEntity.getSellUid().equals(Account.getInstance().getUid())) {
                viewHolder.msg.setText(roomMsgEntity.getSellMsg());
                viewHolder.layout.setVisibility(View.VISIBLE);
                // Without a fore message the notice appears alone after the prefix; otherwise the
                // fore message and the notice are joined by a newline under the same prefix.
                if (TextUtils.isEmpty(roomMsgEntity.getForeMsg()))
                    viewHolder.tvSystemMsg.setText("松果消息：" + roomMsgEntity.getNoticeMsg());
                else
                    viewHolder.tvSystemMsg.setText("松果消息：" + roomMsgEntity.getForeMsg() + "\n" + roomMsgEntity.getNoticeMsg());
            } else {
                viewHolder.msg.setText(roomMsgEntity.getMsg());

            }

        } else if (roomMsgEntity.getType().equals("3")) {

            viewHolder.user_name.setVisibility(View.GONE);
            viewHolder.msg.setTextColor(Color.parseColor("#ffcc00"));
            viewHolder.msg.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));
            viewHolder.msg.setText(roomMsgEntity.getMsg());

        } else if (roomMsgEntity.getType().equals("4")) {
            viewHolder.user_name.setVisibility(View.GONE);
            viewHolder.msg.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));
            // Type 4 takes its colour from the station_qinzi resource instead of a literal colour.
            viewHolder.msg.setTextColor(getContext().getResources().getColor(R.color.station_qinzi));
            viewHolder.msg.setText(roomMsgEntity.getMsg());
        } else {
            viewHolder.user_name.setVisibility(View.VISIBLE);
            viewHolder.user_name.setText(roomMsgEntity.getUsername()+":");
            viewHolder.msg.setText(roomMsgEntity.getMsg());

        }

    }
}
