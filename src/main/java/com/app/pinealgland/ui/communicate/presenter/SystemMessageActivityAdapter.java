/*
 * Feeds a list of system messages to a list view and lays each message out as two rows: an
 * even-numbered time row, then an odd-numbered content row whose layout depends on the message's
 * system type. getDataCount and getDataViewType map row positions onto mDataSet, and
 * onCreateNormalViewHolder builds the matching holder. Each holder then reads its message back
 * using the same position arithmetic when bound. Content rows open other screens, send accept or
 * reject requests through the DataManager, or play a voice clip through the activity's presenter;
 * their click streams all live in one shared CompositeSubscription. setmDataSet, addMesItem and
 * notifyItemsRemoved change the data and notify the list, and last_click_pos ties the voice rows'
 * playback animation to the most recently tapped row.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.DeleteMsgActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.ZhiboMyListActivity;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageIMExtend;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.data.entity.SectionData;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.Coupon1Activity;
import com.app.pinealgland.mine.activity.MyPropertyActivity;
import com.app.pinealgland.mine.activity.RoleActivity;
import com.app.pinealgland.mine.activity.SetConsultantActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.ui.base.widgets.pull.BaseListAdapter;
import com.app.pinealgland.ui.base.widgets.pull.BaseViewHolder;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter;
import com.app.pinealgland.utils.ImageLibraryHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.easemob.util.DateUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 系统消息Activity的Adapter，注意，该Adapter会实现不同类型数据Item的加载。
 */

public class SystemMessageActivityAdapter extends BaseListAdapter {

    /**
     * The hosting screen, cast in the constructor. It is used to inflate layouts, read resources,
     * start other activities and reach its presenter for audio playback and the conversation.
     */
    SystemMessageActivity activity;
    /**
     * Source of the audit and group requests that Content3 rows send.
     */
    DataManager dataManager;

    /**
     * override for methods
     */

    @Override
    protected int getDataCount() {
        // Each message takes two rows, a time row then a content row, so 3 messages give 6 rows; a
        // null list counts as empty.
        return mDataSet != null ? mDataSet.size() * 2 : 0;
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Starts null and stays null for any view type the switch does not list.
        BaseViewHolder holder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_SECTION_HEADER:
                // Delegates to onCreateSectionHeaderViewHolder, whose holder binds nothing.
                holder = onCreateSectionHeaderViewHolder(parent);
                break;

            case VIEW_TYPE_SECTION_CONTENT_1:
                // Inflated against parent so the row gets its layout params, but not attached to
                // it, because the list attaches rows itself.
                view = LayoutInflater.from(activity).inflate(R.layout.item_system_message_adpter_type1, parent, false);
                holder = new Content1ViewHolder(view);
                break;

            case VIEW_TYPE_SECTION_CONTENT_2:
                view = LayoutInflater.from(activity).inflate(R.layout.item_system_message_adpter_type2, parent, false);
                holder = new Content2ViewHolder(view);
                break;

            case VIEW_TYPE_SECTION_CONTENT_3:
                view = LayoutInflater.from(activity).inflate(R.layout.item_system_message_adpter_type3, parent, false);
                holder = new Content3ViewHolder(view);
                break;

            case VIEW_TYPE_SECTION_CONTENT_4:
                view = LayoutInflater.from(activity).inflate(R.layout.item_system_message_adpter_type4, parent, false);
                holder = new Content4ViewHolder(view);
                break;

            case VIEW_TYPE_SECTION_CONTENT_TIME:
                // The time row layout, shared by every message whatever its type.
                view = LayoutInflater.from(activity).inflate(R.layout.widget_system_message_activity_adpter_time, parent, false);
                holder = new ContentTimeViewHolder(view);
                break;
        }

        return holder;
    }

    protected BaseViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent) {
        // Returns a holder whose bind, click and long-click all do nothing, so header rows show
        // only their static layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_pull_to_refresh_section_header, parent, false);
        return new SectionHeaderViewHolder(view);
    }

    @Override
    protected int getDataViewType(int position) {
        int type;
        // Even positions are always the time row of message position / 2; for example, row 4 shows
        // message 2's time.
        if (position %2 == 0) {
            type = VIEW_TYPE_SECTION_CONTENT_TIME;
        } else if (mDataSet.get((position - 1) / 2).isHeader) {
            type = VIEW_TYPE_SECTION_HEADER;
        } else {
            // The type is read as a string from the message's ext info, and an empty value throws
            // at once.
            String system_type = mDataSet.get((position - 1) / 2).t.getExt().getInfo().getSystemType() ;
            if (TextUtils.isEmpty(system_type))
                throw new IllegalArgumentException("消息类型不正确" + system_type);
            // Integer.valueOf throws NumberFormatException for a non-numeric type, so only numeric
            // strings reach the switch.
            int systemType = Integer.valueOf(system_type);
            // Type 7 maps to the image card, the listed types to the text card, 200 and 201 to the
            // accept/reject card and 19 to the voice card; any other number throws.
            switch (systemType) {
                case 7: type = VIEW_TYPE_SECTION_CONTENT_1;break;
                case -1: case 1: case 2: case 3: case 4: case 6: case 8:
                case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                case 16: case 17: case 18: case 20:
                    type = VIEW_TYPE_SECTION_CONTENT_2;break;
                case 200: case 201: type = VIEW_TYPE_SECTION_CONTENT_3;break;
                case 19: type = VIEW_TYPE_SECTION_CONTENT_4;break;
                default: throw new IllegalArgumentException("不正确的消息类型:" + systemType);
            }
        }

        return type;
    }

    /**
     * View types passed from getDataViewType to onCreateNormalViewHolder; each value must differ
     * from the others.
     */
    public static final int VIEW_TYPE_SECTION_HEADER = 1;
    public static final int VIEW_TYPE_SECTION_CONTENT_1 = 2;
    public static final int VIEW_TYPE_SECTION_CONTENT_2 = 3;
    public static final int VIEW_TYPE_SECTION_CONTENT_3 = 4;
    public static final int VIEW_TYPE_SECTION_CONTENT_4 = 5;
    public static final int VIEW_TYPE_SECTION_CONTENT_TIME = 92;

    /**
     * Constructor
     */

    @Inject
    public SystemMessageActivityAdapter(Activity activity,DataManager dataManager){
        // The cast throws ClassCastException unless the injected Activity is a
        // SystemMessageActivity.
        this.activity = (SystemMessageActivity) activity;
        this.dataManager = dataManager;
        // The list is created once here; setmDataSet later refills this same instance rather than
        // replacing it.
        mDataSet = new ArrayList<>();
    }

    /**
     * class for Item Layout
     */

    static class SectionHeaderViewHolder extends BaseViewHolder {

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {

        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }
    }

    /**
     * Binds the time row that comes before each content row.
     */
    class ContentTimeViewHolder extends BaseViewHolder {
        @Bind(R.id.time_tv)
        TextView timeTv;

        public ContentTimeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Time rows sit at even positions, so position / 2 is the message index; for example,
            // row 6 reads message 3.
            MessageIMExtend messageIMExtend = mDataSet.get(position / 2).t;
            // The message time is wrapped in a Date and formatted by the chat library's DateUtils.
            timeTv.setText(DateUtils.getTimestampString(new Date(messageIMExtend.getMsgTime())));
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }
    }

    /**
     * Card for system type 7, showing a title, the info time stamp and an image; tapping it opens
     * a web page.
     */
    class Content1ViewHolder extends BaseViewHolder {
        @Bind(R.id.title_tv)
        TextView titleTv;
        @Bind(R.id.content_time_tv)
        TextView contentTimeTv;
        @Bind(R.id.content_img_iv)
        ImageView contentImgIv;

        private MessageIMExtend mData;

        public Content1ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Content rows use (position - 1) / 2, which reverses the two-rows-per-message layout.
            MessageIMExtend messageIMExtend = mDataSet.get((position - 1) / 2).t;
            // Kept so that onItemClick, which gets only a position, can read the bound message.
            mData = messageIMExtend;
            titleTv.setText(messageIMExtend.getExt().getInfo().getTitle());
            // This card shows the info's own time stamp string, while the text card formats the
            // message time instead.
            contentTimeTv.setText(messageIMExtend.getExt().getInfo().getTimeStamp());
            // The image comes from the info url, while the click below opens the info website,
            // which is a separate field.
            ImageLibraryHelper.loadImageToImageView(activity, contentImgIv, messageIMExtend.getExt().getInfo().getUrl());
        }

        @Override
        public void onItemClick(View view, int position) {
            // Opens the web screen with the bound message's title and website.
            Intent intent = new Intent(activity, HuodongWebActivity.class);
            intent.putExtra("title", mData.getExt().getInfo().getTitle());
            intent.putExtra("url", mData.getExt().getInfo().getWebsite());
            activity.startActivity(intent);
        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }
    }

    /**
     * Card for the many plain-text system types; the stored type decides where a tap leads.
     */
    class Content2ViewHolder extends BaseViewHolder {
        @Bind(R.id.title_tv)
        TextView titleTv;
        @Bind(R.id.content_time_tv)
        TextView contentTimeTv;
        @Bind(R.id.content_tv)
        TextView contentTv;
        @Bind(R.id.container_card_bottom_ll)
        LinearLayout containerCardBottomLl;

        private MessageIMExtend mData;
        /**
         * Parsed system type, set on every bind and read by onItemClick.
         */
        private int type;

        public Content2ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
            MessageIMExtend messageIMExtend = mDataSet.get((position - 1) / 2).t;
            mData = messageIMExtend;
            String systemType = messageIMExtend.getExt().getInfo().getSystemType();
            type = Integer.valueOf(systemType);
            // Types 18 and -1 hide the bottom container, and onItemClick also does nothing for
            // those two types.
            if (18 == type || -1 == type) {
                containerCardBottomLl.setVisibility(View.GONE);
            } else {
                containerCardBottomLl.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(messageIMExtend.getExt().getInfo().getTitle())) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(messageIMExtend.getExt().getInfo().getTitle());
            } else {
                // An empty title falls back to the default message title string; the view is
                // visible in both branches.
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(activity.getResources().getString(R.string.default_message_title));
            }
            // Only the date part of the message time is shown, as yyyy-MM-dd.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            contentTimeTv.setText(simpleDateFormat.format(new Date(messageIMExtend.getMsgTime())));
            // The body text comes from the message itself, not from its ext info.
            contentTv.setText(messageIMExtend.getBody());


        }

        @Override
        public void onItemClick(View view, int position) {
            Intent intent;

            // Dispatches on the type stored at bind. Each case opens one screen, except 10, 20, -1
            // and 18, which do nothing.
            switch (type) {
                case 1:
                    intent = new Intent(activity, UserReplyActivity.class);
                    // Type 1 uses the signed-in account's uid, while types 2, 4 and 15 use the
                    // message's toUid.
                    intent.putExtra("uid", Account.getInstance().getUser().uid);
                    activity.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("uid", mData.getExt().getInfo().getToUid());
                    activity.startActivity(intent);
                    break;
                case 3:
                    intent = new Intent();
                    intent.setClass(activity, RoleActivity.class);
                    // Type 3 also uses the signed-in account, but through getUid rather than
                    // getUser().uid.
                    intent.putExtra("uid", Account.getInstance().getUid());
                    activity.startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(activity, Coupon1Activity.class);
                    intent.putExtra("uid", mData.getExt().getInfo().getToUid());
                    activity.startActivity(intent);
                    break;
                case 6:
                    Intent intentSet = new Intent(activity, SetConsultantActivity.class);
                    activity.startActivity(intentSet);
                    break;
                case 8:
                    intent = new Intent();
                    intent.setClass(activity, DeleteMsgActivity.class);
                    activity.startActivity(intent);
                    break;
                case 9:
                    // Type 9 starts no screen directly; gotoTopicById fetches the topic first and
                    // opens it on success.
                    gotoTopicById(mData.getExt().getInfo().getToId());
                    break;
                case 10:
                    break;
                case 11:
                case 12:
                    // Types 11 and 12 share one destination and pass no extras.
                    activity.startActivity(new Intent(activity, ZhiboMyListActivity.class));
                    break;
                case 13:
                    intent = new Intent(activity, ApplyLiveActivity.class);
                    // Types 13 and 14 both open the live application screen with the info id and a
                    // boolean fromSystem flag.
                    intent.putExtra("id", mData.getExt().getInfo().getId());
                    intent.putExtra("fromSystem", true);
                    activity.startActivity(intent);
                    break;
                case 14:
                    intent = new Intent(activity, ApplyLiveActivity.class);
                    intent.putExtra("id", mData.getExt().getInfo().getId());
                    intent.putExtra("fromSystem", true);
                    activity.startActivity(intent);
                    break;
                case 20:

                    break;
                case 15:
                    intent = new Intent(activity, UserReplyActivity.class);
                    // Same screen as type 1, but with the message's toUid and an extra zhiboReply
                    // string.
                    intent.putExtra("uid", mData.getExt().getInfo().getToUid());
                    intent.putExtra("zhiboReply", "zhiboReply");
                    activity.startActivity(intent);
                    break;
                case 16:
                    intent = new Intent(activity,SpecialDetailsActivity.class);
                    intent.putExtra("id",mData.getExt().getInfo().getId());
                    // Here fromSystem is put as the String "true", whereas types 13 and 14 put a
                    // boolean.
                    intent.putExtra("fromSystem","true");
                    activity.startActivity(intent);
                    break;
                case 17:
                    Intent intentProPertyIntent = new Intent(activity, MyPropertyActivity.class);
                    // An account user type of "1" passes type 1 to the property screen; any other
                    // value, including null, passes 0.
                    if ("1".equals(Account.getInstance().getUser().type))
                        intentProPertyIntent.putExtra("type", 1);
                    else
                        intentProPertyIntent.putExtra("type", 0);
                    activity.startActivity(intentProPertyIntent);
                    break;
                case -1:
                case 18:
                    break;
                default:
                    // Every type that getDataViewType routes to this card has a case above, so a
                    // type added there needs a case here too, or a tap on it throws.
                    throw new IllegalArgumentException("不正确的消息类型!");
            }
        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }
    }

    /**
     * Card for types 200 and 201. Its accept and reject buttons send a request and, on success,
     * remove the message.
     */
    class Content3ViewHolder extends BaseViewHolder {
        @Bind(R.id.title_tv)
        TextView titleTv;
        @Bind(R.id.content_tv)
        TextView contentTv;
        @Bind(R.id.action_accept_btn_tv)
        TextView actionAcceptBtnTv;
        @Bind(R.id.action_reject_btn_tv)
        TextView actionRejectBtnTv;

        private MessageIMExtend mData;
        private int type;
        /**
         * Click subscriptions from the last bind, kept so that a rebind can remove them from the
         * shared container.
         */
        private Subscription acceptSubscription;
        private Subscription rejectSubscription;


        public Content3ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(final int position) {
            MessageIMExtend messageIMExtend = mDataSet.get((position - 1) / 2).t;
            mData = messageIMExtend;

            String systemType = messageIMExtend.getExt().getInfo().getSystemType();
            type = Integer.valueOf(systemType);
            titleTv.setText(messageIMExtend.getExt().getInfo().getTitle());
            contentTv.setText(messageIMExtend.getBody());

            // A recycled holder still has the previous bind's subscriptions.
            // CompositeSubscription.remove also unsubscribes them, so one tap does not also fire
            // for an old binding. Both are set together, so checking one covers both.
            if (acceptSubscription != null) {
                compositeSubscription.remove(acceptSubscription);
                compositeSubscription.remove(rejectSubscription);
            }
            compositeSubscription.add(
                    acceptSubscription = RxView.clicks(actionAcceptBtnTv)
                            .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                            .flatMap(new Func1<Void, Observable<MessageWrapper<Object>>>() {
                                @Override
                                public Observable<MessageWrapper<Object>> call(Void aVoid) {
                                    // Reads mData at tap time, so it uses whichever message is
                                    // bound when the click fires.
                                    return getObservable(mData.getExt().getInfo().getId(), true);
                                }
                            })
                            .subscribe(new Subscriber<MessageWrapper<Object>>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Reached only if the stream itself fails, for example when
                                    // getObservable throws for an unknown type, because request
                                    // errors are absorbed in getObservable. After this the stream
                                    // has ended, so the button does nothing until the next bind.
                                    ToastHelper.toast(activity, activity.getResources().getString(R.string.message_action_accept_error));
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(MessageWrapper<Object> objectMessageWrapper) {
                                    // getAdapterPosition is the content row's current position,
                                    // and notifyItemsRemoved drops it together with the time row
                                    // above it.
                                    notifyItemsRemoved(getAdapterPosition());
                                }
                            })
            );

            // Same pipeline as accept, except that it passes false to getObservable.
            compositeSubscription.add(rejectSubscription = RxView.clicks(actionRejectBtnTv)
                    .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                    .flatMap(new Func1<Void, Observable<MessageWrapper<Object>>>() {
                        @Override
                        public Observable<MessageWrapper<Object>> call(Void aVoid) {
                            return getObservable(mData.getExt().getInfo().getId(), false);
                        }
                    })
                    .subscribe(new Subscriber<MessageWrapper<Object>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastHelper.toast(activity, activity.getResources().getString(R.string.message_action_reject_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(MessageWrapper<Object> objectMessageWrapper) {
                            notifyItemsRemoved(getAdapterPosition());
                        }
                    }));
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }

        /**
         * Chooses the request by the bound type: 200 sends setAudit and 201 sends setGroup, each
         * with the id and the accept flag; other types throw.
         */
        public Observable<MessageWrapper<Object>> getObservable(String uid, final boolean isSet) {
            Observable<MessageWrapper<Object>> observable = null;
            switch (type) {
                case 200:
                    observable = dataManager.setAudit(uid, isSet);
                    break;
                case 201:
                    observable = dataManager.setGroup(uid, isSet);
                    break;
                default:
                    throw new IllegalArgumentException("不正确的消息类型!");
            }
            // A failed request shows its toast and ends only itself, so the button keeps working.
            return observable
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            ToastHelper.toast(activity, activity.getResources().getString(isSet
                                    ? R.string.message_action_accept_error : R.string.message_action_reject_error));
                            e.printStackTrace();
                        }
                    })
                    .onErrorResumeNext(Observable.<MessageWrapper<Object>>empty());
        }
    }

    /**
     * Card for type 19: a voice clip whose look follows the info's gender flag and whose tap
     * starts playback.
     */
    class Content4ViewHolder extends BaseViewHolder {
        @Bind(R.id.title_tv)
        TextView titleTv;
        @Bind(R.id.content_time_tv)
        TextView contentTimeTv;
        @Bind(R.id.content_tv)
        TextView contentTv;
        @Bind(R.id.content_voice_iv)
        ImageView contentVoiceIv;
        @Bind(R.id.content_voice_time_tv)
        TextView contentVoiceTimeTv;
        @Bind(R.id.content_voice_fl)
        FrameLayout contentVoiceFl;
        /**
         * The click subscription from the last bind, removed and unsubscribed on rebind.
         */
        private Subscription voiceSubscription;

        public Content4ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final MessageIMExtend messageIMExtend = mDataSet.get((position - 1) / 2).t;
            // An empty title is cleared explicitly, so a recycled row does not keep the previous
            // message's title.
            if (!TextUtils.isEmpty(messageIMExtend.getExt().getInfo().getTitle()))
                titleTv.setText(messageIMExtend.getExt().getInfo().getTitle());
            else
                titleTv.setText("");

            // The two branches differ only in drawables and text colour; the duration shown is the
            // info's file duration followed by the voice_time string.
            if (messageIMExtend.getExt().getInfo().isFMale()) {
                contentVoiceFl.setBackgroundResource(R.drawable.voice_back_fmale);
                contentVoiceTimeTv.setText(messageIMExtend.getExt().getInfo().getFileduration() + activity.getResources().getString(R.string.voice_time));
                contentVoiceTimeTv.setTextColor(activity.getResources().getColor(R.color.card_voice_button_fmale));
                contentVoiceIv.setBackgroundResource(R.drawable.animation_voice_fmale);
                // Starts or stops the icon animation from the message's animation flag, which
                // notifyAdapterAnimation sets.
                NewListenerFragmentPresenter.voiceAnimation(messageIMExtend.isAnimation(), R.drawable.animation_voice_fmale, contentVoiceIv);
            } else {//男
                contentVoiceFl.setBackgroundResource(R.drawable.voice_back_male);
                contentVoiceTimeTv.setTextColor(activity.getResources().getColor(R.color.card_voice_button_male));
                contentVoiceTimeTv.setText(messageIMExtend.getExt().getInfo().getFileduration() + activity.getResources().getString(R.string.voice_time));
                contentVoiceIv.setBackgroundResource(R.drawable.animation_voice_male);
                NewListenerFragmentPresenter.voiceAnimation(messageIMExtend.isAnimation(), R.drawable.animation_voice_male, contentVoiceIv);
            }

            // Removing the old subscription also unsubscribes it, so a recycled row plays only its
            // current message.
            if (voiceSubscription != null) {
                compositeSubscription.remove(voiceSubscription);
            }
            compositeSubscription.add(voiceSubscription = RxView.clicks(contentVoiceFl)
                    .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // position is the one captured at this bind. Tapping a different row
                            // first clears the previous row's animation flag and redraws it, then
                            // records this row. Tapping the same row again only calls initPlayer
                            // with the url again.
                            if (last_click_pos != position) {
                                notifyAdapterAnimation(false);//重置上一次点击的消息的播放动画
                                last_click_pos = position;
                                activity.getPresenter().getmAudioService().initPlayer(messageIMExtend.getExt().getInfo().getUrl());
                            } else {
                                activity.getPresenter().getmAudioService().initPlayer(messageIMExtend.getExt().getInfo().getUrl());
                            }
                        }
                    }));
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public boolean onItemLongclik(View view, int position) {
            return false;
        }


    }

    /**
     * for data set
     */
    private List<SectionData<MessageIMExtend>> mDataSet;

    /**
     * Wraps each message in a SectionData, then clears and refills the existing list so every
     * holder keeps reading the same instance; a null argument throws in the loop.
     */
    public void setmDataSet(List<MessageIMExtend> mDataSetOld) {
        List<SectionData<MessageIMExtend>> mDataSet = new ArrayList<>();
        for (MessageIMExtend tempt : mDataSetOld) {
            SectionData<MessageIMExtend> sectionData = new SectionData<>(tempt);
            mDataSet.add(sectionData);
        }
        this.mDataSet.clear();
        this.mDataSet.addAll(mDataSet);
        // The old tapped position may now point at another message, so the marker resets to none.
        last_click_pos = -1;

        notifyDataSetChanged();
    }

    /**
     * Posts the topic id to the topic lookup service and, on success, opens the topic screen
     * filled from the response's data object.
     */
    public void gotoTopicById(final String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic_id", id);

        RequestParams requestParams = HttpClient.getRequestParams(params);

        HttpClient.postAsync("http://www.service.example/app/topic/viewTopicById", requestParams, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Intent intent = new Intent(activity, TopicDetailActivity.class);
                try {
                    // A missing key throws JSONException, which is caught and printed, so no
                    // screen opens. Both the title and content extras take the content field.
                    JSONObject json = jsonObject.getJSONObject("data");

                    intent.putExtra("title", json.getString("content"));
                    intent.putExtra("topic_id", id);
                    intent.putExtra("content", json.getString("content"));
                    intent.putExtra("topic_icon", json.getString("icon"));
                    intent.putExtra("userType", json.getString("ownUserType"));
                    // Counts arrive as strings and are parsed to ints before being put as extras.
                    intent.putExtra("commentNum",Integer.parseInt(json.getString("commentNum")));
                    intent.putExtra("praiseNum",Integer.parseInt(json.getString("praiseNum")));
                    intent.putExtra("ownname",json.getString("owerUsername"));
                    intent.putExtra("uid",json.getString("ownUid"));
                    intent.putExtra("reload", true);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed lookup is ignored, so the tap shows no result.
            @Override
            protected void onFail(Throwable throwable, String s, String s1) {

            }
        });
    }

    /**
     * for CompositeSubscription
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Every bound Content3 and Content4 holder adds its click subscriptions to this one container,
     * so unsubscribing it ends them all.
     */
    public CompositeSubscription getCompositeSubscription() {
        return compositeSubscription;
    }


    /**
     * Each adapter keeps its own value, and setmDataSet resets it. It holds a
     * content-row position; -1 means no clip has been tapped yet.
     */
    private int last_click_pos = -1;//记录前一个item被点击的位置

    /**
     * 添加MessageIMExtend，并通知UI更新
     */
    public void addMesItem(MessageIMExtend messageIMExtend) {
        // Appends at the end, which adds a time row and a content row, then redraws the whole
        // list.
        mDataSet.add(new SectionData<>(messageIMExtend));
        notifyDataSetChanged();
    }

    public void notifyAdapterAnimation(boolean animation) {
        // Does nothing before any clip is tapped. Otherwise it sets the animation flag on message
        // (last_click_pos - 1) / 2 and redraws that row; for example, 5 updates message 2 at row
        // 5.
        if (-1 != last_click_pos) {
            mDataSet.get((last_click_pos - 1) / 2).t.setAnimation(animation);
            notifyItemChanged(last_click_pos);

        }
    }

    /**
     * 从会话中删除消息，并移除对应的时间Item和内容Item
     */
    private void notifyItemsRemoved(int position) {
        // position is the content row, so 5 gives index 2. The message is read before it is
        // removed so that its id can be dropped from the conversation.
        int index = (position - 1) / 2;
        MessageIMExtend messageIMExtend = mDataSet.get(index).t;
        activity.getPresenter().getConversation().removeMessage(messageIMExtend.getMsgID());

        mDataSet.remove(index);
        // Removes two rows starting at position - 1, the time row and the content row; for
        // example, rows 4 and 5.
        notifyItemRangeRemoved(position - 1, 2);

    }
}
