package com.app.pinealgland.data.other;

import java.util.List;

/**
 * A paged data source, as read by adapter.PageAdapter. Pages start at 1.
 */
public interface IDataQuery<T> {

    /**
     * Synchronous form; returns the rows of one page.
     */
    List<T> query(int page, int pageSize);

    /**
     * Asynchronous form; answers through iResponse.
     */
    void queryAsync(int page, int pageSize, IQueryDataResponse<List<T>> iResponse);
}
