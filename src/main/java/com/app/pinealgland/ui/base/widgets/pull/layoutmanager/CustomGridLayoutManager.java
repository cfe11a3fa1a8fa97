/*
 * Grid layout manager that implements ILayoutManager by returning itself and reporting the last
 * visible item position, and that widens the adapter's footer to a full row.
 */
package com.app.pinealgland.ui.base.widgets.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;

/**
 * Grid layout for PullRecycler. The load-more footer takes a whole row.
 */
public class CustomGridLayoutManager extends GridLayoutManager implements ILayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManeger() {
        return this;
    }

    @Override
    public void setUpAdapter(final BaseListAdapter adapter) {
        // The lookup queries the adapter on each call, so the footer's width follows the adapter's
        // current state; setUpAdapter must be called for this lookup to be installed.
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans every column (3 in a three-column grid), so it sits on its own
                // row; data items take one column each.
                return adapter.isLoadMoreFooter(position) ? getSpanCount() : 1;
            }
        });
    }

    @Override
    public int findLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
