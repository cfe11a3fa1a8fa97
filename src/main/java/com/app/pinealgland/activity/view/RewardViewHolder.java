package com.app.pinealgland.activity.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;

/**
 * Row of the reward amount list (item_reward): the reward icon and its price text.
 */
public class RewardViewHolder extends BaseViewHolder {
    public TextView tvPrice;
    public ImageView imgReward;

    public RewardViewHolder(View view) {
        super(view);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        imgReward = (ImageView) view.findViewById(R.id.img_reward);
    }
}
