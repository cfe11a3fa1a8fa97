/*
 * Wraps a subclass's data rows and appends one extra footer row while load-more is on.
 * getItemCount, getItemViewType and isLoadMoreFooter all derive from getDataCount plus the
 * isLoadMoreFooterShown flag, so the footer is always at the last position. onCreateViewHolder
 * sends the reserved view type to the built-in spinner holder and every other type to the
 * subclass, and binding is left to each holder's own onBindViewHolder. A subclass must keep
 * getDataCount in step with its data before onLoadMoreStateChange notifies, since the notified
 * positions are computed from it.
 */
package com.app.pinealgland.ui.base.widgets.pull;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Adapter used by PullRecycler. Subclasses supply the data rows; while a load more runs a footer
 * row with a spinner is shown after them.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the load-more footer; subclasses must not use this value.
     */
    protected static final int VIEW_TYPE_LOAD_MORE_FOOTER = 100;

    /**
     * Whether the footer row is counted; only onLoadMoreStateChange changes it, so the notify
     * calls there stay matched to getItemCount.
     */
    private boolean isLoadMoreFooterShown;

    protected abstract int getDataCount();

    protected abstract BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    /**
     * Default type 0 for every data row; it is only consulted for positions that are not the
     * footer.
     */
    protected int getDataViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE_FOOTER) {
            return onCreateLoadMoreFooterViewHolder(parent);
        }
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 data rows with the footer shown gives 11, with the footer at position 10.
        return getDataCount() + (isLoadMoreFooterShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMoreFooter(position)) {
            return VIEW_TYPE_LOAD_MORE_FOOTER;
        }
        return getDataViewType(position);
    }

    /**
     * true when position is the load-more footer row.
     */
    public boolean isLoadMoreFooter(int position) {
        // Compares against the last index, so with 10 data rows only position 10 matches, and
        // nothing matches while the flag is false.
        return isLoadMoreFooterShown && position == getItemCount() - 1;
    }

    /**
     * Shows (true) or removes (false) the load-more footer after the data rows.
     */
    public void onLoadMoreStateChange(boolean isShown) {
        // Ignoring repeat calls keeps an extra insert or remove notification from being sent for a
        // row that does not change.
        if (isLoadMoreFooterShown == isShown) {
            return;
        }
        isLoadMoreFooterShown = isShown;
        if (isShown) {
            // The flag is set first, so getItemCount already includes the footer and count - 1
            // equals the old data count, which is the footer's new index.
            notifyItemInserted(getItemCount() - 1);
        } else {
            // After the flag is cleared, getItemCount is just the data count, which is the index
            // the footer had.
            notifyItemRemoved(getItemCount());
        }
    }

    protected BaseViewHolder onCreateLoadMoreFooterViewHolder(ViewGroup parent) {
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        // 10dp converted to pixels for the current screen density, used for the outer padding and
        // the gap before the label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                parent.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ProgressBar progressBar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        footer.addView(progressBar);
        TextView text = new TextView(parent.getContext());
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        footer.addView(text);
        return new LoadMoreFooterViewHolder(footer);
    }

    /**
     * Footer holder: there is nothing to bind, taps do nothing, and a long press returns false so
     * it is not consumed.
     */
    static class LoadMoreFooterViewHolder extends BaseViewHolder {

        LoadMoreFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {

        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }
    }
}
