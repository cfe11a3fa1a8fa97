package com.app.pinealgland.activity.view;

import android.view.View;
import android.widget.ImageView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;

/**
 * Row of the live reward amount list (item_zhibo_reward): only the reward icon.
 */
public class ZhiboRewardViewHolder extends BaseViewHolder {
    public ImageView imgReward;

    public ZhiboRewardViewHolder(View view) {
        super(view);
        imgReward = (ImageView) view.findViewById(R.id.img_reward);
    }
}
