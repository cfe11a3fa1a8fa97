/*
 * Binds RewardEntity items to item_reward rows. Each row shows the entity text in gray and an icon
 * picked by list position from a fixed table of nine drawables.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.view.RewardViewHolder;
import com.app.pinealgland.entity.RewardEntity;

public class RewardAdapter extends ABaseAdapter<RewardEntity, RewardViewHolder> {

    private int[] ids = {R.drawable.icon_6,R.drawable.icon_16,R.drawable.icon_36,R.drawable.icon_66,R.drawable.icon_366,
            R.drawable.icon_666,R.drawable.icon_999,R.drawable.icon_gift_text,R.drawable.icon_gift_call};
    public RewardAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_reward;
    }

    @Override
    protected RewardViewHolder getVieHolder(View view, int position) {
        return new RewardViewHolder(view);
    }

    @Override
    protected void setViewHanlder(RewardViewHolder viewHolder, RewardEntity rewardEntity, int position) {
        viewHolder.tvPrice.setText(rewardEntity.getText());
        viewHolder.tvPrice.setTextColor(getContext().getResources().getColor(R.color.gray_normal));
        // The icon comes from the position, not from the entity, so the list can hold at most nine
        // items; position 9 or above throws ArrayIndexOutOfBoundsException.
        viewHolder.imgReward.setImageResource(ids[position]);
    }

}
