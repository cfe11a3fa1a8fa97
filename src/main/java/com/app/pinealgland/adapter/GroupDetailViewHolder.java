/*
 * Holds the name label and the thumb and vLabel image views of one group detail row, looked up by
 * id once in the constructor so that binding does not search the view tree again.
 */
package com.app.pinealgland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;

public class GroupDetailViewHolder extends BaseViewHolder{

    TextView nameLabel;
    ImageView thumb;
    ImageView vLabel;

    public GroupDetailViewHolder(View rootView) {
        super(rootView);
        nameLabel = (TextView) rootView.findViewById(R.id.nameLabel);
        thumb = (ImageView) rootView.findViewById(R.id.thumb);
        vLabel = (ImageView) rootView.findViewById(R.id.vLabel);
    }
}
