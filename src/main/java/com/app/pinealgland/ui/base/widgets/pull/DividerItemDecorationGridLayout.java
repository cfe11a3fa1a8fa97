/*
 * Computes each cell's left, right, top and bottom insets from its span index and span size so
 * every column edge and gap gets the same spacing; nothing is drawn, only offsets are set.
 */
package com.app.pinealgland.ui.base.widgets.pull;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a GridLayoutManager grid, and around its edges. spacing is in
 * pixels; spanCount must match the layout manager's.
 */
public class DividerItemDecorationGridLayout extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final int mSpanCount;

    public DividerItemDecorationGridLayout(int spacing, int spanCount) {
        mSpacing = spacing;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column;
        int spanSize;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = params.getSpanIndex();
            spanSize = params.getSpanSize();
        } else {
            // Without grid layout params the column is taken from the position, which matches the
            // grid only when every item spans one column.
            column = position % mSpanCount;
            spanSize = 1;
        }
        if (column < 0) {
            column = position % mSpanCount;
        }
        int lastColumn = column + spanSize;
        // Example: with spacing 30 and spanCount 3, column 0 gets left 30 and right 10, column 1
        // gets 20 and 20, column 2 gets 10 and 30, so each gap is 10 + 20 = 30 and each outer edge
        // is 30; a full-row footer gets 30 on both sides.
        outRect.left = mSpacing - column * mSpacing / mSpanCount;
        outRect.right = lastColumn * mSpacing / mSpanCount;
        // Only items in the first row whose span index equals their position get top spacing;
        // later rows are separated by the bottom spacing of the row above.
        if (position < mSpanCount && column == position) {
            outRect.top = mSpacing;
        }
        outRect.bottom = mSpacing;
    }
}
