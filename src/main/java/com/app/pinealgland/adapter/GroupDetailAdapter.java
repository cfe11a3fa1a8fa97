/*
 * Adapter built on PageAdapter with a page size that shows group members as item_group_detail
 * rows, each with a name label and an avatar loaded through Universal Image Loader. Every position
 * returns the same layout id, so in ABaseAdapter's getView a recycled row always matches and is
 * rebound, not inflated again. The holder finds its views once when created, and setViewHanlder
 * fills them for each position.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupDetailAdapter extends PageAdapter<UserEntity, GroupDetailViewHolder>{

    public GroupDetailAdapter(Context context, int pageSize) {
        super(context, pageSize);
    }


    @Override
    protected IDataQuery<UserEntity> getDataQuery() {
        // A new query object is created on each call.
        return new GroupDetailQueryData();
    }

    @Override
    protected int getItemLayoutViewId(int position) {
        return R.layout.item_group_detail;
    }

    @Override
    protected GroupDetailViewHolder getVieHolder(View convertView, int position) {
        return new GroupDetailViewHolder(convertView);
    }

    @Override
    protected void setViewHanlder(GroupDetailViewHolder vh, UserEntity entity, int position) {
        ImageLoader.getInstance().displayImage(Account.getInstance().getPic().getNormal(),vh.thumb);

        vh.nameLabel.setText(entity.getUsername());
        // Passes the member's uid and "normal.png" to User.getUserPic and loads the result into
        // the same thumb view as the line above, so this image is the last one requested for it.
        ImageLoader.getInstance().displayImage(User.getUserPic(entity.getUid(), "normal.png"), vh.thumb);
    }


    class GroupDetailQueryData implements IDataQuery<UserEntity> {

        @Override
        public List<UserEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, IQueryDataResponse<List<UserEntity>> iResponse) {

        }
    }
}
