/*
 * Loads a paged list of listeners and feeds it to a RecyclerView adapter that shows two kinds of
 * row: promoted entries and normal listener cards. onRefresh asks DataManager for one page using
 * the view's current topic and sort. A pull-to-refresh replaces mDataSet, any other action appends
 * to it, and load-more is switched off when a page has fewer than 20 rows. The presenter binds
 * AudioPlayService when the view attaches and unbinds it when the view detaches. Normal rows use
 * the service to play or pause voice intros and track the last tapped position so its animation
 * can be stopped later.
 */
package com.app.pinealgland.ui.listener.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageNewListener;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.injection.util.NetworkUtil;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserHelper;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.ui.listener.view.NewListenerFragmentView;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.PopWinHelper;
import com.app.pinealgland.widget.TagListView;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscriber;

/**
 * PullRecycler calls onRefresh with an action code. Only ACTION_PULL_TO_REFRESH is singled out;
 * any other action loads the next page onto the end of the list.
 */
public class NewListenerFragmentPresenter extends BasePresenter<NewListenerFragmentView> implements PullRecycler.OnRecycleRefreshListener {

    /**
     * Set both by field injection and by the constructor. Used for service binding, toasts, popups
     * and analytics; row binding takes its Activity from the fragment instead.
     */
    @Inject
    Activity mContext;
    private BaseListAdapter adapter;
    private DataManager mDataManager;
    /**
     * Backing list for the adapter. Row holders index into it by adapter position, and getmDataSet
     * exposes the same instance.
     */
    private List<MessageNewListener.ListBean> mDataSet;
    /**
     * Null until onServiceConnected runs; stopAudio and the voice click call it directly.
     */
    private AudioPlayService mAudioService;
    /**
     * Position of the item whose voice intro was last tapped, or -1 for none. Each presenter
     * instance keeps its own value.
     */
    private int last_click_pos = -1;
    /**
     * Next page to request. Each request uses the current value and a successful response
     * increments it, so a refresh asks for page 1 and leaves page at 2.
     */
    private int page = 1;
    //用来判断服务是否已绑定
    private boolean mBound = false;

    /**
     * The adapter and an empty list are made up front, so getAdapter can be handed to the recycler
     * before any data arrives.
     */
    @Inject
    public NewListenerFragmentPresenter(DataManager dataManager, Activity mActivity) {
        this.mDataManager = dataManager;
        this.mContext = mActivity;
        adapter = new NewListenerAdapter();
        mDataSet = new ArrayList<>();
    }

    /**
     * Fetches one page for the view's current topic and sort type. A pull-to-refresh restarts at
     * page 1 and replaces the list when the response arrives.
     */
    @Override
    public void onRefresh(int action) {
        if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
            page = 1;
            // Must run before resetVoiceClick: it uses last_click_pos to clear the playing row's
            // animation flag, and once the position is reset to -1 that row can no longer be
            // found.
            notifyAdapterAnimation(false);
            resetVoiceClick();
            // The service is rebound on refresh. mBound follows the result of the new bind request.
            mContext.unbindService(mConnection);
            mBound = false;
            Intent audioIntent = AudioPlayService.getBindIntent(mContext);
            mBound = mContext.bindService(audioIntent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // debounce holds each emission until 5000 ms pass with no newer one before it reaches the
        // subscriber.
        addToSubscriptions(mDataManager.getListenerList(getMvpView().currentTopicType(), getMvpView().currentSortType(), page).debounce(5000, TimeUnit.MILLISECONDS).subscribe(new Subscriber<MessageWrapper<MessageNewListener>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On any failure the refresh indicator stops and the empty view shows; the network
                // toast appears only when NetworkUtil reports no connection. page is not advanced,
                // so the next call asks for the same page again.
                getMvpView().getRecycleController().onRefreshCompleted();
                e.printStackTrace();
                getMvpView().showEmptyData(true);
                if (!NetworkUtil.isOnline(mContext)) {
                    ToastHelper.toast(mContext, mContext.getResources().getText(R.string.message_network_error));
                }
            }

            @Override
            public void onNext(MessageWrapper<MessageNewListener> messageNewListenerMessageWrapper) {
                getMvpView().getRecycleController().onRefreshCompleted();
                page++;
                // The list is cleared only once the response arrives, so the old rows stay on
                // screen while a pull-to-refresh is loading.
                if (PullRecycler.ACTION_PULL_TO_REFRESH == action) {
                    mDataSet.clear();
                }

                // A page with fewer than 20 rows, or with none, is taken as the last. For example,
                // 15 rows turns load-more off, while exactly 20 keeps it on and the next call asks
                // for the following page.
                if (messageNewListenerMessageWrapper.getData().getList() == null || messageNewListenerMessageWrapper.getData().getList().size() < 20) {
                    getMvpView().getRecycleController().enableLoadMore(false);
                } else {
                    getMvpView().getRecycleController().enableLoadMore(true);
                }

                // A null list adds nothing, but notifyAdapter still runs so the empty view matches
                // the list.
                if (messageNewListenerMessageWrapper.getData().getList() != null) {
                    mDataSet.addAll(messageNewListenerMessageWrapper.getData().getList());
                }
                notifyAdapter();
            }
        }));
    }

    private void notifyAdapter() {
        // An empty list shows the empty view; the adapter is notified in either case.
        if (null == mDataSet || 0 == mDataSet.size()) {
            getMvpView().showEmptyData(true);
        } else {
            getMvpView().showEmptyData(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 重置语音播放器
     */
    public void stopAudio() {
        // Requires the service to be connected; mAudioService stays null until onServiceConnected.
        mAudioService.resetPlayer();
    }

    /**
     * Only starts the bind; mAudioService arrives later through mConnection. BIND_AUTO_CREATE
     * creates the service if it is not already running.
     */
    @Override
    public void onAttachView(NewListenerFragmentView view) {
        Intent audioIntent = AudioPlayService.getBindIntent(mContext);
        mBound = mContext.bindService(audioIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetachView() {
        // Unbinds only after a bind succeeded, because unbindService throws
        // IllegalArgumentException for a connection that is not registered.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * 语音服务的连接
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // The binder must be AudioPlayService.LocalBinder; getService hands back the service
        // object that the voice clicks then drive.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayService.LocalBinder binder = (AudioPlayService.LocalBinder) service;
            mAudioService = binder.getService();
            mBound = true;
        }

        // Called when the connection to the service is lost. mAudioService keeps its old reference
        // here; only the flag changes.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the live list. Changes made through it show in the rows only after an adapter
     * notify.
     */
    public List<MessageNewListener.ListBean> getmDataSet() {
        return mDataSet;
    }

    /**
     * Stores the flag on the last tapped row's bean and refreshes only that row; its bind passes
     * the flag to voiceAnimation. With no tap recorded (-1) nothing happens. The stored position
     * must still index into mDataSet.
     */
    public void notifyAdapterAnimation(boolean isAnimation) {
        if (-1 != last_click_pos) {
            mDataSet.get(last_click_pos).setAnimation(isAnimation);
            adapter.notifyItemChanged(last_click_pos);
        }
    }

    /**
     * After this, the next tap on any row, including the last one tapped, loads its voice instead
     * of pausing.
     */
    public void resetVoiceClick() {
        last_click_pos = -1;
    }


    /**
     * Two row kinds, chosen per position from the bean's ad id; the row count comes straight from
     * mDataSet.
     */
    protected class NewListenerAdapter extends BaseListAdapter {
        protected static final int VIEW_TYPE_SECTION_ADD = 1;
        protected static final int VIEW_TYPE_SECTION_CONTENT = 2;

        @Override
        protected int getDataCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder;
            if (VIEW_TYPE_SECTION_ADD == viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listener_popular, parent, false);
                baseViewHolder = new NewListenerViewHolderADD(v);
            } else if (VIEW_TYPE_SECTION_CONTENT == viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_listener, parent, false);
                baseViewHolder = new NewListenerViewHolderNormal(v);
            } else {
                throw new IllegalArgumentException("不支持此种视图类型！");
            }
            return baseViewHolder;
        }

        @Override
        protected int getDataViewType(int position) {
            MessageNewListener.ListBean itemBean = mDataSet.get(position);
            // The ad id is parsed as an integer: "5" gives the promoted row and "0" or a negative
            // value gives the normal row. A null or non-numeric id throws NumberFormatException.
            return Integer.valueOf(itemBean.getAdId()) > 0 ? VIEW_TYPE_SECTION_ADD : VIEW_TYPE_SECTION_CONTENT;
        }
    }

    /**
     * Row for a regular listener card. ButterKnife.bind in the constructor fills the fields;
     * onBindViewHolder sets the views for each item because the holder is reused across positions.
     */
    class NewListenerViewHolderNormal extends BaseViewHolder {
        @Bind(R.id.thumb)
        XCRoundRectImageView thumb;
        @Bind(R.id.img_offline)
        ImageView imgOffline;
        @Bind(R.id.listen_online_back)
        XCRoundRectImageView listenOnlineBack;
        @Bind(R.id.thumb_are)
        RelativeLayout thumbAre;
        @Bind(R.id.vLabel)
        ImageView vLabel;
        @Bind(R.id.nameLabel)
        TextView nameLabel;
        @Bind(R.id.layout_name)
        LinearLayout layoutName;
        @Bind(R.id.talk_label)
        ImageView talkLabel;
        @Bind(R.id.time_tv)
        TextView timeTv;
        @Bind(R.id.voice_ll)
        LinearLayout voiceLl;
        @Bind(R.id.layout_teyao_tag)
        LinearLayout layoutTeyaoTag;
        @Bind(R.id.tagList)
        TagListView tagList;
        @Bind(R.id.moneyTextView)
        TextView moneyTextView;
        @Bind(R.id.moneyLabel)
        TextView moneyLabel;
        @Bind(R.id.layout_price)
        LinearLayout layoutPrice;
        @Bind(R.id.soldTime)
        TextView soldTime;
        @Bind(R.id.haopinRate)
        TextView haopinRate;
        @Bind(R.id.listen_item)
        RelativeLayout listenItem;
        @Bind(R.id.qingsu_btn)
        ImageButton qingsuBtn;
        @Bind(R.id.jianjie)
        TextView jianjie;
        @Bind(R.id.tv_toggle_jianjie)
        TextView tvToggleJianjie;
        @Bind(R.id.rl_jianjie)
        RelativeLayout rlJianjie;

        public NewListenerViewHolderNormal(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // Requires the MVP view to be a NewListenerFragment; the cast fails otherwise.
            final Activity activity = ((NewListenerFragment) getMvpView()).getActivity();
            final MessageNewListener.ListBean itemData = mDataSet.get(position);
            UserViewHelper.loadAllUserTypeLevelImg(vLabel, itemData.getUid(), itemData.getType(), itemData.getIsV());//用户类型
            UserViewHelper.loadAllUserHead(itemData.getUid(), itemData.getPic().getBig(), thumb);

            // Both flags are checked. When online, the offline badge is hidden and
            // listenOnlineBack shows only if isOffline is also true. When not online, the badge
            // shows and listenOnlineBack is hidden. Each branch sets both views because a reused
            // holder may keep the previous item's state.
            if (itemData.isOnline()) {
                imgOffline.setVisibility(View.GONE);
                if (itemData.isOffline()) {
                    listenOnlineBack.setVisibility(View.VISIBLE);
                } else {
                    listenOnlineBack.setVisibility(View.GONE);
                }
            } else {
                listenOnlineBack.setVisibility(View.GONE);
                imgOffline.setVisibility(View.VISIBLE);
            }

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zone page opens only when the current account has a uid.
                    if (Account.getInstance().getUid() != null) {
                        Activity activity = ((NewListenerFragment) getMvpView()).getActivity();
                        activity.startActivity(NewZoneActivity.newStartIntent(activity, itemData.getUid()));
                    }
                }
            });

            nameLabel.setText(itemData.getUsername());

            // Both branches format the same charge text; only the color and background depend on
            // isFmale. An empty getMiniCharge is formatted as 0.
            if (itemData.isFmale()) {
                moneyTextView.setText(String.format(activity.getResources().getText(R.string.format_charge).toString(), TextUtils.isEmpty(itemData.getMiniCharge()) ? 0 : itemData.getMiniCharge()));
                moneyTextView.setTextColor(activity.getResources().getColor(R.color.card_voice_button_fmale));
                moneyTextView.setBackgroundResource(R.drawable.label_price_fmale);
            } else {
                moneyTextView.setText(String.format(activity.getResources().getText(R.string.format_charge).toString(), TextUtils.isEmpty(itemData.getMiniCharge()) ? 0 : itemData.getMiniCharge()));
                moneyTextView.setTextColor(activity.getResources().getColor(R.color.card_voice_button_male));
                moneyTextView.setBackgroundResource(R.drawable.label_price_male);
            }

            soldTime.setText(String.format(activity.getResources().getText(R.string.format_sell_time).toString(), itemData.getCallTime()));

            // Rank is scaled by ten, so "9.5" shows as 95.0 through format_rate, and an empty rank
            // shows 100.0. A non-numeric rank throws NumberFormatException.
            if (!TextUtils.isEmpty(itemData.getRank())) {
                haopinRate.setText(String.format(activity.getResources().getText(R.string.format_rate).toString(), Float.valueOf(itemData.getRank()) * 10.0f));
            } else {
                haopinRate.setText(String.format(activity.getResources().getText(R.string.format_rate).toString(), 100.0));
            }

            haopinRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(UserReplyActivity.getstartIntent(activity, itemData.getUid()));
                }
            });


            // Cleared first because a reused holder still holds the previous item's tags. The
            // first child is an age badge styled by sex, then one tag view follows for each
            // space-separated word.
            tagList.removeAllViews();
            String tagStr = itemData.getTag();
            // "a b" gives two tags. An empty string still gives one empty element, so getTagView
            // is called once with "".
            String[] tagArr = tagStr.split(" ");
            TextView textView = new TextView(activity);
            Resources res = activity.getResources();
            Drawable img_left;
            // Sex "0" selects the boy styling; every other value selects the girl styling.
            if (itemData.getSex().equals("0")) {
                img_left = res.getDrawable(R.drawable.boy_big);
                textView.setBackgroundResource(R.drawable.btn_listener_boy_shape);
                textView.setTextColor(res.getColor(R.color.boy_label));
            } else {
                img_left = res.getDrawable(R.drawable.girl_big);
                textView.setBackgroundResource(R.drawable.btn_listener_girl_shape);
                textView.setTextColor(res.getColor(R.color.girl_label));
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set from its minimum size first.
            img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
            textView.setCompoundDrawables(img_left, null, null, null);
            textView.setCompoundDrawablePadding(6);
            textView.setTextSize(12);
            // Padding values are converted from dp, setTextSize(12) is in sp, and
            // setCompoundDrawablePadding(6) is in raw pixels.
            textView.setPadding(UIUtils.dip2px(activity, 6), UIUtils.dip2px(activity, 0), UIUtils.dip2px(activity, 6), UIUtils.dip2px(activity, 2));
            textView.setText(itemData.getAge());
            tagList.addView(textView);

            for (int i = 0; i < tagArr.length; ++i) {
                tagList.addView(UIUtils.getTagView(activity, tagArr[i], i));
            }
            if (itemData.getSex().equals("0")) {
                qingsuBtn.setImageResource(R.drawable.listener_boy_phone);
            } else {
                qingsuBtn.setImageResource(R.drawable.listener_girl_phone);
            }

            // Cleared for the same reason as tagList, because labels from the previous item would
            // otherwise remain.
            layoutTeyaoTag.removeAllViews();

            String strLabel = "";
            String strLabelColor = "";
            String strRemark = "";
            String[] labels = null;
            String[] labelColors = null;
            String[] remark = null;

            if (itemData.getLabel() != null) {
                labels = itemData.getLabel().split("_");
            }
            if (itemData.getLabelColor() != null) {
                labelColors = itemData.getLabelColor().split("_");
            }
            if (itemData.getRemark() != null) {
                remark = itemData.getRemark().split("_");
            }

            // getLabelCount, not the array lengths, decides how many labels are drawn. When an
            // array runs short, the last value read is reused: with count 3 and label "A_B", the
            // third label is "B". When an array is null, its value stays "".
            for (int i = 0; i < itemData.getLabelCount(); i++) {
                if (labels != null && i < labels.length) {
                    strLabel = labels[i];
                }
                if (labelColors != null && i < labelColors.length) {
                    strLabelColor = labelColors[i];
                }
                if (remark != null && i < remark.length) {
                    strRemark = remark[i];
                }

                createLabelView(activity, this, strLabel, strLabelColor, strRemark);
            }
            // Opens a chat unless the item's uid is missing or equals the signed-in account's uid.
            listenItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemData.getUid() != null && !(itemData.getUid().equals(Account.getInstance().getUid()))) {
                        Activity activity = ((NewListenerFragment) getMvpView()).getActivity();
                        activity.startActivity(ChatActivity.getStartIntent(activity, itemData.getUid()));
                    }

                }
            });
            // The prefix is three characters, so the span from 0 to 3 colors only the prefix gray
            // and the introduction keeps the default color.
            jianjie.setText(setAssignTextColor(activity, "简介：" + itemData.getIntroduce(), 0, 3, R.color.gray_normal));
            // Restores the expanded or collapsed state stored on the bean, so a recycled holder
            // shows each item as the user left it.
            initJianjie(itemData, this);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickJianjie(itemData, NewListenerViewHolderNormal.this);
                }
            };
            rlJianjie.setOnClickListener(onClickListener);
            // The voice row shows only when the bean has intro voice data. talkLabel's background
            // is set to the animation drawable before voiceAnimation, which casts that background.
            if (itemData.getUserIntroVoice() != null) {
                voiceLl.setVisibility(View.VISIBLE);
                if (itemData.isFmale()) {
                    voiceLl.setBackgroundResource(R.drawable.voice_back_fmale);
                    timeTv.setText(itemData.getUserIntroVoice().getTotal() + activity.getResources().getString(R.string.voice_time));
                    timeTv.setTextColor(activity.getResources().getColor(R.color.card_voice_button_fmale));
                    talkLabel.setBackgroundResource(R.drawable.animation_voice_fmale);
                    voiceAnimation(itemData.isAnimation(), R.drawable.animation_voice_fmale, talkLabel);
                } else {
                    timeTv.setTextColor(activity.getResources().getColor(R.color.card_voice_button_male));
                    voiceLl.setBackgroundResource(R.drawable.voice_back_male);
                    timeTv.setText(itemData.getUserIntroVoice().getTotal() + activity.getResources().getString(R.string.voice_time));
                    talkLabel.setBackgroundResource(R.drawable.animation_voice_male);
                    voiceAnimation(itemData.isAnimation(), R.drawable.animation_voice_male, talkLabel);
                }

                voiceLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a different row clears the old row's animation, records the new
                        // position and loads its voice; a second tap on the same row pauses
                        // instead. position is the value captured when this row was bound.
                        if (last_click_pos != position) {
                            notifyAdapterAnimation(false);
                            last_click_pos = position;
                            mAudioService.initPlayer(itemData.getUserIntroVoice().getVoiceIntro());
                        } else {
                            mAudioService.pausePlayer();
                        }
                    }
                });
            } else
                voiceLl.setVisibility(View.GONE);
        }

        /**
         * Flips the bean's open flag together with the view, so initJianjie shows the same state
         * when the row is bound again.
         */
        public void clickJianjie(MessageNewListener.ListBean entity, NewListenerViewHolderNormal viewHolder) {
            if (entity.isOpen()) {
                showCloseView(viewHolder);
                entity.setOpen(false);
                tvToggleJianjie.setText("[展开]");
            } else {
                showOpenView(viewHolder);
                entity.setOpen(true);
                tvToggleJianjie.setText("[收起]");
            }
        }

        public void initJianjie(MessageNewListener.ListBean entity, NewListenerViewHolderNormal viewHolder) {
            if (entity.isOpen()) {
                showOpenView(viewHolder);
                viewHolder.tvToggleJianjie.setText("[收起]");
            } else {
                showCloseView(viewHolder);
                viewHolder.tvToggleJianjie.setText("[展开]");
            }
        }

        /**
         * setLines(2) fixes the text at two lines, and END ellipsizing marks the cut;
         * TruncateAt.valueOf("END") is TruncateAt.END.
         */
        public void showCloseView(NewListenerViewHolderNormal viewHolder) {
            viewHolder.jianjie.setLines(2);
            viewHolder.jianjie.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        /**
         * setSingleLine(false) lifts the line cap, so the full introduction can wrap past two
         * lines.
         */
        public void showOpenView(NewListenerViewHolderNormal viewHolder) {
            viewHolder.jianjie.setEllipsize(null);
            viewHolder.jianjie.setSingleLine(false);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public boolean onItemLongclik(View view, int position) {

            return false;
        }

        /**
         * Colors characters from start to end minus one. SPAN_EXCLUSIVE_INCLUSIVE makes text
         * inserted at the span's end take the color as well.
         */
        private SpannableStringBuilder setAssignTextColor(Context context, String strs, int start, int end, int color) {
            SpannableStringBuilder style = new SpannableStringBuilder(strs);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return style;
        }

        //动态创建一个标签放在其中
        private void createLabelView(Context mContext, NewListenerViewHolderNormal viewHolder, String label, String labelColors, String remark) {
            //创建并且设置一个标签
            TextView tvLabel = new TextView(mContext);
            tvLabel.setTag(label);
            tvLabel.setText(label);
            // labelColors must be a string Color.parseColor accepts, such as #RRGGBB; otherwise it
            // throws IllegalArgumentException, which includes the initial "" passed when no color
            // array exists.
            int color = Color.parseColor(labelColors);
            tvLabel.setTextColor(Color.WHITE);
            tvLabel.setTextSize(11);
            tvLabel.setBackgroundColor(color);
            //设置内边距
            tvLabel.setPadding(3, 0, 3, 0);
            //把标签添加到布局中
            viewHolder.layoutTeyaoTag.addView(tvLabel);
            //设置标签外边距和尺寸
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLabel.getLayoutParams();
            // getLayoutParams is only set once the view is added, which is why sizing follows
            // addView. The cast holds because layoutTeyaoTag is a LinearLayout. Margins are raw
            // pixels, while the height is 15 dp converted.
            lp.setMargins(9, 9, 9, 9);
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = Dimension.dp(15, mContext);
            tvLabel.setLayoutParams(lp);
            // Replaces the label tag set earlier. The click handler reads this remark, and an
            // empty remark opens no popup.
            tvLabel.setTag(remark);
            tvLabel.setGravity(Gravity.CENTER);
            //点击标签事件
            tvLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) tvLabel.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        openDialog(v, tag);
                    }

                }
            });
        }

        /**
         * At most one popup per holder, because openDialog dismisses the previous one first.
         */
        private PopupWindow mOrangleDialog;


        /**
         * Closes any popup this holder still shows, then builds a new one with the text and shows
         * it anchored to v.
         */
        public void openDialog(View v, String s) {
            closeDialog();
            mOrangleDialog = PopWinHelper.createOrangePopWin(mContext, s);
            PopWinHelper.showDropDownAsHorizantaol(mOrangleDialog, v);

        }

        public void closeDialog() {
            if (mOrangleDialog != null) {
                mOrangleDialog.dismiss();
                mOrangleDialog = null;
            }
        }


    }

    /**
     * Row for an entry with a positive ad id: avatar, name and introduction, plus two click
     * targets whose destination depends on the current user.
     */
    class NewListenerViewHolderADD extends BaseViewHolder {
        @Bind(R.id.XCRThumb)
        XCRoundRectImageView XCRThumb;
        @Bind(R.id.rlThumeArea)
        RelativeLayout rlThumeArea;
        @Bind(R.id.tvUserName)
        TextView tvUserName;
        @Bind(R.id.tvPopContent)
        TextView tvPopContent;
        @Bind(R.id.llItemPop)
        LinearLayout llItemPop;
        @Bind(R.id.ivShow)
        ImageView ivShow;

        public NewListenerViewHolderADD(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final MessageNewListener.ListBean itemData = mDataSet.get(position);
            final Activity activity = ((NewListenerFragment) getMvpView()).getActivity();
            UserViewHelper.loadAllUserHead(itemData.getUid(), itemData.getPic().getBig(), XCRThumb);
            tvUserName.setText(itemData.getUsername());
            tvPopContent.setText(itemData.getIntroduce());
            ivShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consultants go to toBuyPopularActivity; every other user opens a chat with
                    // the entry's user.
                    if (UserHelper.isConsultant()) {
                        ActivityIntentHelper.toBuyPopularActivity(activity);
                    } else {
                        ActivityIntentHelper.toChatActivity(activity, itemData.getUid());
                    }
                }
            });
            llItemPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user's own entry opens toPopularDateActivity; anyone else's opens a
                    // chat.
                    if (UserHelper.isMyself(itemData.getUid())) {
                        ActivityIntentHelper.toPopularDateActivity(activity, itemData.getUid());
                    } else {
                        ActivityIntentHelper.toChatActivity(activity, itemData.getUid());
                    }
                }
            });
        }

        /**
         * Only records the analytics event N_List_Ad through MobclickAgent; navigation is handled
         * by the two listeners set in onBindViewHolder.
         */
        @Override
        public void onItemClick(View view, int position) {
            MobclickAgent.onEvent(mContext, "N_List_Ad");
        }

        @Override
        public boolean onItemLongclik(View view, int position) {

            return false;
        }
    }

    /**
     * talkLabel's background must already be an AnimationDrawable, as the row bind sets it just
     * before this call, or the cast fails. A false flag acts only on a running animation.
     */
    public static void voiceAnimation(boolean isAnimation, @DrawableRes int drawable, ImageView talkLabel) {
        if (isAnimation) {
            AnimationDrawable animationDrawable = (AnimationDrawable) talkLabel.getBackground();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) talkLabel.getBackground();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                // Clearing the background also clears the stored resource id; without it,
                // setBackgroundResource with the same id would be ignored and the stopped frame
                // would stay on screen instead of a fresh drawable.
                talkLabel.setBackgroundDrawable(null);
                talkLabel.setBackgroundResource(drawable);
            }
        }
    }
}
