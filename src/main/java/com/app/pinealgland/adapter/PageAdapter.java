/*
 * Paged list adapter: a subclass supplies an IDataQuery through getDataQuery, and each successful
 * query appends one page to mList and advances currentPage. resetData and both reflesh methods set
 * the page back to 1 and empty the list. queryDataSync and queryDataAsync then fetch the current
 * page and report the returned item count to an optional IQueryCallBack. getDataQuery is first
 * called from the constructor through resetData, before the subclass constructor body has run.
 */
package com.app.pinealgland.adapter;

import android.content.Context;

import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;

import java.util.List;

/**
 * 分页专用的adapter
 */

public abstract class PageAdapter<T, H extends BaseViewHolder> extends ABaseAdapter<T, H> {
    protected abstract IDataQuery<T> getDataQuery();

    private int pageSize = 10;
    /**
     * Number of the next page to fetch, starting at 1; it only moves in onQuerySuccess, so a null
     * result or a failure makes the next query ask for the same page again.
     */
    private int currentPage;

    private IDataQuery<T> dataQuery;

    public PageAdapter(Context context,int pageSize) {
        this(context, null, pageSize);
    }

    public PageAdapter(Context context, List<T> list, int pageSize) {
        super(context, list);
        this.pageSize = pageSize;
        resetData();
    }

    public void resetData() {
        currentPage = 1;
        // The query object is fetched again on every reset, so a subclass may return a different
        // one here.
        dataQuery = getDataQuery();
        mList.clear();
        notifyDataSetChanged();
    }
    public void setCurrentPage(int page){
        currentPage = page;
    }
    /**
     * 删除数据
     *
     * @param start
     * @param end
     */
    public void removeData(int start, int end){
        if(end > mList.size()){
            end = mList.size();
        }
        // Removes from the back so the lower indices stay valid; end is exclusive and clamped to
        // the list size, e.g. start 2 and end 99 on 5 items removes indices 4, 3, 2. No
        // notifyDataSetChanged is issued, unlike removeItem.
        for(int i = end - 1; i >= start; i--){
            mList.remove(i);
        }
    }
    public void removeItem(int position){
        mList.remove(position);
        notifyDataSetChanged();
    }


    public void removeData(int start){
        for(int i = mList.size() - 1; i >= start; i--){
            mList.remove(i);
        }
    }

    public int getPage(){
        return currentPage;
    }

    public void refleshSync(IQueryCallBack pCallBack) {
        currentPage = 1;
        mList.clear();
        notifyDataSetChanged();
        queryDataSync(pCallBack);
    }

    public void refleshAsync(final IQueryCallBack pCallBack) {
        currentPage = 1;
        mList.clear();
        notifyDataSetChanged();
        queryDataAsync(pCallBack);

    }

    public void queryDataSync(IQueryCallBack pCallBack) {
        List<T> list = dataQuery.query(currentPage, pageSize);
        onQuerySuccess(list);
        if (pCallBack != null) {
            // A null result is reported as 0 and leaves both currentPage and mList unchanged.
            pCallBack.onDataQuerySuccess(list == null ? 0 : list.size());
        }
    }

    public void queryDataAsync(final IQueryCallBack pCallBack) {
        dataQuery.queryAsync(currentPage, pageSize, new IQueryDataResponse<List<T>>() {
            @Override
            public void onSuccess(List<T> data) {
                onQuerySuccess(data);
                if (pCallBack != null) {
                    pCallBack.onDataQuerySuccess(data == null ? 0 : data.size());
                }
            }

            @Override
            public void onFail(String msg) {
                if (pCallBack != null) {
                    // On failure currentPage and mList are left as they were.
                    pCallBack.onDataQueryFail(msg);
                }

            }
        });
    }

    private void onQuerySuccess(List<T> data) {
        if (data != null) {
            // An empty but non-null list still advances the page.
            currentPage++;
            mList.addAll(data);
            notifyDataSetChanged();
        }

    }

    public interface IQueryCallBack {
        void onDataQuerySuccess(int totalSize);

        void onDataQueryFail(String msg);
    }
}
