/*
 * Binds each followed account to a list row that shows its small avatar and its name. Tapping a
 * row opens that account's zone page, and a long press asks for confirmation before unfollowing.
 * Rows come from mDataSet, which the presenter fills and clears through getmDataSet(); the adapter
 * itself only reads it. The confirm button calls back into the hosting activity's presenter with
 * the row's uid and position. The injected Activity must be a MyConcernActivity, or the cast in
 * the constructor throws.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.data.entity.MessageMyFollow;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.utils.ImageLibraryHelper;
import com.app.pinealgland.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MyConcernAdapter<T extends MessageMyFollow.ListBean> extends BaseListAdapter {

    private final static String TAG = MyConcernAdapter.class.getSimpleName();

    MyConcernActivity mContext;

    /**
     * Starts out empty; the presenter changes this same list through getmDataSet() and then
     * notifies the adapter.
     */
    private List<T> mDataSet = new ArrayList<>();

    @Inject
    public MyConcernAdapter(Activity context) {
        mContext = (MyConcernActivity) context;
    }

    @Override
    protected int getDataCount() {
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // The fans list inflates the same row layout, so that layout must keep the thumb_iv and
        // name_tv ids that both holders look up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_fans_concern, parent, false);
        return new MyConcernAdapterViewHolder(view);
    }

    public class MyConcernAdapterViewHolder extends BaseViewHolder {

        XCRoundRectImageView thumbIv;
        TextView nameTv;

        public MyConcernAdapterViewHolder(View itemView) {
            super(itemView);
            // The views are looked up by hand here; if an id is missing, the field stays null and
            // binding fails later.
            thumbIv = (XCRoundRectImageView) itemView.findViewById(R.id.thumb_iv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            MessageMyFollow.ListBean data = mDataSet.get(position);
            // Uses the small avatar size; getFicon() must not be null, or binding this row throws.
            ImageLibraryHelper.loadImageToImageView(mContext, thumbIv, data.getFicon().getSmall());
            nameTv.setText(data.getFusername());
        }

        @Override
        public void onItemClick(View view, int position) {
            MessageMyFollow.ListBean data = mDataSet.get(position);
            // The zone page is keyed by the followed account's uid.
            Intent intentZone = NewZoneActivity.newStartIntent(mContext, data.getFuid());
            mContext.startActivity(intentZone);
        }

        @Override
        public boolean onItemLongclik(View view, final int position) {
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("")
                    .setCancelable(false)
                    .setMessage(mContext.getResources().getString(R.string.dialog_action_unfollow))
                    .setPositiveButton(mContext.getResources().getString(R.string.btn_action_confirm_unfollw),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The uid is read from mDataSet when confirm is tapped, not
                                    // when the dialog opened; the presenter later removes the row
                                    // at this same position.
                                    mContext.getmPresenter().unFollowUser(mDataSet.get(position).getFuid(), position);
                                }
                            }).setNegativeButton(mContext.getResources().getString(R.string.btn_action_cancle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
            alertDialog.create().show();
            return true;
        }
    }

    public List<T> getmDataSet() {
        return mDataSet;
    }
}
