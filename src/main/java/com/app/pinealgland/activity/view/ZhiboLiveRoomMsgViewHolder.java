package com.app.pinealgland.activity.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;

/**
 * Row of the live room chat (item_zhibo_room_msg): sender name, message text and the system
 * notice panel shown to the seller.
 */
public class ZhiboLiveRoomMsgViewHolder extends BaseViewHolder {
    public TextView user_name;
    public TextView msg;
    public LinearLayout layout;
    public TextView tvSystemMsg;

    public ZhiboLiveRoomMsgViewHolder(View view) {
        super(view);
        user_name = (TextView) view.findViewById(R.id.user_name);
        msg = (TextView) view.findViewById(R.id.msg);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        tvSystemMsg = (TextView) view.findViewById(R.id.tv_system_msg);
    }
}
