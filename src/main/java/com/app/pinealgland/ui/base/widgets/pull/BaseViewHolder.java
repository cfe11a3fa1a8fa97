/*
 * Gives every row holder click and long-press listeners on its item view that look up the current
 * adapter position and hand it to the subclass's onItemClick or onItemLongclik; binding goes
 * through onBindViewHolder(position), which BaseListAdapter calls.
 */
package com.app.pinealgland.ui.base.widgets.pull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder for BaseListAdapter. A tap or long press on the row is passed on with the row's
 * adapter position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than stored at bind time, so it stays
                // correct after rows move; NO_POSITION (row being removed or layout pending) drops
                // the tap.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();
                // With no position the press is not consumed and the subclass is not asked.
                return position != RecyclerView.NO_POSITION && onItemLongclik(v, position);
            }
        });
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View view, int position);

    public abstract boolean onItemLongclik(View view, int position);
}
