/*
 * Holds the views of one message list row. Each view is looked up once by id in the constructor,
 * so an adapter can fill the row's name, count, text, time, thumbnail and badge without searching
 * the view tree again.
 */
package com.app.pinealgland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.R;

public class MsgViewHolder extends BaseViewHolder {
    TextView nameLabel;
    TextView msgNumLabel;
    TextView msgLabel;
    TextView msgTime;
    ImageView thumb,vLabel;
    LinearLayout msgBtn;

    public MsgViewHolder(View view) {
        super(view);
        nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        msgTime = (TextView) view.findViewById(R.id.msgTime);
        msgNumLabel = (TextView) view.findViewById(R.id.msgNumLabel);
        msgLabel = (TextView) view.findViewById(R.id.msgLabel);
        // msgBtn is bound to the msg_layout container rather than a button, so the cast requires
        // that id to be a LinearLayout in the row layout.
        msgBtn= (LinearLayout) view.findViewById(R.id.msg_layout);
        vLabel = (ImageView) view.findViewById(R.id.vLabel);
    }

}
