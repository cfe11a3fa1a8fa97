/*
 * Loads the accounts the current user follows, one page at a time, into a shared adapter, and lets
 * the user unfollow one of them. onRefresh is the pull-list callback: a pull-to-refresh starts
 * again at page 1 and each later load-more continues from the next page. Each success replaces or
 * appends rows, switches load-more on or off and shows or hides the empty view. unFollowUser sends
 * the status change and, once the server answers, removes the row at the given position. The
 * injected Activity must be a MyConcernActivity, and a view must be attached when a load succeeds,
 * because notifyAdapter calls getMvpView().
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;

import com.app.pinealgland.R;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyFollow;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.ui.mine.view.MyConcernActivityView;
import com.app.pinealgland.utils.NetworkStatusHelper;
import com.app.pinealgland.utils.ToastHelper;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscriber;

public class MyConcernActivityPresenter extends BasePresenter<MyConcernActivityView> implements
        PullRecycler.OnRecycleRefreshListener {
    /**
     * Next page to request, starting at 1; it resets on pull-to-refresh and moves forward only
     * after a load succeeds.
     */
    private int page = 1;
    @Inject
    MyConcernAdapter<MessageMyFollow.ListBean> adapter;
    @Inject
    DataManager manager;
    /**
     * Cast from the injected Activity; it supplies the user id, the pull list and the Context for
     * toasts and resources.
     */
    MyConcernActivity activity;

    @Inject
    public MyConcernActivityPresenter(DataManager manager, Activity activity, MyConcernAdapter<MessageMyFollow.ListBean> adapter) {
        this.adapter = adapter;
        this.manager = manager;
        this.activity = (MyConcernActivity) activity;
    }

    @Override
    public void onAttachView(MyConcernActivityView mvpView) {

    }

    @Override
    public void onDetachView() {

    }

    @Override
    public void onRefresh(final int action) {
        // a pull-to-refresh starts over from the first page
        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
            page = 1;
        }
        // page is incremented in onNext once the load succeeds. After a refresh this requests
        // page 1, and the next load-more asks for page 2. The page size of 20 must match the >= 20
        // check in onNext.
        addToSubscriptions(manager.loadingMyFollow(activity.getmUid(), page, 20)
                .subscribe(new Subscriber<MessageWrapper<MessageMyFollow>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the refresh indicator first so that a failed load does not leave
                        // the list spinning; page is left unchanged, so a retry asks for the same
                        // page.
                        activity.getPullRecycler().onRefreshCompleted();
                        // Only offline failures produce a toast; any other error is just printed.
                        if (!NetworkStatusHelper
                                .isNetworkAvailable(activity)) {
                            ToastHelper.toast(activity, activity.getResources()
                                    .getText(R.string.toast_net_exception));
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(MessageWrapper<MessageMyFollow> messageMyFollowMessageWrapper) {
                        activity.getPullRecycler().onRefreshCompleted();
                        page++;
                        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
                            // Clears only on refresh so that load-more appends. Example: a refresh
                            // returns 20 rows, so the list holds 20 and load-more is on; the next
                            // page returns 7, so the list holds 27 and load-more turns off.
                            adapter.getmDataSet().clear();
                        }
                        // A full page of 20 or more leaves room for another page; a shorter or
                        // null list ends paging.
                        if (messageMyFollowMessageWrapper.getData().getList() != null && messageMyFollowMessageWrapper.getData().getList().size() >= 20) {
                            activity.getPullRecycler().enableLoadMore(true);
                        } else {
                            activity.getPullRecycler().enableLoadMore(false);
                        }
                        // A null list keeps the rows already shown, but the empty view is still
                        // recomputed below.
                        if (messageMyFollowMessageWrapper.getData().getList() != null) {
                            adapter.getmDataSet().addAll(messageMyFollowMessageWrapper.getData().getList());
                        }
                        notifyAdapter();
                    }
                }));
    }

    /**
     * oUid is the followed account's uid and position is its row in the adapter; the long-press
     * dialog passes both in when confirm is tapped.
     */
    public void unFollowUser(final String oUid, final int position) {
        // throttleWithTimeout holds each result for 500 ms and drops it if another follows within
        // that window, so success handling runs at least half a second after the response.
        addToSubscriptions(manager
                .changeFollowStatus(activity.getmUid(), oUid, false)
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<MessageWrapper<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!NetworkStatusHelper
                                .isNetworkAvailable(activity)) {
                            ToastHelper.toast(activity, activity.getResources()
                                    .getText(R.string.toast_net_exception));
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(MessageWrapper<Object> message) {
                        ToastHelper.toast(activity, activity.getResources().getText(R.string.action_unfollow_ok));
                        // Removes by index, so position must still point to the same row when the
                        // response arrives.
                        adapter.getmDataSet().remove(position);
                        // Animates the removal of that single row instead of rebinding the whole
                        // list.
                        adapter.notifyItemRemoved(position);
                    }
                }));
    }

    private void notifyAdapter() {
        // An empty list shows the empty view; the adapter is notified in either case.
        if (adapter.getmDataSet() == null || adapter.getmDataSet().size() == 0) {
            getMvpView().showEmptyData(true);
        } else {
            getMvpView().showEmptyData(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Exposes the same adapter whose data set this presenter fills and clears.
     */
    public MyConcernAdapter getAdapter() {
        return adapter;
    }
}
