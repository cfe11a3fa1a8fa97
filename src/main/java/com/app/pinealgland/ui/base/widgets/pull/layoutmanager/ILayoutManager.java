/*
 * Wraps a RecyclerView layout manager so PullRecycler can install it, hand it the adapter and ask
 * for the last visible position.
 */
package com.app.pinealgland.ui.base.widgets.pull.layoutmanager;

import android.support.v7.widget.RecyclerView;

import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;

public interface ILayoutManager {

    RecyclerView.LayoutManager getLayoutManeger();

    void setUpAdapter(BaseListAdapter adapter);

    int findLastVisiblePosition();
}
