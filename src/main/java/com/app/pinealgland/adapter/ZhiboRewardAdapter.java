/*
 * Shows eight reward icons and highlights one selected position. The selection arrives as an
 * Integer posted on the default EventBus, which the constructor registers this adapter with.
 * OnEvent stores the position and redraws, so only the matching row gets the highlighted
 * background.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.view.ZhiboRewardViewHolder;
import com.app.pinealgland.entity.ZhiboRewardEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ZhiboRewardAdapter extends ABaseAdapter<ZhiboRewardEntity, ZhiboRewardViewHolder> {

    private int[] ids = {R.drawable.icon_6, R.drawable.icon_16, R.drawable.icon_36, R.drawable.icon_66, R.drawable.icon_136,
            R.drawable.icon_166, R.drawable.icon_666, R.drawable.icon_999};
    /**
     * Starts at 1, so the second icon is highlighted until an event arrives.
     */
    private int cliclPosition = 1;

    public ZhiboRewardAdapter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_zhibo_reward;
    }

    @Override
    protected ZhiboRewardViewHolder getVieHolder(View view, int position) {
        return new ZhiboRewardViewHolder(view);
    }

    @Override
    protected void setViewHanlder(ZhiboRewardViewHolder viewHolder, ZhiboRewardEntity rewardEntity, int position) {
        // The icon is indexed by position, so positions 0 to 7 are the only valid ones.
        viewHolder.imgReward.setImageResource(ids[position]);
        if (position == cliclPosition) {
            viewHolder.imgReward.setBackgroundResource(R.drawable.bg_zhibo_reward);
        } else {
            viewHolder.imgReward.setBackgroundResource(R.drawable.bg_white_corners);
        }
    }

    @Subscribe
    public void OnEvent(Integer position) {
        cliclPosition = position;
        notifyDataSetChanged();
    }
}
