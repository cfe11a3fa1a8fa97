/*
 * Runs as a long-lived background service that receives the chat SDK's message events and turns
 * them into notifications, unread-count refreshes, incoming-call screens, broadcasts and saved
 * preferences. onCreate injects dependencies, registers this object as the SDK event listener and
 * starts a repeating timer that sends a command message. onEvent sends each event to one of three
 * handlers. New and offline messages are first checked by isRandomTalkMessage and are otherwise
 * passed to addUnreadMsg. Command messages are matched by their action string in eventCMDMessage.
 * The handlers share static flags on AppApplication (isCalling, isCall, chatingUid, isWaiting,
 * inviteBundle) and SharePref keys, and onDestroy logs out of both SDKs and ends the process.
 */
package com.app.pinealgland.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.AppManager;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.CallInActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.model.MainModel;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.data.BusEvent;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.injection.util.EventPosterHelper;
import com.app.pinealgland.model.ListenerVerityModel;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.utils.AppStateUtil;
import com.app.pinealgland.utils.MediaPlayerHelper;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.yuntongxun.ecsdk.ECDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMsgService extends Service implements EMEventListener {
    /**
     * Notification id used by both this service and GrayInnerService, so their startForeground
     * calls share one id.
     */
    private static final int GRAY_SERVICE_ID = 1001;
    /**
     * Created in onCreate and cancelled in onDestroy; its task runs on the Timer's own background
     * thread, not the main thread.
     */
    private Timer mTimer;
    /**
     * Used only from a background thread in addUnreadMsg, to create a conversation entry for a
     * sender not yet known locally.
     */
    private MainModel mMainModel;
    /**
     * Filled by the inject call in onCreate, which runs before the event listener is registered,
     * so addUnreadMsg can use it for messages from sender "10000".
     */
    @Inject
    EventPosterHelper eventPosterHelper;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to come before registerEventListener below, because events can arrive as
        // soon as the listener is registered and addUnreadMsg reads eventPosterHelper.
        AppApplication.get(this).getApplicationComponent().inject(this);
        mMainModel = new MainModel();
        // 在service中初始化MediaPlayer对象
        MediaPlayerHelper.getInstance();
        // 注册消息事件监听
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventNewCMDMessage,
                        EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
        // The scheduled task runs first with a delay of 0 and then every 50 * 1000 * 6 = 300000
        // ms, which is five minutes.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EMMessage cmdMsg = null;
                try {
                    // Each run builds a new CMD message with action "action1", addressed to
                    // receipt "10000", and sends it; an EaseMobException is only printed, so the
                    // next run still happens.
                    cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    String action="action1";//action可以自定义
                    CmdMessageBody cmdBody = new CmdMessageBody(action);
                    String toUsername="10000";//发送给某个人
                    cmdMsg.setReceipt(toUsername);
                    cmdMsg.addBody(cmdBody);
                    EMChatManager.getInstance().sendMessage(cmdMsg);
                } catch (EaseMobException e) {
                    e.printStackTrace();

                }
            }
        },0, 50 * 1000 * 6);

    }

    // 设置前台服务状态使用
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18 the service goes to the foreground with an empty Notification. From API 18
        // on it first starts GrayInnerService, which calls startForeground with the same id, and
        // then does the same itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Android4.3以下版本直接把显示隐藏在notification中的service
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent; the intent is never read here, so a null intent is harmless.
        return Service.START_STICKY;
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // EventDeliveryAck and EventReadAck are subscribed in onCreate but reach the default
        // branch, so they are ignored.
        switch (event.getEvent()) {
            case EventNewMessage: {
                eventNewMessage(event);
            }
            break;
            case EventOfflineMessage: {
                eventOfflineMessage(event);
            }
            break;
            case EventNewCMDMessage:
                eventCMDMessage(event);
                break;

            default:
                break;
        }
    }

    /**
     * Handles a batch of offline messages one by one. Random-talk messages are dropped; each other
     * message is recorded through addUnreadMsg. Call invites that arrive while
     * AppApplication.isCalling is set get no notification. When the app is in the background, a
     * system notification is posted for the message.
     */
    @SuppressWarnings("deprecation")
    private void eventOfflineMessage(EMNotifierEvent event) {
        @SuppressWarnings("unchecked")
        List<EMMessage> messages = (List<EMMessage>) event.getData();
        for (int i = 0; i < messages.size(); i++) {
            if (!isRandomTalkMessage(messages.get(i))) {
                addUnreadMsg(messages.get(i));
                // A message counts as a call invite when its content equals either the video or
                // the voice invite constant; this only decides whether to skip the notification,
                // because the unread record has already been made.
                if(ImHelper.getInstance()
                        .getMsgContent(messages.get(i))
                        .equals(Msg.SPECIAL_VIDEO_INVITE_CALL)
                        ||ImHelper.getInstance()
                        .getMsgContent(messages.get(i))
                        .equals(Msg.SPECIAL_WORD_INVITE_CALL)){
                    if(AppApplication.isCalling){
                        continue;
                    }
                }

                if (AppStateUtil.isBackground(this)) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    String msg = ImHelper.getInstance().getMsgContent(messages.get(i));
                    NotificationCompat.Builder builder = null;
                    // getStringAttribute("name") throws when the attribute is missing; continue
                    // then skips only this message's notification.
                    try {
                        builder = new NotificationCompat.Builder(this)
                                .setTicker(messages.get(i).getStringAttribute("name") + ": " + msg)
                                .setSmallIcon(R.drawable.push_icon);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        continue;
                    }
                    Intent intent = null;
                    // Messages from sender "10000" open SystemMessageActivity; all others open
                    // ChatActivity. In both cases the sender is passed as "uid".
                    if ("10000".equals(messages.get(i).getFrom())) {
                        intent = new Intent(this, SystemMessageActivity.class);
                    } else {
                        intent = new Intent(this, ChatActivity.class);
                    }
                    intent.putExtra("uid", messages.get(i).getFrom());
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
                    // PendingIntent whose extras are replaced by the latest message, so a tap
                    // opens the last sender's screen.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        assert builder != null;
                        Notification note = builder.setContentIntent(pendingIntent)
                                .setContentTitle("示例应用")
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentText(messages.get(i).getStringAttribute("name") + ": " + msg).build();
                        // Assigning rather than OR-ing sets AUTO_CANCEL as the only flag, so the
                        // notification is dismissed when tapped.
                        note.flags = Notification.FLAG_AUTO_CANCEL;
                        // All offline notifications use id 1, so in a batch of three background
                        // messages each replaces the previous one and only the third stays
                        // visible.
                        nm.notify(1, note);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Follows one of two paths. A call invite that arrives while both AppApplication.isCalling and
     * isCall are set gets an automatic close command and is not counted as unread. Any other
     * message goes through group-mention bookkeeping, the system notifier and addUnreadMsg.
     */
    private void eventNewMessage(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        if ((ImHelper.getInstance()
                .getMsgContent(message)
                .equals(Msg.SPECIAL_VIDEO_INVITE_CALL)
                || ImHelper.getInstance()
                .getMsgContent(message)
                .equals(Msg.SPECIAL_WORD_INVITE_CALL))
                && AppApplication.isCalling && AppApplication.isCall) {//处理正在视频通话中接收聊天请求的问题
            try {
                JSONObject jso = message.getJSONObjectAttribute("em_apns_ext");
                // Only invites whose "em_apns_ext" object has an "agoraCall" key get a reply. The
                // reply is a "closeAgoraCallInView" command to the inviter's "uid", with the
                // invite's "channel" in the "close" attribute; eventCMDMessage on the receiving
                // side turns it into a broadcast.
                if (jso.has("agoraCall")) {
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    CmdMessageBody cmdBody = new CmdMessageBody("closeAgoraCallInView");
                    String toUsername = jso.getString("uid");
                    cmdMsg.setReceipt(toUsername);
                    cmdMsg.addBody(cmdBody);
                    cmdMsg.setAttribute("close", jso.getString("channel"));
                    // No reply is sent when the invite's channel equals AppApplication.callOrder.
                    if (!jso.getString("channel").equals(AppApplication.callOrder)){
                        EMChatManager.getInstance().sendMessage(cmdMsg, null);
                    }
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // "antanUids" is an underscore-separated uid list that defaults to "". For example
                // "12_34_56" with account uid "34" matches on the second item; the sender name,
                // the formatted time and a true flag are then stored under keys built from "@"
                // plus the group id, and break stops after the first match.
                String antanUids = message.getStringAttribute("antanUids", "");
                if (!TextUtils.isEmpty(antanUids)) {
                    String[] antanUid = antanUids.split("_");
                    for (String uidItem : antanUid) {
                        if (Account.getInstance().getUid().equals(uidItem)) {
                            // Read without a default, so a missing "name" throws and the catch
                            // below skips all three saves.
                            String name = message.getStringAttribute("name");
                            String groupUid = message.getTo();
                            // Uses the instance field format declared further down; field
                            // initializers run at construction, before any event can arrive.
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
            // The system notifier is used only when no activity is visible. Group messages are
            // also skipped when "<group id>NotDisturbing" is set in SharePref; other chat types
            // always notify.
            if (!AppApplication.isActivityVisible()) {
                if (message.getChatType() != EMMessage.ChatType.GroupChat ||
                        !SharePref.getInstance().getBoolean(message.getTo() + "NotDisturbing")) {
                    IMHXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                }
            }
            // Random-talk messages are handled inside isRandomTalkMessage and are not recorded as
            // unread.
            if (!isRandomTalkMessage(message)) {
                addUnreadMsg(message);
            }
        }

    }

    /**
     * Shared by the new-message and offline paths. Every group message triggers a "refresh_group"
     * broadcast. The remaining work happens only when the sender is not the uid open in the chat
     * screen (AppApplication.chatingUid). That work is a tip sound, a system-message event, a
     * possible incoming-call screen, and then either a new local conversation entry or
     * list-refresh events.
     */
    public void addUnreadMsg(EMMessage message) {
        final String uid = message.getFrom();
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            sendBroadcast(new Intent().setAction("refresh_group"));
        }
        // Looked up by sender uid here but used only in the else branch below, to remove a
        // call-invite message from that conversation.
        final EMConversation conversation = EMChatManager.getInstance().getConversation(uid);
        // When the sender is the user currently being chatted with, nothing below runs: no sound,
        // no call screen and no list refresh.
        if (AppApplication.chatingUid == null || !AppApplication.chatingUid.equals(uid)) {
            // Chat-room messages never play the tip sound. For other types the do-not-disturb key
            // is built from getTo(), which for a one-to-one message is the receiver side.
            if(message.getChatType() != EMMessage.ChatType.ChatRoom &&
                    !SharePref.getInstance().getBoolean(message.getTo() + "NotDisturbing")){
                MediaPlayerHelper.getInstance().playIMTipsMusic();
            }

            if ("10000".equals(message.getFrom())) {
                eventPosterHelper.postEventSafely(new BusEvent.ReceiveSysMsg(message));
            }
            String msg = ImHelper.getInstance().getMsgContent(message);
            // 接收到视频和语音的消息，进入接收界面
            if (msg.equals(Msg.SPECIAL_WORD_INVITE_CALL)
                    || msg.equals(Msg.SPECIAL_VIDEO_INVITE_CALL)) {
                // checkVoipState runs for every call invite, even those that do not open the call
                // screen.
                SDKCoreHelper.checkVoipState(this);
                try {
                    JSONObject jso = message.getJSONObjectAttribute("em_apns_ext");
                    // Message age is measured against the local clock. For example, a message
                    // stamped 30000 ms ago gives msgAge 30000, which is not under 25000, so no
                    // call screen opens; the screen also needs an "agoraCall" key and isCalling
                    // false.
                    long msgAge = System.currentTimeMillis() - message.getMsgTime();
                    if (jso.has("agoraCall") && msgAge < 25000 && AppApplication.isCalling == false) {
                        Intent intent = new Intent(this, CallInActivity.class);
                        //uid-头像-用户名-通话时长
                        intent.putExtra("userName", jso.getString("uid") + "-" + jso.getString("pic") + "-" + jso.getString("username") + "-" + jso.getString("actualDuration"));
                        intent.putExtra("voipAccount", jso.getString("channel"));
                        intent.putExtra("isAgora", true);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // Service context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Needs both a logged-in account uid and a non-empty sender; otherwise no conversation
            // work or refresh happens.
            if (!TextUtils.isEmpty(Account.getInstance().getUid()) && !TextUtils.isEmpty(uid)) {
                // The first one-to-one message from an unknown uid creates the conversation entry
                // on a background thread, and the refresh events are posted only from its
                // callback. Any other message posts them immediately.
                if (!Msg.isExistByUid(uid) && message.getChatType() == EMMessage.ChatType.Chat) {

                    ThreadHelper.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainModel.createNewSerive(uid, new MainModel.OnRefreshMsgNum() {
                                @Override
                                public void onRefresh() {
                                    // Subscribers match on these exact strings, so renaming one
                                    // breaks the refresh on the receiving side.
                                    EventBus.getDefault().post("update_msg_list");
                                    EventBus.getDefault().post("update_UnRead_Msg_Label");
                                }
                            });

                        }
                    });

                } else {
                    if(msg.equals(Msg.SPECIAL_WORD_INVITE_CALL)
                            || msg.equals(Msg.SPECIAL_VIDEO_INVITE_CALL)){
                        SDKCoreHelper.checkVoipState(this);
                        // A call invite that reaches this branch is deleted from the local
                        // conversation by message id once the conversation has any messages.
                        if(conversation.getMsgCount()>0){
                            conversation.removeMessage(message.getMsgId());
                        }
                    }
                    EventBus.getDefault().post("update_msg_list");
                    EventBus.getDefault().post("update_UnRead_Msg_Label");
                }
            }
        }
    }

    /**
     * Produces month, day and 24-hour time with Chinese unit characters; for example a message at
     * 9:05 on 7 March formats as "03月07日 09:05". It is used only for the mention time saved in
     * eventNewMessage.
     */
    SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");

    /**
     * Returns true when the "info" string attribute parses as JSON whose "systemType" is 100 or
     * 106. For type 100 it also runs handlerRandomChatInvitation and removes the message from its
     * local conversation, so a call has side effects. Any exception gives false, including a
     * missing "info" attribute, bad JSON or a non-numeric systemType.
     */
    public boolean isRandomTalkMessage(EMMessage message) {
        boolean isRandomTalk = false;
        try {
            if (message.getStringAttribute("info") != null) {
                JSONObject data = new JSONObject(message.getStringAttribute("info"));
                if (data.has("systemType")) {
                    String systemType = data.getString("systemType");
                    switch (Integer.valueOf(systemType)) {
                        case 100:
                            EMConversation conversation = EMChatManager.getInstance().getConversation(
                                    message.getFrom());
                            conversation.getMessage(message.getMsgId());
                            handlerRandomChatInvitation(message);
                            conversation.removeMessage(message.getMsgId());
                            isRandomTalk = true;
                            break;
                        case 106:
                            isRandomTalk = true;
                            break;


                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            isRandomTalk = false;
        }
        return isRandomTalk;
    }

    /**
     * Copies the optional toUid, text, remark and uniCode fields from the "info" object into the
     * shared AppApplication.inviteBundle, along with a fixed type and validity true; absent fields
     * are stored as null. It then starts IMCMDService with that bundle, but only when no
     * invitation is already waiting and the app is in the foreground.
     */
    private void handlerRandomChatInvitation(EMMessage message) {
        String toUid = null;
        String text = null;
        String uniCode = null;
        String remark=null;
        try {
            if (message.getJSONObjectAttribute("info").has("toUid")) {
                toUid = message.getJSONObjectAttribute("info").getString("toUid");
            }
            if (message.getJSONObjectAttribute("info").has("text")) {
                text = message.getJSONObjectAttribute("info").getString("text");
            }
            if (message.getJSONObjectAttribute("info").has("remark")) {
                remark = message.getJSONObjectAttribute("info").getString("remark");
            }
            if (message.getJSONObjectAttribute("info").has("uniCode")) {
                uniCode = message.getJSONObjectAttribute("info").getString("uniCode");
            }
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
        // The intent is built with the current activity from AppManager as its context, while
        // startService is called on this service.
        Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
        intent.putExtras(AppApplication.inviteBundle);
        // isWaiting is set to true before the service starts and is not cleared anywhere here, so
        // later invitations do not start IMCMDService until other code resets it.
        if (!AppApplication.isWaiting && !AppStateUtil.isBackground(ReceiveMsgService
                .this)) {
            AppApplication.uniCode = uniCode;
            AppApplication.isWaiting = true;
            startService(intent);
        }
    }

    /**
     * Reads the command's action string and runs every if-block whose string equals it; since the
     * strings are all different, at most one block runs per message. Each block reads the "close"
     * or "info" attributes and sends a broadcast, updates Account or SharePref, or posts an
     * EventBus string. When an attribute lookup throws, that block's effects are skipped and only
     * the stack trace is printed.
     */
    private void eventCMDMessage(EMNotifierEvent event) {
        String money=null,visitor=null,num=null;
        EMMessage message = (EMMessage) event.getData();
        CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
        String action = cmdMsgBody.action;//获取自定义action
        // A "close" value of "1" broadcasts video_call_pause and "0" broadcasts video_call_open;
        // any other or empty value does nothing.
        if(action.equals("closeOneToOneVideo")){
            try {
                String type=message.getStringAttribute("close");
                if(!TextUtils.isEmpty(type)){
                    if("1".equals(type)){
                        sendBroadcast(new Intent("video_call_pause"));
                    }else if("0".equals(type)){
                        sendBroadcast(new Intent("video_call_open"));
                    }
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        // This is the receiving side of the close command sent by eventNewMessage; the "close"
        // value is passed on as the "type" extra.
        if(action.equals("closeAgoraCallInView")){
            try {
                String type=message.getStringAttribute("close");
                if(!TextUtils.isEmpty(type)){
                    Intent intent=new Intent("closeAgoraCallInView");
                    intent.putExtra("type",type);
                    sendBroadcast(intent);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("call_to_closed")){//通话已结束
            Intent intent=new Intent("finish_call");
            intent.putExtra("fromUid",message.getFrom());
            sendBroadcast(intent);
        }
        // Answers the sender with "call_to_closed" when CCPHelper's current call entity has no
        // call id.
        if(action.equals("from_seller_check_call_isclose")){//对方查询通话是否已结束
            if(CCPHelper.getInstance().getCallEntity().getCallid() == null)
                ImHelper.getInstance().sendCMDMsg(message.getFrom(),"call_to_closed");
        }
        if (action.equals("name_audit_suc")){//实名认证
            String name=null;
            try {
                if (message.getJSONObjectAttribute("info").has("Name")) {
                    name = message.getJSONObjectAttribute("info").getString("Name");
                }
            } catch (JSONException | EaseMobException e) {
                e.printStackTrace();
            }
            // The name is written to Account and persisted through save() before refresh_mine is
            // broadcast; if "Name" is absent, nothing changes.
            if (name!=null){
                Intent intent=new Intent("refresh_mine");
                Account.getInstance().setUsername(name);
                Account.getInstance().getUser().username=name;
                Account.getInstance().getUser().save();
                sendBroadcast(intent);
            }
        }
        if(action.equals("expert_audit_suc")){//名师认证
            Intent intent=new Intent("refresh_mine");
            // Local data is updated and refresh_mine broadcast only when parsing produced a
            // non-null type.
            ListenerVerityModel listenerVerityEntity = new ListenerVerityModel(message).parse();
            if (listenerVerityEntity.getType()!=null){
                listenerVerityEntity.UpdateLocalData();
                sendBroadcast(intent);
            }
        }
        if(action.equals("order_refund_money")){
            try {
                if (message.getJSONObjectAttribute("info").has("money")) {
                    money = message.getJSONObjectAttribute("info").getString("money");
                }
            } catch (JSONException | EaseMobException e) {
                e.printStackTrace();
            }
            if (money!=null){
                Intent intent=new Intent("refresh_mine");
                Account.getInstance().setMoney(money);
                sendBroadcast(intent);
            }
        }
        if (action.equals("push_new_index_data_refresh")) {//更新推荐
            // Only stores "0" under "cache"; no broadcast or event is sent.
            SharePref.getInstance().saveString("cache", "0");
        }
        if (action.equals("push_zone_visiters")) {//空间访问量
            Intent intent=new Intent("refresh_mine");
            try {
                if (message.getJSONObjectAttribute("info").has("visitor")) {
                    visitor = message.getJSONObjectAttribute("info").getString("visitor");
                }
            } catch (EaseMobException | JSONException e) {
                e.printStackTrace();
            }
            if (visitor!=null){
                Account.getInstance().setVisitorNum(visitor);
                sendBroadcast(intent);
            }
        }
        if (action.equals("push_chat_list_refresh")){//更新消息列表
            Intent intent = new Intent("updateMsgList");
            sendBroadcast(intent);
        }
        if (action.equals("phone_call_notice")){//秒接
            // Builds the IMCMDService intent with the current activity as its context, the same
            // way handlerRandomChatInvitation does.
            Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
            intent.putExtra("type","phone_call_notice");
            startService(intent);
        }
        if (action.equals("user_focus_trends")){//空间动态数
            try {
                if (message.getJSONObjectAttribute("info").has("num")) {
                    num = message.getJSONObjectAttribute("info").getString("num");
                }
            } catch (EaseMobException | JSONException e) {
                e.printStackTrace();
            }
            // Adds the incoming count to the stored per-user total. For example, stored "3" plus
            // num "2" saves "5"; a missing num counts as 0, and with nothing stored the incoming
            // value is saved as it is.
            int Num=TextUtils.isEmpty(num)?0:Integer.parseInt(num);
            if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "focus_count"))){
                Num=Integer.parseInt(SharePref.getInstance().getString(Account.getInstance().getUid() + "focus_count"))+Num;
            }
            SharePref.getInstance().saveString(Account.getInstance().getUid() + "focus_count",Num+"");
            MyLog.e(Num+"");
            EventBus.getDefault().post("update_mine_num");
        }
        if(action.equals("order_live_giftNum")){
            Intent intent=new Intent("order_live_giftNum");
            try {
                JSONObject jso=message.getJSONObjectAttribute("info");
                // Logs four of the fields. A missing key throws JSONException here or in the puts
                // below, and the broadcast is skipped.
                Log.e("info",jso.getString("sellUid")+jso.getString("sellUsername")+jso.getString("money")+jso.getString("sellMsg"));
                intent.putExtra("giftNum",jso.getString("giftNum"));
                intent.putExtra("sellUid",jso.getString("sellUid"));
                intent.putExtra("sellUsername",jso.getString("sellUsername"));
                intent.putExtra("money",jso.getString("money"));
                intent.putExtra("sellMsg",jso.getString("sellMsg"));
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("cmd_live_giftNum")){
            Intent intent=new Intent("cmd_live_giftNum");
            try {
                JSONObject jso=message.getJSONObjectAttribute("info");
                // All five fields must be present; otherwise getString throws and no broadcast is
                // sent.
                intent.putExtra("uid",jso.getString("uid"));
                intent.putExtra("username",jso.getString("username"));
                intent.putExtra("gift",jso.getString("gift"));
                intent.putExtra("giftNum",jso.getString("giftNum"));
                intent.putExtra("giftContent",jso.getString("giftContent"));
                sendBroadcast(intent);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (EaseMobException e1) {
                e1.printStackTrace();
            }
        }
        if(action.equals("order_refund_goldNum")){
            Intent intent=new Intent("order_refund_goldNum");
            try {
                JSONObject jso=message.getJSONObjectAttribute("info");
                intent.putExtra("goldNum",jso.getString("goldNum"));
                // The gold amount is kept in AppApplication.goldNum as well as sent as the
                // broadcast extra.
                AppApplication.goldNum=jso.getString("goldNum");
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("order_live_praiseNum")){
            try {
                Intent intent=new Intent("order_live_praiseNum");
                intent.putExtra("praiseRate",message.getJSONObjectAttribute("info").getString("praiseRate"));
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("order_live_pause")){
            try {
                Intent intent=new Intent("order_live_pause");
                intent.putExtra("isPause",message.getJSONObjectAttribute("info").getString("isPause"));
                sendBroadcast(intent);
            } catch (EaseMobException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("order_live_finish")){
            Intent intent =new Intent("order_live_finish");
            try {
                // The "isFinish" value travels under the extra name "zhibo_finish", and "duration"
                // is sent alongside it.
                intent.putExtra("zhibo_finish",message.getJSONObjectAttribute("info").getString("isFinish"));
                intent.putExtra("duration",message.getJSONObjectAttribute("info").getString("duration"));
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("chatroom_block_user")){//管理员禁言
            Intent intent =new Intent("chatroom_block_user");
            try {
                MyLog.e("pause--->"+message.getJSONObjectAttribute("info").getString("status"));
                // The "status" field is forwarded as the "blacklist_status" extra.
                intent.putExtra("blacklist_status",message.getJSONObjectAttribute("info").getString("status"));
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("demand_cmd_comment")){//点播评论
            try {
                String isComment=message.getJSONObjectAttribute("info").getString("isComment");
                // Stored under a key prefixed with the account uid, so each logged-in user has a
                // separate value; the EventBus string is posted after the save.
                SharePref.getInstance().saveString(Account.getInstance().getUid()+"isComment",isComment);
                EventBus.getDefault().post("demand_cmd_comment");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        if(action.equals("live_cmd_pass")){//审核通过
            Intent intent =new Intent("live_cmd_pass");
            sendBroadcast(intent);
        }
        if(action.equals("video_gift_remind")){//礼物提醒
            try {
                String content=message.getJSONObjectAttribute("info").getString("remind");
                // The "remind" text is forwarded as the "content" extra; a missing key skips the
                // broadcast.
                Intent intent=new Intent("video_gift_remind");
                intent.putExtra("content",content);
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Started from onStartCommand on API 18 and above. It enters the foreground with the shared
     * id, leaves the foreground again with its notification removed, and stops itself, so it lives
     * only briefly.
     */
    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


    /**
     * Logs out of the chat SDK, then asks SDKCoreHelper to log out with a callback that saves
     * "who" and exits the app. The same save and exit then run immediately below without waiting
     * for that callback. System.exit(0) ends the process, which is why the timer is cancelled just
     * before it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().logout();
        SDKCoreHelper.logout(new ECDevice.OnLogoutListener() {
            @Override
            public void onLogout() {
                SharePref.getInstance().saveString("who", "qinsu");
                AppManager.getInstance().exit();
                System.exit(0);

            }
        });
        SharePref.getInstance().saveString("who", "qinsu");
        AppManager.getInstance().exit();
        mTimer.cancel();
        System.exit(0);
    }



}
