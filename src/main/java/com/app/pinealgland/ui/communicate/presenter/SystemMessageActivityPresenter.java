/*
 * Loads the system-message conversation for one chat id into SystemMessageActivityAdapter and
 * keeps it current. onAttachView reads the chat id from the activity's intent, registers on the
 * Otto bus and binds AudioPlayService; onDetachView releases these along with the adapter's
 * subscriptions. PullRecycler calls onRefresh, which reads every message off the main thread and
 * converts each to MessageIMExtend. On the main thread it then hands the list to the adapter, ends
 * the refresh, scrolls to the end and marks the conversation read. Bus events append newly
 * received messages and switch the adapter's audio animation on or off.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.pinealgland.data.BusEvent;
import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageIMExtend;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.ui.base.core.BasePresenter;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivityView;
import com.app.pinealgland.utils.ToastHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SystemMessageActivityPresenter extends BasePresenter<SystemMessageActivityView> implements PullRecycler.OnRecycleRefreshListener{

    // activity
    SystemMessageActivity activity;

    DataManager dataManager;

    SystemMessageActivityAdapter activityAdapter;

    Bus mBus;

    // 当前聊天对象id
    private String chatUID;

    private AudioPlayService mAudioService;


    /**
     * Filled by the first onRefresh; until then onMsgReceive skips marking messages read.
     */
    private EMConversation conversation;

    public EMConversation getConversation() {
        return conversation;
    }

    /**
     * The Activity must be a SystemMessageActivity, since it is cast here and its getPullRecycler
     * is used after every load.
     */
    @Inject
    public SystemMessageActivityPresenter(DataManager dataManager, Activity activity, Bus bus, SystemMessageActivityAdapter adapter){
        this.dataManager = dataManager;
        this.activity = (SystemMessageActivity) activity;
        this.activityAdapter = adapter;
        this.mBus = bus;
    }

    @Override
    public void onAttachView(SystemMessageActivityView mvpView) {

        // 获取参数
        if (activity.getIntent() != null){

            // With no PARAM_CHAT_UID extra the default id is used; without an intent chatUID stays
            // null.
            chatUID = activity.getIntent()
                        .getExtras().getString(SystemMessageActivity.PARAM_CHAT_UID, "10000");
        }

        mBus.register(this);


        // BIND_AUTO_CREATE creates the service if needed; mAudioService stays null until
        // mConnection is called back.
        Intent intent = new Intent(activity, AudioPlayService.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetachView() {
        // The bus registration and service binding would otherwise keep this presenter and its
        // activity reachable.
        activityAdapter.getCompositeSubscription().unsubscribe();
        mBus.unregister(this);
        activity.unbindService(mConnection);
    }

    /**********************************************Method invoked on View level*************************************************8*/
    @Override
    public void onRefresh(int action) {

        // action is ignored: pull refresh and load more both reload the whole conversation and
        // hand the full list to setmDataSet.
        addToSubscriptions(Observable.create(new Observable.OnSubscribe<List<EMMessage>>() {
            @Override
            public void call(Subscriber<? super List<EMMessage>> subscriber) {

                //获取对应的会话
                conversation = EMChatManager.getInstance().getConversation(chatUID);
                //获取此会话的所有消息
                List<EMMessage> messagesMemory = conversation.getAllMessages();
                // One list is emitted and then the stream completes, so onNext runs once before
                // onCompleted.
                subscriber.onNext(messagesMemory);
                subscriber.onCompleted();

            };
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.newThread())
        .map(new Func1<List<EMMessage>, List<MessageIMExtend>>() {
            @Override
            public List<MessageIMExtend> call(List<EMMessage> emMessages) {

                // Runs on a new thread chosen by observeOn, not on the io thread that read the
                // conversation.
                ArrayList<MessageIMExtend> messageIMExtends = new ArrayList<>();
                for (EMMessage message : emMessages) {

                    messageIMExtends.add(convertDataType(message));
                }
                return messageIMExtends;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<MessageIMExtend>>() {
            @Override
            public void onCompleted() {
                // Ending the refresh returns PullRecycler to idle; the list then scrolls to its
                // newest message.
                activity.getPullRecycler().onRefreshCompleted();
                activity.getPullRecycler().smoothToBottom();
                // 全部设置为已读
                conversation.markAllMessagesAsRead();
            }

            @Override
            public void onError(Throwable e) {
                // The refresh is ended on failure too, so PullRecycler does not stay in its
                // refresh state.
                activity.getPullRecycler().onRefreshCompleted();
                ToastHelper.toast(activity, e.getLocalizedMessage());
                e.printStackTrace();
            }

            @Override
            public void onNext(List<MessageIMExtend> m) {
                activityAdapter.setmDataSet(m);
            }
        }));
    }

    /**
     * 简单类型数据转换
     * TODO 其余类型
     * @param sourceMes
     * @return
     */
    public static MessageIMExtend convertDataType(EMMessage sourceMes){

        // The body is cast to TextMessageBody, so a message with any other body type throws
        // ClassCastException.
        MessageIMExtend messageIMExtend = MessageIMExtend.getTemplate();

        TextMessageBody textMessageBody = (TextMessageBody) sourceMes.getBody();
        messageIMExtend.setBody(textMessageBody.getMessage());
        messageIMExtend.setMsgTime(sourceMes.getMsgTime());
        messageIMExtend.setMsgID(sourceMes.getMsgId());

        // fill all the extend part

        String atr = sourceMes.getStringAttribute("info","");
        // The info attribute defaults to empty; empty or "[]" leaves the ext info unset, and
        // anything else is parsed by Gson as one InfoBean.
        if(!TextUtils.isEmpty(atr) && !"[]".equals(atr)) {
            messageIMExtend.getExt().setInfo(new Gson().fromJson(atr, MessageIMExtend.ExtBean.InfoBean.class));
        }
        return messageIMExtend;
    }

    public SystemMessageActivityAdapter getAdapter() {

        return activityAdapter;
    }

    /**
     * Appends the converted message and scrolls to it; it is marked read only once a refresh has
     * loaded the conversation.
     */
    @Subscribe public void onMsgReceive(BusEvent.ReceiveSysMsg mes){

        // 添加到Adapter
        activityAdapter.addMesItem(convertDataType(mes.getMessage()));
        // 并自动显示到最后一行

        activity.getPullRecycler().smoothToBottom();
        if (conversation != null) {
            conversation.markMessageAsRead(mes.getMessage().getMsgId());
        }

    }

    /**
     * Otto picks among these same-named handlers by the event type of the parameter: prepare
     * starts the adapter animation, error or completion stops it.
     */
    @Subscribe public void onAudioReceive(BusEvent.MediaPrepare mediaPrepare){

        activityAdapter.notifyAdapterAnimation(true);
    }

    @Subscribe public void onAudioReceive(BusEvent.MediaError mde){

        activityAdapter.notifyAdapterAnimation(false);
    }

    @Subscribe public void onAudioReceive(BusEvent.MediaComplete mde){

        activityAdapter.notifyAdapterAnimation(false);
    }


    /**************************************************Service***********************************************************************/

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to AudioPlayService: cast the IBinder and get the service instance
            AudioPlayService.LocalBinder binder = (AudioPlayService.LocalBinder) service;
            // getmAudioService returns null until this runs; onServiceDisconnected leaves the old
            // reference in place.
            mAudioService = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * Returns null before the service has connected.
     */
    public AudioPlayService getmAudioService() {
        return mAudioService;
    }


}
