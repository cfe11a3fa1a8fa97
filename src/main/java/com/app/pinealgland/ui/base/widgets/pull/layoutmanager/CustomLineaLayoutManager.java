/*
 * Linear layout manager, vertical by default, that implements ILayoutManager by returning itself
 * and reporting the last visible item position.
 */
package com.app.pinealgland.ui.base.widgets.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;

/**
 * Vertical list layout for PullRecycler.
 */
public class CustomLineaLayoutManager extends LinearLayoutManager implements ILayoutManager {

    public CustomLineaLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManeger() {
        return this;
    }

    /**
     * Nothing to configure: in a single-column list the footer already takes a whole row.
     */
    @Override
    public void setUpAdapter(BaseListAdapter adapter) {
    }

    @Override
    public int findLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
