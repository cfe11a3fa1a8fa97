/*
 * Loads a paged list of live sessions and shows them as rows in a pull-to-refresh list. onRefresh
 * picks getLiveList or getAdvanceList from type and requests the current page. It clears mDataSet
 * on a pull-down, appends each result and notifies LocalAdapter, whose LocalViewHolder rows read
 * the same mDataSet by position. page moves forward only when a request completes, so a failed
 * request is retried on the same page. Tapping a row copies the item's fields into an intent and
 * opens a screen chosen from its status, subtype and type.
 */
package com.app.pinealgland.ui.video.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageLiveList;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.model.User;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.video.view.LiveListActivity;
import com.app.pinealgland.ui.video.view.LiveListActivityView;
import com.app.pinealgland.utils.NetworkStatusHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;

public class LiveListActivityPresenter extends BasePresenter<LiveListActivityView> implements PullRecycler.OnRecycleRefreshListener {

    @Inject
    DataManager dataManager;

    private LocalAdapter adapter;
    LiveListActivity mContext;
    /**
     * Shared by the adapter, which counts it, and by the holders, which index it by adapter
     * position. It is changed only inside onNext.
     */
    private List<MessageLiveList.ListBean> mDataSet;
    /**
     * Formats the start time shown on rows whose status is "0".
     */
    private final SimpleDateFormat format;

    /**
     * This is the 1-based page the next request will fetch.
     */
    private int page = 1;

    /**
     * TYPE_CLASS selects getLiveList and any other value selects getAdvanceList. It is read from the
     * launching intent and can be replaced through setType.
     */
    private int type;
    /**
     * Passed as the fixed second argument of every getAdvanceList call.
     */
    private static final int TYPE = 3;

    /**
     * Half the screen width in pixels, used together with height as the size suffix of the cover
     * image URL.
     */
    private final int screenWidth;
    private final int height;

    @Inject
    public LiveListActivityPresenter(DataManager dataManager, Activity activity) {
        this.dataManager = dataManager;
        // The cast throws ClassCastException for any other Activity. The presenter needs
        // LiveListActivity to reach getPullRecycler.
        mContext = (LiveListActivity) activity;
        format = new SimpleDateFormat("MM-dd HH:mm");
        adapter = new LocalAdapter();
        mDataSet = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels / 2;
        // Keeps a 374:220 width-to-height ratio with integer division. For example, a 1080 px wide
        // screen gives screenWidth 540 and height 540 * 220 / 374 = 317.
        height = screenWidth * 220 / 374;
        // A missing extra falls back to TYPE_CLASS, which selects the live list.
        if (activity.getIntent() != null) {
            type = activity.getIntent().getIntExtra(LiveListActivity.PARAM_TYPE, LiveListActivity.TYPE_CLASS);
        }
    }

    @Override
    public void onAttachView(LiveListActivityView mvpView) {

    }

    @Override
    public void onDetachView() {

    }

    public LocalAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRefresh(final int action) {
        // ACTION_PULL_TO_REFRESH is a pull-down refresh that restarts from the first page
        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
            page = 1;
        }
        Observable<MessageWrapper<MessageLiveList>> observable;
        if (type == LiveListActivity.TYPE_CLASS) {
            observable = dataManager.getLiveList(page);
        } else {
            observable = dataManager.getAdvanceList(page, TYPE);
        }
        // The subscription is handed to addToSubscriptions so the base presenter holds it along
        // with its others.
        addToSubscriptions(observable.subscribe(new Subscriber<MessageWrapper<MessageLiveList>>() {
            @Override
            public void onCompleted() {
                // Runs only after a successful emission sequence. An error skips this, so page is
                // not advanced past data that never arrived.
                page++;
            }

            @Override
            public void onError(Throwable e) {
                // The refresh indicator is stopped on failure as well, so the list does not stay
                // in the loading state.
                mContext.getPullRecycler().onRefreshCompleted();
                // A toast is shown only when the device has no network. Other failures are just
                // printed.
                if (!NetworkStatusHelper.isNetworkAvailable(mContext)) {
                    ToastHelper.toast(mContext, mContext.getResources().getText(R.string.toast_net_exception));
                } else {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(MessageWrapper<MessageLiveList> messageWrapper) {
                mContext.getPullRecycler().onRefreshCompleted();
                // Only a pull-down replaces the list. Load-more results are appended after the
                // existing items.
                if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
                    mDataSet.clear();
                }
                // A page of 20 or more items means more may follow. For example, 20 items enables
                // load-more and 19 disables it. A null list also disables it and leaves mDataSet
                // unchanged.
                if (messageWrapper.getData().getList() != null && messageWrapper.getData().getList().size() >= 20) {
                    mContext.getPullRecycler().enableLoadMore(true);
                } else {
                    mContext.getPullRecycler().enableLoadMore(false);
                }
                if (messageWrapper.getData().getList() != null) {
                    mDataSet.addAll(messageWrapper.getData().getList());
                }
                notifyAdapter();
            }
        }));
    }

    /**
     * The new type applies from the next onRefresh. page and mDataSet are not reset here.
     */
    public void setType(int type) {
        this.type = type;
    }

    private void notifyAdapter() {
        // With no items, the empty view is shown; otherwise it is hidden. The adapter is always
        // notified.
        if (mDataSet == null || mDataSet.size() == 0) {
            getMvpView().showEmptyData(true);
        } else {
            getMvpView().showEmptyData(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Its item count and rows both come from the presenter's mDataSet. The constructor is private,
     * so only the presenter creates it.
     */
    public class LocalAdapter extends BaseListAdapter {

        private LocalAdapter() {
        }

        @Override
        protected int getDataCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout parameters, and false leaves attaching to the
            // RecyclerView itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_live, parent, false);
            return new LocalViewHolder(view);
        }
    }

    class LocalViewHolder extends BaseViewHolder {

        @Bind(R.id.iv_live_pic) ImageView ivLivePic;
        @Bind(R.id.tv_person_count) TextView tvPersonCount;
        @Bind(R.id.tv_username) TextView tvUsername;
        @Bind(R.id.tv_type) TextView tvType;
        @Bind(R.id.iv_user_head) CircleImageView ivUserHead;
        @Bind(R.id.iv_living) ImageView ivLiving;
        @Bind(R.id.iv_station) ImageView ivStation;
        @Bind(R.id.rl_headAre) RelativeLayout rlHeadAre;
        @Bind(R.id.tv_live_title) TextView tvLiveTitle;
        @Bind(R.id.iv_special) ImageView ivSpecial;

        public LocalViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through
            // LiveListActivityPresenter$LocalViewHolder$$ViewBinder, so they are set before
            // onBindViewHolder runs.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
            final MessageLiveList.ListBean bean = mDataSet.get(position);
            tvLiveTitle.setText(bean.getTitle());
            // For status "0" the row shows the start time. startTime is read as seconds and
            // multiplied by 1000 for the formatter, so "60" becomes 60000 ms. A null or
            // non-numeric value makes parseLong throw NumberFormatException.
            if ("0".equals(bean.getStatus())) {
                tvPersonCount.setText(format.format(Long.parseLong(bean.getStartTime()) * 1000) + " 开播");
                // Holders are recycled, so the icon and padding left by a previously bound row
                // must be cleared here.
                tvPersonCount.setCompoundDrawables(null, null, null, null);
                tvPersonCount.setCompoundDrawablePadding(0);
            } else {
                Drawable imgLeft = mContext.getResources().getDrawable(R.drawable.live_item_person_count);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                imgLeft.setBounds(0, 0, imgLeft.getMinimumWidth(), imgLeft.getMinimumHeight());
                tvPersonCount.setText(bean.getPopularity());
                tvPersonCount.setCompoundDrawables(imgLeft, null, null, null);
                tvPersonCount.setCompoundDrawablePadding(UIUtils.dip2px(mContext, 6));
            }
            tvUsername.setText(bean.getUsername());
            tvType.setText(bean.getTopic());
            Picasso.with(mContext)
                    .load(User.getUserPic(bean.getUid(), "small.png"))
                    .into(ivUserHead);
            Picasso.with(mContext)
                    .load(bean.getPic() + "!" + screenWidth + "_" + height)
                    .into(ivLivePic);
            ivSpecial.setVisibility("2".equals(bean.getType()) ? View.VISIBLE : View.INVISIBLE);
            // Status "2" shows both the living badge and the animated station indicator. Every
            // other status hides both.
            ivLiving.setVisibility("2".equals(bean.getStatus()) ? View.VISIBLE : View.INVISIBLE);
            if ("2".equals(bean.getStatus())) {
                ivStation.setVisibility(View.VISIBLE);
                // The station view's background is expected to be an AnimationDrawable. It has to
                // be started explicitly to play.
                AnimationDrawable drawable = (AnimationDrawable) ivStation.getBackground();
                drawable.start();
            } else {
                ivStation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            MessageLiveList.ListBean bean = mDataSet.get(position);
            clickItem(bean);
        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    private void clickItem(MessageLiveList.ListBean entity) {
        // A null item shows a toast and opens nothing.
        if (entity == null) {
            ToastHelper.toast(mContext, "课程不存在！");
            return;
        }
        Intent intent = new Intent();
        // These common extras go on every intent. The branches below add or overwrite their own
        // extras.
        intent.putExtra("id", entity.getId());
        intent.putExtra("uid", entity.getUid());
        intent.putExtra("username", entity.getUsername());
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("liveStatus", entity.getStatus());
        intent.putExtra("price", entity.getPrice());
        intent.putExtra("groupId", entity.getGroupId());
        intent.putExtra("foreCapture", entity.getForeCapture());
        intent.putExtra("pic", entity.getPic());
        intent.putExtra("hdlUrl", entity.getHdlUrl());
        intent.putExtra("capture", entity.getCapture());
        intent.putExtra("content", entity.getDescription());
        intent.putExtra("startTime", entity.getStartTime());
        // playbackUrl carries the item's aipaiUrl. The description is sent under both "content"
        // and "description".
        intent.putExtra("playbackUrl", entity.getAipaiUrl());
        intent.putExtra("playbackDuration", entity.getRecordedTime());
        intent.putExtra("foreDuration", entity.getForeDuration());
        intent.putExtra("description", entity.getDescription());

        // An item that has not started, has no foreUrl and has subType "2" opens a web page at
        // subAddress. Its "title" extra is replaced with a fixed label.
        if (TextUtils.isEmpty(entity.getForeUrl()) && "0".equals(entity.getStatus())
                && "2".equals(entity.getSubType())) {
            intent.setClass(mContext, HuodongWebActivity.class);
            intent.putExtra("toUid", entity.getUid());
            intent.putExtra("title", "课程预购");
            intent.putExtra("url", entity.getSubAddress());
        } else {
            switch (entity.getStatus()) {
                // A not-yet-started item opens ZhiboWatchActivity, with aipaiUrl sent as both
                // "aipaiUrl" and "foreUrl".
                case "0":
                    intent.putExtra("aipaiUrl", entity.getAipaiUrl());
                    intent.putExtra("foreUrl", entity.getAipaiUrl());
                    intent.setClass(mContext, ZhiboWatchActivity.class);
                    break;
                case "2":
                // Statuses "1" and "2" open ApplyLiveActivity with the hdlUrl stream and the
                // foreUrl.
                case "1":
                    intent.putExtra("from", "ZhiboFragment");
                    intent.putExtra("aipaiUrl", entity.getHdlUrl());
                    intent.putExtra("foreUrl", entity.getForeUrl());
                    intent.setClass(mContext, ApplyLiveActivity.class);
                    break;
            }
            // Type "2" replaces whichever class the switch chose with SpecialDetailsActivity, and
            // keeps the extras the switch added.
            if ("2".equals(entity.getType())) {
                intent.setClass(mContext, SpecialDetailsActivity.class);
            }
        }
        mContext.startActivity(intent);
    }
}
