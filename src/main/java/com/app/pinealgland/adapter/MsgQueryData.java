/*
 * Implements the paged IDataQuery contract for MsgEntity items, with a synchronous query by page
 * and page size and a callback-based asynchronous variant.
 */
package com.app.pinealgland.adapter;

import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.MsgEntity;

import java.util.List;

class MsgQueryData implements IDataQuery<MsgEntity> {
    @Override
    public List<MsgEntity> query(int page, int pageSize) {
        return null;
    }

    @Override
    public void queryAsync(int page, int pageSize, IQueryDataResponse<List<MsgEntity>> iResponse) {
    }
}
