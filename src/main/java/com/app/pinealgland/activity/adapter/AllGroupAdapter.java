/*
 * Turns one kind of group list into paged list rows. The query object hands each page request to
 * GroupModel.getGroupList, passing the adapter's current type and false. Rows reach the adapter
 * only through the asynchronous path. Each row is filled with the group's icon, name, description,
 * member count and one price label, which is chosen from membership first and price second.
 */
package com.app.pinealgland.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.GroupEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * All groups of one kind: type "2" groups not joined yet, "1" groups already joined.
 */
public class AllGroupAdapter extends PageAdapter<GroupEntity, AllGroupAdapter.ViewHolder> {

    /**
     * Passed as the second argument to getGroupList, so the value that counts is the one held when
     * queryAsync runs, not when the query object was built.
     */
    private String type;

    public AllGroupAdapter(Context context, int pageSize, String type) {
        super(context, pageSize);
        this.type = type;
    }

    /**
     * Takes effect on the next query.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Built from PageAdapter's constructor, so the query reads type only when it runs.
     */
    @Override
    protected IDataQuery<GroupEntity> getDataQuery() {
        return new IDataQuery<GroupEntity>() {
            @Override
            public List<GroupEntity> query(int page, int pageSize) {
                // The synchronous path yields no rows; only queryAsync supplies data.
                return null;
            }

            @Override
            public void queryAsync(int page, int pageSize, IQueryDataResponse<List<GroupEntity>> iResponse) {
                // page and pageSize are not passed on: the request carries only type and false.
                new GroupModel().getGroupList(iResponse, type, false);
            }
        };
    }

    @Override
    protected ViewHolder getVieHolder(View convertView, int position) {
        return new ViewHolder(convertView);
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_all_group;
    }

    @Override
    protected void setViewHanlder(ViewHolder vh, GroupEntity entity, int position) {
        ImageLoader.getInstance().displayImage(entity.getIcon(), vh.thumb);
        vh.nameLabel.setText(entity.getGroupName());
        vh.descLabel.setText(entity.getGroupDescription());
        // The count is followed by the "人" suffix, so a count of 12 shows "12人".
        vh.countLabel.setText(entity.getCount() + "人");
        // Membership wins over price: memberStatus "1" with price "30" still shows "已加入".
        if ("1".equals(entity.getMemberStatus())) {
            vh.priceLabel.setText("已加入");
        } else if (TextUtils.isEmpty(entity.getPrice()) || "0".equals(entity.getPrice())) {
            vh.priceLabel.setText("免费");
        } else {
            vh.priceLabel.setText("￥" + entity.getPrice());
        }
    }

    /**
     * Looks up the five row views once per row view, so each bind only sets their content.
     */
    static class ViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView nameLabel;
        TextView descLabel;
        TextView countLabel;
        TextView priceLabel;

        ViewHolder(View rootView) {
            super(rootView);
            thumb = (ImageView) rootView.findViewById(R.id.thumb);
            nameLabel = (TextView) rootView.findViewById(R.id.nameLabel);
            descLabel = (TextView) rootView.findViewById(R.id.descLabel);
            countLabel = (TextView) rootView.findViewById(R.id.countLabel);
            priceLabel = (TextView) rootView.findViewById(R.id.priceLabel);
        }
    }
}
