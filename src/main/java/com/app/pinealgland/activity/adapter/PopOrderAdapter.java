package com.app.pinealgland.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.entity.PopOrderEntity;

/**
 * The user's display-slot orders, paged through the query the screen's presenter supplies.
 */
public class PopOrderAdapter extends PageAdapter<PopOrderEntity.ListEntity, PopOrderAdapter.ViewHolder> {

    private IDataQuery<PopOrderEntity.ListEntity> mDataQuery;

    /**
     * PageAdapter's constructor asks for the query before this one has stored it, so the data is
     * reset again once it is in place.
     */
    public PopOrderAdapter(Context context, int pageSize, IDataQuery<PopOrderEntity.ListEntity> dataQuery) {
        super(context, pageSize);
        mDataQuery = dataQuery;
        resetData();
    }

    @Override
    protected IDataQuery<PopOrderEntity.ListEntity> getDataQuery() {
        return mDataQuery;
    }

    @Override
    protected ViewHolder getVieHolder(View convertView, int position) {
        return new ViewHolder(convertView);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_pop_order;
    }

    @Override
    protected void setViewHanlder(ViewHolder vh, PopOrderEntity.ListEntity entity, int position) {
        vh.tvOrderId.setText("订单号：" + entity.getId());
    }

    static class ViewHolder extends BaseViewHolder {
        TextView tvOrderId;

        ViewHolder(View rootView) {
            super(rootView);
            tvOrderId = (TextView) rootView.findViewById(R.id.tv_order_id);
        }
    }
}
