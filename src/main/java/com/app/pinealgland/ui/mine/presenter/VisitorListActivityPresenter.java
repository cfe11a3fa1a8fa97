/*
 * Drives the visitor list screen: onRefresh loads the visitors of the user whose id the
 * VisitorListActivity holds, stores them in dataSet, and tells the view whether to show its empty
 * area. The inner ListAdapter reads that same dataSet to count and bind rows, and each row's
 * follow button sends a follow or unfollow request and updates the row on success. Row taps open
 * the visitor's zone screen.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyVisitor;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.mine.view.VisitorListActivity;
import com.app.pinealgland.ui.mine.view.VisitorListActivityView;
import com.app.pinealgland.utils.ImageLibraryHelper;
import com.app.pinealgland.utils.NetworkStatusHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;

public class VisitorListActivityPresenter extends BasePresenter<VisitorListActivityView> implements PullRecycler.OnRecycleRefreshListener {

    private DataManager dataManager;
    private VisitorListActivity activity;
    /**
     * Created once in the constructor, so getAdapter always returns the same instance.
     */
    private VisitorListActivityPresenter.ListAdapter adapter;
    /**
     * Rows shared with the inner ListAdapter, which reads this list directly; it is created empty
     * in the constructor and afterwards only cleared or appended to, never replaced.
     */
    private List<MessageMyVisitor> dataSet;


    @Inject
    public VisitorListActivityPresenter(DataManager dataManager, Activity activity) {
        this.dataManager = dataManager;
        this.activity = (VisitorListActivity) activity;
        adapter = new VisitorListActivityPresenter.ListAdapter();
        dataSet = new ArrayList<>();
    }

    @Override
    public void onAttachView(VisitorListActivityView mvpView) {

    }

    @Override
    public void onDetachView() {
    }

    @Override
    public void onRefresh(int action) {
        Subscription sp = dataManager.loadingMyVisitor(activity.getmUID()).subscribe(new Subscriber<MessageWrapper<List<MessageMyVisitor>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The refresh indicator is stopped on failure as well, so it does not keep
                // spinning; the toast appears only when the network is down, and other errors are
                // just printed.
                activity.getPullRecycler().onRefreshCompleted();
                if (!NetworkStatusHelper.isNetworkAvailable(activity)) ToastHelper.toast(activity, activity.getResources().getText(R.string.toast_net_exception));
                else e.printStackTrace();
            }

            @Override
            public void onNext(MessageWrapper<List<MessageMyVisitor>> listMessageWrapper) {
                activity.getPullRecycler().onRefreshCompleted();
                // A pull-to-refresh replaces the list; any other action appends the new page to the rows
                // already loaded.
                if(PullRecycler.ACTION_PULL_TO_REFRESH == action) {
                    dataSet.clear();
                }
                // A null payload adds nothing; after a pull-to-refresh that leaves the list empty
                // and the empty area shown.
                if (listMessageWrapper.getData() != null) {
                    dataSet.addAll(listMessageWrapper.getData());
                }
                notifyAdapter();
            }
        });
        // Handed to the base presenter's subscription collection, like every request this class
        // starts.
        addToSubscriptions(sp);
    }

    private void notifyAdapter() {
        // With no rows only the empty area is shown; the adapter is notified in either case.
        if(dataSet == null || dataSet.size() == 0) getMvpView().showEmptyArea(true);
        else {
            getMvpView().showEmptyArea(false);
        }
        // A full notifyDataSetChanged is used because a refresh may have cleared rows, appended
        // rows, or both.
        adapter.notifyDataSetChanged();
    }

    public VisitorListActivityPresenter.ListAdapter getAdapter() {
        return adapter;
    }


    /**
     * A non-static inner class, so it reads the presenter's dataSet, activity and dataManager
     * directly instead of keeping its own copies.
     */
    public class ListAdapter extends BaseListAdapter {

        ListAdapter() {
        }

        @Override
        protected int getDataCount() {
            return dataSet == null ? 0 : dataSet.size();
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached to it
            // (attachToRoot is false), which leaves attachment to the list.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor, parent, false);
            return new CViewHolder(v);
        }

        class  CViewHolder extends BaseViewHolder {
            @Bind(R.id.thumb)
            XCRoundRectImageView thumb;
            @Bind(R.id.tv_name)
            TextView tvName;
            @Bind(R.id.action)
            TextView action;
            @Bind(R.id.focusBtn)
            TextView focusBtn;
            @Bind(R.id.my_fans_concern_area)
            RelativeLayout myFansConcernArea;

            public CViewHolder(View itemView) {
                super(itemView);
                // ButterKnife.bind fills the five @Bind fields from this row's view, so they can
                // be used from onBindViewHolder on.
                ButterKnife.bind(this, itemView);
            }

            @Override
            public void onBindViewHolder(final int position) {
                final MessageMyVisitor data = dataSet.get(position);
                // The tag marks which visitor this reused button currently shows; the follow
                // callback compares against it before changing the button.
                focusBtn.setTag(data);
                // getUserPic() is dereferenced without a check, so each visitor is expected to
                // carry a picture object.
                ImageLibraryHelper.loadImageToImageView(activity, thumb, data.getUserPic().getBig());
                tvName.setText(data.getUsername());
                action.setText(data.getTime());
                // A followed visitor gets the unfollow label on a gray background, and any other
                // visitor gets the follow label on orange; the click callback applies the same
                // pairs.
                if (data.isFocus()) {
                    focusBtn.setText(activity.getResources().getText(R.string.action_unfollow));
                    focusBtn.setBackgroundResource(R.drawable.btn_gray_pressed_shape);
                } else {
                    focusBtn.setText(activity.getResources().getText(R.string.action_focus));
                    focusBtn.setBackgroundResource(R.drawable.btn_orange_shape);
                }


                // The listener captures this row's data; every bind sets a fresh one on the reused
                // button.
                focusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Computed at click time from the current state: a followed visitor (true)
                        // gives false, which sends an unfollow request.
                        final boolean target = !data.isFocus();
                        // Each click builds a new request, so the 500 ms throttle only delays that
                        // request's own response and does not merge separate clicks.
                        addToSubscriptions(dataManager.changeFollowStatus(activity.getmUID(), data.getUid(), target).
                                throttleWithTimeout(500, TimeUnit.MILLISECONDS).
                                subscribe(new Subscriber<MessageWrapper<Object>>() {
                                              @Override
                                              public void onCompleted() {

                                              }

                                              @Override
                                              public void onError(Throwable e) {
                                                  // On failure isFocus is left unchanged, so the
                                                  // button keeps its previous label.
                                                  if (!NetworkStatusHelper.isNetworkAvailable(activity))
                                                      ToastHelper.toast(activity, activity.getResources().getText(R.string.toast_net_exception));
                                                  else e.printStackTrace();
                                              }

                                              @Override
                                              public void onNext(MessageWrapper<Object> message) {
                                                  // target is the state requested at click time, so
                                                  // the toast and button match the action just done.
                                                  if (target) {
                                                      ToastHelper.toast(activity, activity.getResources().getText(R.string.action_focus_ok));
                                                      // The holder may have been rebound to another
                                                      // visitor while the request ran; comparing the tag
                                                      // by identity leaves the button untouched in that
                                                      // case.
                                                      if (focusBtn != null && focusBtn.getTag() == data) {
                                                          focusBtn.setText(activity.getResources().getText(R.string.action_unfollow));
                                                          focusBtn.setBackgroundResource(R.drawable.btn_gray_pressed_shape);
                                                      }
                                                  } else {
                                                      ToastHelper.toast(activity, activity.getResources().getText(R.string.action_unfollow_ok));
                                                      if (focusBtn != null && focusBtn.getTag() == data) {
                                                          focusBtn.setText(activity.getResources().getText(R.string.action_focus));
                                                          focusBtn.setBackgroundResource(R.drawable.btn_orange_shape);
                                                      }
                                                  }
                                                  // Stored after the UI update, so later binds and the
                                                  // next click start from the new state.
                                                  data.setIsFocus(target);
                                                  // Rebinds the row at the current position of this
                                                  // visitor, if it is still listed.
                                                  int index = dataSet.indexOf(data);
                                                  if (index >= 0) notifyItemChanged(index);
                                              }
                                          }
                                ));
                    }
                });

            }

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes dataSet directly, and the visitor's uid selects whose zone
                // NewZoneActivity opens.
                final MessageMyVisitor data = dataSet.get(position);
                Intent intentZone = NewZoneActivity.newStartIntent(activity, data.getUid());
                activity.startActivity(intentZone);
            }

            @Override
            public boolean onItemLongclik(View view, int position) {
                return false;
            }
        }
    }
}
