/*
 * Shows the dates of one topic with single selection, kept as a selected flag on each
 * PopDateModel. A tap calls changSelected, which sets the flag on the tapped entry only. It then
 * redraws the list and sends that entry's money to the view's sum display. getSelectDate reads the
 * flags back later to find the pick.
 */
package com.app.pinealgland.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.PopDateModel;
import com.app.pinealgland.activity.presender.BuyPopularPresender;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;

/**
 * The dates of one display topic; one date is picked at a time and its price goes to the sum view.
 */
public class ShowDateAdapter extends ABaseAdapter<PopDateModel, ShowDateAdapter.ViewHolder> {

    /**
     * The view whose sum display receives the price of each pick.
     */
    private BuyPopularPresender.IBuyPopularView mBuyPopularView;

    public ShowDateAdapter(Context context, BuyPopularPresender.IBuyPopularView buyPopularView) {
        super(context);
        mBuyPopularView = buyPopularView;
    }

    /**
     * Picks the date at position and shows its price.
     */
    public void changSelected(int position) {
        // Every entry's flag is rewritten, so at most one stays selected. A position outside the
        // list, such as -1, clears them all.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
        // The guard means an out-of-range position clears the pick without updating the sum.
        if (position >= 0 && position < mList.size()) {
            mBuyPopularView.reflashSumView(mList.get(position).getMoney());
        }
    }

    /**
     * The picked date, or null when none is picked.
     */
    public PopDateModel getSelectDate() {
        // Returns the first entry whose flag is set. After changSelected, that is the only one.
        for (PopDateModel model : mList) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    @Override
    protected ViewHolder getVieHolder(View convertView, int position) {
        return new ViewHolder(convertView);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_show_date;
    }

    @Override
    protected void setViewHanlder(ViewHolder vh, PopDateModel entity, final int position) {
        vh.tvDate.setText(entity.getDateName());
        // Used dates show "已售完" in place of their price.
        if (entity.isUsed()) {
            vh.tvPrice.setText("已售完");
        } else {
            vh.tvPrice.setText("￥" + entity.getMoney());
        }
        // Both the selected state and the background are set on every bind, in both cases, so a
        // reused row view does not keep an old highlight.
        vh.itemView.setSelected(entity.isSelected());
        vh.itemView.setBackgroundColor(entity.isSelected() ? Color.parseColor("#2abbb4") : Color.parseColor("#f5f5f5"));
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per bind, so a tap selects the entry this row showed when
                // it was last bound.
                changSelected(position);
            }
        });
    }

    static class ViewHolder extends BaseViewHolder {
        View itemView;
        TextView tvDate;
        TextView tvPrice;

        ViewHolder(View rootView) {
            super(rootView);
            itemView = rootView;
            tvDate = (TextView) rootView.findViewById(R.id.tv_date);
            tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        }
    }
}
