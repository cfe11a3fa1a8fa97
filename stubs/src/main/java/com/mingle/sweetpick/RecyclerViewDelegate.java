// Stand-in for the SweetSheet library, which can't be had here: shows the menu as a RecyclerView list.
package com.mingle.sweetpick;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.entity.MenuEntity;

import java.util.List;

public class RecyclerViewDelegate extends Delegate {
    private final boolean dragEnable;

    public RecyclerViewDelegate(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @Override
    protected View createView(final Context context, final List<MenuEntity> menuEntities, final SweetSheet sheet) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Here dragEnable only switches nested scrolling, so the sheet cannot be dragged taller,
        // unlike SweetSheet's RecyclerViewDelegate, which lets the user drag the sheet up.
        recyclerView.setNestedScrollingEnabled(dragEnable);
        final int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(context);
                textView.setPadding(pad, pad, pad, pad);
                textView.setTextColor(Color.DKGRAY);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(menuEntities.get(position).title);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.onItemClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return menuEntities == null ? 0 : menuEntities.size();
            }
        });
        return recyclerView;
    }
}
