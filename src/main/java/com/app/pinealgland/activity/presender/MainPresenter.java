package com.app.pinealgland.activity.presender;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.AppManager;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.model.MainModel;
import com.app.pinealgland.activity.view.IMainView;
import com.app.pinealgland.broadcast.BroadcastUtil;
import com.app.pinealgland.broadcast.NetStateReceiver;
import com.app.pinealgland.broadcast.UMengReceiver;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.MsgFragment;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.model.ListenerVerityModel;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.service.IMCMDService;
import com.app.pinealgland.utils.AppStateUtil;
import com.app.pinealgland.utils.MediaPlayerHelper;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.UpdateHelper;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter {
    private boolean mIsShowTopicBackBtn;

    private IMainView mMainView;
    private Context mContext;

    private MainModel mMainModel;

    private String topicType="0";
    private UpdateHelper updateHelper;

    private UMengReceiver uMengReceiver;
    private NetStateReceiver netStateReceiver;
    private String topid=".";
    private String id=".";

    private final SimpleDateFormat format;

    public MainPresenter(Context context) {
        this.mContext = context;
        mMainView = ((IMainView) context);
        mMainModel = new MainModel();
        format = new SimpleDateFormat("MM月dd日 HH:mm");
        init();
    }

    private void init() {
        initBroadcast();
        checkUpdate();
        if (((Activity) mContext).getIntent().getBooleanExtra("isNeedLogin", false)) mMainModel.startLoginAccount(mContext);
    }

    public boolean ismIsShowTopicBackBtn() {
        return mIsShowTopicBackBtn;
    }

    public void setmIsShowTopicBackBtn(boolean mIsShowTopicBackBtn) {
        this.mIsShowTopicBackBtn = mIsShowTopicBackBtn;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String type) {
        this.topicType = type;
    }

    private void checkUpdate() {
        updateHelper = new UpdateHelper(mContext);
        updateHelper.setOnShowDownLoadTipsListener(new UpdateHelper.OnShowDownLoadTips() {
            @Override
            public void onShowTips(String msg) {
                MainPresenter.this.mMainView.showMainToast(msg, false);
            }
        });
        updateHelper.checkUpdate(1);
    }


    private void initBroadcast() {
        uMengReceiver = new UMengReceiver(new UMengReceiver.OnReceiveCallback() {
            @Override
            public void callBackSuccess() {
                updateMineNum();
            }
        });
        netStateReceiver = new NetStateReceiver();
        BroadcastUtil.registerCustomReceiver(mContext, uMengReceiver, "push_msg");
        BroadcastUtil.registerCustomReceiver(mContext, netStateReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void unRegisterMainBroadcast() {
        BroadcastUtil.unRegisterCustomReceiver(mContext, uMengReceiver);
        BroadcastUtil.unRegisterCustomReceiver(mContext, netStateReceiver);
    }

    public void gotoActivityByUMengType(Intent intent) {
        String topicId = intent.getStringExtra("topic_id");
        String id = intent.getStringExtra("id");
        if (TextUtils.isEmpty(topicId) && TextUtils.isEmpty(id)) return;
        //忽略重复的推送
        if (!TextUtils.isEmpty(topicId) && topicId.equals(topid)) return;
        if (!TextUtils.isEmpty(id) && id.equals(this.id)) return;

        int type = intent.getIntExtra("type", 0);
        gotoActivityByUMengType(topicId, id, type);
        this.id=id;
        this.topid=topicId;
    }

    public void gotoActivityByUMengType(String topicId, String id, int type) {
        switch (type) {
            case 1001:
            case 1101:
            case 2001:
            case 2101:
            case 2105:
                if (!TextUtils.isEmpty(topicId)) {
                    mMainModel.gotoTopicById(topicId, new MainModel.OnGetDataListener() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mMainView.gotoTopicDetail(intent);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } else {
                    mMainView.gotoHuDong();
                }
                break;
            case 1002:
                if (!TextUtils.isEmpty(topicId)) {
                    mMainView.gotoLongStoryComment(topicId);
                } else {
                    mMainView.gotoHuDong();
                }
                break;
            case 1003:
                if (!TextUtils.isEmpty(topicId)) {
                    mMainView.gotoAudio(topicId);
                } else {
                    mMainView.gotoHuDong();
                }
                break;

            case 3001:
                mMainModel.gotoTopicById(id, new MainModel.OnGetDataListener() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mMainView.gotoTopicDetail(intent);
                    }

                    @Override
                    public void onFail() {

                    }
                });
                break;

            case 3002:
                mMainModel.gotoLongStoryById(id, new MainModel.OnGetDataListener() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mMainView.gotoLongStory(intent);
                    }

                    @Override
                    public void onFail() {

                    }
                });
                break;
        }
    }


    /**
     * MainActivity独有的事件处理
     *
     * @param message
     */

    public void addUnreadMsg(EMMessage message, final MsgFragment msgFragment) {
        String uid = message.getFrom();
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            mContext.sendBroadcast(new Intent().setAction("refresh_group"));
        }
        final EMConversation conversation = EMChatManager.getInstance().getConversation(uid);
        // 增加未读消息数
        if (AppApplication.chatingUid == null || !AppApplication.chatingUid.equals(uid)) {
            if (message.getChatType() != EMMessage.ChatType.ChatRoom) {
                if (!SharePref.getInstance().getBoolean(message.getTo() + "NotDisturbing")) {
                    // 非聊天室消息且未开启免打扰时播放提示音
                    MediaPlayerHelper.getInstance().playIMTipsMusic();
                }
            }
            String msg = ImHelper.getInstance().getMsgContent(message);
            if (msg.equals(Msg.SPECIAL_WORD_INVITE_CALL)) {
                SDKCoreHelper.checkVoipState(mContext);
                try {
                    JSONObject jso = message.getJSONObjectAttribute("em_apns_ext");
                    if (jso.has("agoraCall")) {
                        Intent intent = new Intent(mContext,
                                ChatActivity.class);
                        intent.putExtra("userName", jso.getString("uid") +
                                "-" +
                                jso.getString("pic") +
                                "-" +
                                jso.getString("username") +
                                "-" +
                                jso.getString("actualDuration")
                        );
                        intent.putExtra("voipAccount", jso.getString("channel"));
                        mMainView.gotoCallIn(intent);
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(Account.getInstance().getUid()))
                return;

            if (!Msg.isExistByUid(uid) && message.getChatType() == EMMessage.ChatType.Chat) {
                ThreadHelper.runOnBackgroundThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mMainModel.createNewSerive(uid, new MainModel.OnRefreshMsgNum() {
                                    @Override
                                    public void onRefresh() {
                                        // 刷新界面
                                        ThreadHelper.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (msgFragment != null) {
                                                    msgFragment.updateMsgList();
                                                }
                                            }
                                        });
                                        mMainView.updateUnReadMsgLabel();
                                    }
                                });
                            }
                        }
                );
            } else {
                if (msg.equals(Msg.SPECIAL_WORD_INVITE_CALL)) {
                    SDKCoreHelper.checkVoipState(mContext);
                    if (conversation.getMsgCount() > 0)
                        conversation.removeMessage(message.getMsgId());
                }

                if (msgFragment != null)
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgFragment.updateMsgList();
                        }
                    });
                mMainView.updateUnReadMsgLabel();
            }
        }
    }

    public void handlerEMMessage(EMNotifierEvent event, final MsgFragment msgFragment) {
        switch (event.getEvent()) {
            case EventNewMessage: { // 普通消息
                EMMessage message = (EMMessage) event.getData();
                try {
                    String antanUids = message.getStringAttribute("antanUids");
                    if (!TextUtils.isEmpty(antanUids)) {
                        String[] antanUid = antanUids.split("_");
                        for (String str : antanUid) {
                            if (Account.getInstance().getUid().equals(str)) {
                                String name = message.getStringAttribute("name");
                                String groupUid = message.getTo();
                                String msgTime = String.valueOf(format.format(new Date(message.getMsgTime())));
                                SharePref.getInstance().saveString("@" + groupUid + "name", name);
                                SharePref.getInstance().saveString("@" + groupUid + "msgTime", msgTime);
                                SharePref.getInstance().setBoolean("@" + groupUid, true);
                                break;
                            }
                        }
                    }

                } catch (EaseMobException e) {
                    e.printStackTrace();
                }

                if (!AppApplication.isActivityVisible()) {
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        if (!SharePref.getInstance().getBoolean(message.getTo() + "NotDisturbing")) {
                            IMHXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                        }
                    } else {
                        IMHXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                    }
                }
                if (!isRandomTalkMessage(message))
                    addUnreadMsg(message, msgFragment);
            }
            break;

            case EventNewCMDMessage: { //CMD消息
                EMMessage message = (EMMessage) event.getData();
                CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                String action = cmdMsgBody.action;
                if (action.equals("call_to_closed")) {
                    Intent intent = new Intent("finish_call");
                    intent.putExtra("fromUid", message.getFrom());
                    mContext.sendBroadcast(intent);
                }
                if (action.equals("from_seller_check_call_isclose")) {
                    if (CCPHelper.getInstance().getCallEntity().getCallid() == null) {
                        ImHelper.getInstance().sendCMDMsg(message.getFrom(), "call_to_closed");
                    }
                }
                //实名
                if (action.equals("name_audit_suc")) {
                    String name = null;
                    try {
                        if (message.getJSONObjectAttribute("info").has("Name")) {
                            name = message.getJSONObjectAttribute("info").getString("Name");
                        }
                    } catch (JSONException | EaseMobException e) {
                        e.printStackTrace();
                    }

                    if (name != null) {
                        Intent intent = new Intent("refresh_mine");
                        Account.getInstance().setUsername(name);
                        Account.getInstance().getUser().username = name;
                        Account.getInstance().getUser().save();
                        mContext.sendBroadcast(intent);
                    }
                }

                //认证专家
                if (action.equals("expert_audit_suc")) {
                    Intent intent = new Intent("refresh_mine");
                    ListenerVerityModel listenerVerityEntity = new ListenerVerityModel(message).parse();
                    if (listenerVerityEntity.getType() != null) {
                        listenerVerityEntity.UpdateLocalData();
                        mContext.sendBroadcast(intent);
                    }
                }

                //支持退款
                if (action.equals("order_refund_money")) {
                    String money = null;
                    try {
                        if (message.getJSONObjectAttribute("info").has("money")) {
                            money = message.getJSONObjectAttribute("info").getString("money");
                        }
                    } catch (JSONException | EaseMobException e) {
                        e.printStackTrace();
                    }

                    if (money != null) {
                        Intent intent = new Intent("refresh_mine");
                        Account.getInstance().setMoney(money);
                        mContext.sendBroadcast(intent);
                    }
                }
                //刷新缓存
                if (action.equals("push_new_index_data_refresh")) {
                    SharePref.getInstance().saveString("cache", "0");
                }

                //刷新Mine--访客数
                if (action.equals("push_zone_visiters")) {
                    Intent intent = new Intent("refresh_mine");
                    String visitor = null;
                    try {
                        if (message.getJSONObjectAttribute("info").has("visitor")) {
                            visitor = message.getJSONObjectAttribute("info").getString("visitor");
                        }
                    } catch (EaseMobException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (visitor != null) {
                        Account.getInstance().setVisitorNum(visitor);
                        mContext.sendBroadcast(intent);
                    }
                }

                if (action.equals("push_chat_list_refresh")) {
                    Intent intent = new Intent("updateMsgList");
                    mContext.sendBroadcast(intent);
                }

                //电话咨询
                if (action.equals("phone_call_notice")) {
                    Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
                    intent.putExtra("type", "phone_call_notice");
                    mContext.startService(intent);
                }
                //关注动态数
                if (action.equals("user_focus_trends")) {
                    String num = null;
                    try {
                        if (message.getJSONObjectAttribute("info").has("num")) {
                            num = message.getJSONObjectAttribute("info").getString("num");
                        }
                    } catch (EaseMobException | JSONException e) {
                        e.printStackTrace();
                    }
                    int number = 0;
                    if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "focus_count"))) {
                        number = Integer.parseInt(SharePref.getInstance().getString(Account.getInstance().getUid() + "focus_count"))
                                + Integer.parseInt(num);
                    }
                    SharePref.getInstance().saveString(Account.getInstance().getUid() + "focus_count", number + "");
                    MyLog.e(number + "");
                    updateMineNum();

                }


                //主播收货
                if (action.equals("order_live_giftNum")) {
                    Intent intent = new Intent("order_live_giftNum");
                    try {
                        JSONObject jso = message.getJSONObjectAttribute("info");
                        Log.e("info", jso.getString("sellUid") +
                                jso.getString("sellUsername") +
                                jso.getString("money") +
                                jso.getString("sellMsg"));
                        intent.putExtra("giftNum", jso.getString("giftNum"));
                        intent.putExtra("sellUid", jso.getString("sellUid"));
                        intent.putExtra("sellUsername", jso.getString("sellUsername"));
                        intent.putExtra("money", jso.getString("money"));
                        intent.putExtra("sellMsg", jso.getString("sellMsg"));
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                //喊话礼物
                if (action.equals("cmd_live_giftNum")) {
                    Intent intent = new Intent("cmd_live_giftNum");
                    try {
                        JSONObject jso = message.getJSONObjectAttribute("info");
                        intent.putExtra("uid", jso.getString("uid"));
                        intent.putExtra("username", jso.getString("username"));
                        intent.putExtra("gift", jso.getString("gift"));
                        intent.putExtra("giftNum", jso.getString("giftNum"));
                        intent.putExtra("giftContent", jso.getString("giftContent"));
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                //支持退款（退款金币成功）
                if (action.equals("order_refund_goldNum")) {
                    Intent intent = new Intent("order_refund_goldNum");
                    try {
                        JSONObject jso = message.getJSONObjectAttribute("info");
                        intent.putExtra("goldNum", jso.getString("goldNum"));
                        AppApplication.goldNum = jso.getString("goldNum");
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                //收到点赞率
                if (action.equals("order_live_praiseNum")) {
                    try {
                        Intent intent = new Intent("order_live_praiseNum");
                        intent.putExtra("praiseRate", message.getJSONObjectAttribute("info").getString("praiseRate"));
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                //收到暂停请求状态
                if (action.equals("order_live_pause")) {
                    try {
                        Intent intent = new Intent("order_live_pause");
                        intent.putExtra("isPause", message.getJSONObjectAttribute("info").getString("isPause"));
                        mContext.sendBroadcast(intent);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //收到直播状况状态
                if (action.equals("order_live_finish")) {
                    Intent intent = new Intent("order_live_finish");
                    try {
                        intent.putExtra("zhibo_finish",
                                message.getJSONObjectAttribute("info").getString("isFinish"));
                        intent.putExtra("duration",
                                message.getJSONObjectAttribute("info").getString("duration"));
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }

                //把用户加入黑名单
                if (action.equals("chatroom_block_user")) {
                    Intent intent = new Intent("chatroom_block_user");
                    try {
                        MyLog.e("pause--->" + message.getJSONObjectAttribute("info").getString("status"));
                        intent.putExtra("blacklist_status", message.getJSONObjectAttribute("info").getString("status"));
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

                }

                //专家提问后专家显示新的评论的小红点
                if (action.equals("demand_cmd_comment")) {
                    try {
                        String isComment = message.getJSONObjectAttribute("info").getString("isComment");
                        SharePref.getInstance().saveString(Account.getInstance().getUid() + "isComment", isComment);
                        EventBus.getDefault().post("demand_cmd_comment");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

                }

                if (action.equals("live_cmd_pass")) {
                    Intent intent = new Intent("live_cmd_pass");
                    mContext.sendBroadcast(intent);
                }

                //视频礼物提醒
                if (action.equals("video_gift_remind")) {
                    try {
                        String content = message.getJSONObjectAttribute("info").getString("remind");
                        Intent intent = new Intent("video_gift_remind");
                        intent.putExtra("content", content);
                        mContext.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

                }
            }
            break;
            case EventOfflineMessage: { // 离线
                List<EMMessage> messages = (List<EMMessage>) event.getData();
                for (int i = 0; i < messages.size(); i++) {
                    if (!isRandomTalkMessage(messages.get(i))) {
                        addUnreadMsg(messages.get(i), msgFragment);
                        // 如果处于后台就进行notification
                        if (AppStateUtil.isBackground(mContext)) {
                            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            String msg = ImHelper.getInstance().getMsgContent(messages.get(i));
                            NotificationCompat.Builder builder = null;
                            try {
                                builder = new NotificationCompat.Builder(mContext)
                                        .setTicker(messages.get(i).getStringAttribute("name") + ": " + msg)
                                        .setSmallIcon(R.drawable.push_icon);
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                            // 点击通知进入聊天界面
                            Intent intent1 = new Intent(mContext, ChatActivity.class);
                            intent1.putExtra("uid", messages.get(i).getFrom());
                            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent1,
                                    PendingIntent.FLAG_UPDATE_CURRENT);


                            try {
                                assert builder != null;
                                Notification note = builder.setContentIntent(pendingIntent)
                                        .setContentTitle("示例应用")
                                        .setDefaults(Notification.DEFAULT_SOUND)
                                        .setContentText(messages.get(i).getStringAttribute("name") + ": " + msg)
                                        .build();
                                note.flags = Notification.FLAG_AUTO_CANCEL;
                                nm.notify(1, note);
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void handlerRandomChatInvitation(EMMessage message) {
        String toUid = null;
        String text = null;
        String uniCode = null;
        String remark = null;
        try {
            if (message.getJSONObjectAttribute("info").has("toUid"))
                toUid = message.getJSONObjectAttribute("info").getString("toUid");
            if (message.getJSONObjectAttribute("info").has("text"))
                text = message.getJSONObjectAttribute("info").getString("text");
            if (message.getJSONObjectAttribute("info").has("remark"))
                remark = message.getJSONObjectAttribute("info").getString("remark");
            if (message.getJSONObjectAttribute("info").has("uniCode"))
                uniCode = message.getJSONObjectAttribute("info").getString("uniCode");
            AppApplication.inviteBundle.putString("toUid", toUid);
            AppApplication.inviteBundle.putString("type", "RandomChat_Invitation");
            AppApplication.inviteBundle.putString("text", text);
            AppApplication.inviteBundle.putString("remark", remark);
            AppApplication.inviteBundle.putString("uniCode", uniCode);
            AppApplication.inviteBundle.putBoolean("validity", true);
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
        intent.putExtras(AppApplication.inviteBundle);
        if (!AppApplication.isWaiting && !AppStateUtil.isBackground(mContext)) {
            AppApplication.uniCode = uniCode;
            AppApplication.isWaiting = true;
            mContext.startService(intent);
        }
    }

    public boolean isRandomTalkMessage(EMMessage message) {
        boolean result = false;
        try {
            if (message.getStringAttribute("info") != null) {
                JSONObject data = new JSONObject(message.getStringAttribute("info"));
                if (data.has("systemType")) {
                    String systemType = data.getString("systemType");
                    switch (Integer.valueOf(systemType)) {
                        case 106:
                            result = true;
                            break;
                        case 100:
                            result = true;
                            EMConversation conversation = EMChatManager.getInstance().getConversation(message.getFrom());
                            conversation.getMessage(message.getMsgId());  //转载消息体
                            handlerRandomChatInvitation(message);
                            conversation.removeMessage(message.getMsgId());//删除当前会话的某条聊天记录
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;

    }

    public void updateMineNum(){
        mMainView.updateMineMsgLabel(mMainModel.getMineMsgNum());
    }

}
