/*
 * Loads the current user's fans one page at a time and shows them through an inner adapter that
 * reads this presenter's own list. onRefresh is the pull-list callback: a pull-to-refresh resets
 * to page 1, and each success replaces or appends rows. It then turns load-more on or off
 * depending on whether a full page came back, and toggles the empty view. A row shows an avatar
 * and a name and opens the fan's zone page on tap; a long press does nothing. The injected
 * Activity must be a MyFansActivity, and a view must be attached when a load succeeds, because
 * notifyAdapter calls getMvpView().
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyFans;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.app.pinealgland.ui.mine.view.MyFansView;
import com.app.pinealgland.utils.ImageLibraryHelper;
import com.app.pinealgland.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;

public class MyFansPresenter extends BasePresenter<MyFansView> implements PullRecycler
        .OnRecycleRefreshListener {

    private int page = 1;
    @Inject
    DataManager dataManager;
    /**
     * Created in the constructor rather than injected; as a non-static inner class, it shares
     * mDataSet and activity with this presenter.
     */
    private MyFansAdapter adapter;
    MyFansActivity activity;
    /**
     * The only row list: the adapter reads it, and only onNext changes it.
     */
    private List<MessageMyFans.ListBean> mDataSet;

    @Inject
    public MyFansPresenter(DataManager dataManager, Activity activity) {
        this.dataManager = dataManager;
        adapter = new MyFansAdapter();
        this.activity = (MyFansActivity) activity;
        mDataSet = new ArrayList<>();
    }


    @Override
    public void onRefresh(final int action) {
        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
            page = 1;
        }
        // page is read and then incremented, and a failed request puts it back. After a refresh
        // this requests page 1, and the next load-more asks for page 2. Page size 20 must match the
        // >= 20 check below.
        addToSubscriptions(dataManager.loadingMyFans(activity.getmUid(), page++, 20)
                .subscribe(new Subscriber<MessageWrapper<MessageMyFans>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the refresh indicator first so that a failure does not leave the
                        // list spinning.
                        activity.getPullRecycler().onRefreshCompleted();
                        page--;
                        // No message reaches the user on failure; the error is only printed.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(MessageWrapper<MessageMyFans> messageMyFansMessageWrapper) {
                        activity.getPullRecycler().onRefreshCompleted();
                        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
                            // Clears only on refresh so that load-more appends. Example: a refresh
                            // returns 20 fans and turns load-more on; page 2 returns 5, giving 25
                            // rows and turning load-more off.
                            mDataSet.clear();
                        }
                        // 20 or more rows means another page may exist; a shorter or null list
                        // turns load-more off.
                        if (messageMyFansMessageWrapper.getData().getList() != null
                                && messageMyFansMessageWrapper.getData().getList().size() >= 20) {
                            activity.getPullRecycler().enableLoadMore(true);
                        } else {
                            activity.getPullRecycler().enableLoadMore(false);
                        }

                        // A null list keeps the rows already shown, and the empty view is still
                        // recomputed.
                        if (messageMyFansMessageWrapper.getData().getList() != null)
                            mDataSet.addAll(messageMyFansMessageWrapper.getData().getList());
                        notifyAdapter();
                    }
                }));
    }

    private void notifyAdapter() {
        // mDataSet is assigned once in the constructor and never set to null, so only the size
        // test changes the outcome here.
        if (mDataSet == null || mDataSet.size() == 0) {
            getMvpView().showEmptyData(true);
        } else {
            getMvpView().showEmptyData(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachView(MyFansView mvpView) {

    }

    @Override
    public void onDetachView() {

    }

    public MyFansAdapter getAdapter() {
        return adapter;
    }

    public class MyFansAdapter extends BaseListAdapter {

        MyFansAdapter() {
        }

        @Override
        protected int getDataCount() {
            // Counts rows from the presenter's list, so the adapter and the presenter report the
            // same row count.
            return mDataSet == null ? 0 : mDataSet.size();
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            // Same row layout as the followed list; the binder expects thumb_iv and name_tv in it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .item_my_fans_concern,
                    parent, false);
            return new MyFansViewholder(view);
        }

        class MyFansViewholder extends BaseViewHolder {

            @Bind(R.id.thumb_iv)
            XCRoundRectImageView thumbIv;
            @Bind(R.id.name_tv)
            TextView nameTv;

            public MyFansViewholder(View itemView) {
                super(itemView);
                // Fills the @Bind fields through the matching view binder, which throws if either
                // id is missing from the row.
                ButterKnife.bind(this, itemView);
            }

            @Override
            public void onBindViewHolder(int position) {
                MessageMyFans.ListBean bean = mDataSet.get(position);
                // activity is the outer presenter's field and serves as the Context for image
                // loading; getIcon() must not be null.
                ImageLibraryHelper.loadImageToImageView(activity, thumbIv, bean.getIcon().getSmall());
                nameTv.setText(bean.getUsername());
            }

            @Override
            public void onItemClick(View view, int position) {
                MessageMyFans.ListBean data = mDataSet.get(position);
                // The zone page is keyed by the fan's uid.
                Intent intentZone = NewZoneActivity.newStartIntent(activity, data.getUid());
                activity.startActivity(intentZone);
            }

            @Override
            public boolean onItemLongclik(View view, int position) {
                // Fans have no remove or unfollow action, so the long press is left unhandled.
                return false;
            }
        }
    }
}
