package com.app.pinealgland.activity.presender;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.EvaluateActivity;
import com.app.pinealgland.activity.EvaluatePhoneActivity;
import com.app.pinealgland.activity.model.ChatModel;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.IPresender.ICallInPresender;
import com.app.pinealgland.fragment.view.ICallInView;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order and messaging side of the call screen: loads the order with the other user, tells the
 * other user about the call over IM, keeps the order's times, plays the tip sounds and opens the
 * evaluation when the service is used up.
 */
public class CallInPresnder implements ICallInPresender {

    // 云通讯来电界面的 extras
    private static final String EXTRA_CALL_ID = "com.ccp.phone.callid";
    private static final String EXTRA_VOIP_ACCOUNT = "com.ccp.phone.caller";
    private static final String EXTRA_REMOTE_INFO = "com.ccp.phone.remote_info";

    private Context mContext;
    private ICallInView iCallInView;

    private String toUid;
    private ChatModel chatModel;
    private OrderEntity orderEntity;
    private UserEntity user;
    private String sid;
    private String isVideoVersion;
    private boolean isUpdateTime = false;
    private MediaPlayer mediaPlayer;

    public CallInPresnder(Context context, ICallInView iCallInView) {
        this.mContext = context;
        this.iCallInView = iCallInView;
    }

    /**
     * The other user of the call; must be set before refreshOrderEntity.
     */
    @Override
    public void setToUid(String uid) {
        toUid = uid;
        chatModel = new ChatModel(uid, ChatPresenter.CHATTYPE_SINGLE, null);
    }

    /**
     * Loads the chat info with the other user (userZone/userChat) and keeps its voice order, or
     * its video order when there is no voice order.
     */
    @Override
    public void refreshOrderEntity(final ChatPresenter.GetChatInfoCallBack callBack) {
        chatModel.getChatInfo(new ChatModel.OnRefreshView() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onCancelLoading() {
            }

            @Override
            public void onRefresh() {
                user = chatModel.getUser();
                sid = chatModel.getSid();
                isVideoVersion = chatModel.getIsVideoVersion();
                orderEntity = chatModel.getOrder("1");
                if (orderEntity == null) {
                    orderEntity = chatModel.getOrder("3");
                }
                callBack.getChatInfoSuccess();
            }

            @Override
            public void onRefreshFail() {
                MyLog.e("CallIn: chat info failed for " + toUid);
            }
        });
    }

    @Override
    public OrderEntity getOrderEntity() {
        return orderEntity;
    }

    @Override
    public UserEntity getUser() {
        return user;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public String getIsVideoVersion() {
        return isVideoVersion;
    }

    /**
     * Seconds of the order already used, as the server has them; also cached per order.
     */
    @Override
    public int getUsedTime(OrderEntity order) {
        if (order == null) {
            return 0;
        }
        int serverTime = 0;
        if (!TextUtils.isEmpty(order.getActualDuration())) {
            serverTime = Integer.parseInt(order.getActualDuration());
        }
        if (serverTime < 0) {
            serverTime = 0;
        }
        SharePref.getInstance().setCallTime(order.getId(), serverTime);
        return serverTime;
    }

    @Override
    public boolean isUpdateTime() {
        return isUpdateTime;
    }

    /**
     * Reports the times after an Agora call: the total seconds used and the new Agora total.
     */
    @Override
    public void updateServiceTime(int oldtime, int newtime) {
        isUpdateTime = true;
        Map<String, String> params = new HashMap<>();
        params.put("id", orderEntity.getId());
        params.put("actualDuration", String.valueOf(oldtime));
        params.put("agoraDuration", String.valueOf(newtime));
        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync(HttpUrl.UPDATE_SERVICE_TIME, requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.v(response.toString());
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                MyLog.e("updateServiceTime: " + msg);
            }
        });
    }

    /**
     * Sets the order's status; the duration sent is the seconds cached for the order.
     */
    @Override
    public void updateOrderStatus(final OrderEntity order, final String state, final ChatActivity.UpdateOrderStateCallBack callBack) {
        chatModel.updateOrderStatus(order, state, SharePref.getInstance().getCallTime(order.getId()), null, 0, 0,
                new ChatModel.UpdateOrderStateCallBack() {
                    @Override
                    public void onUpdateSuccess(String status) {
                        callBack.onUpdateSuccess(status);
                    }

                    @Override
                    public void onUpdateFail(String status) {
                        callBack.onUpdateFail(status);
                    }

                    @Override
                    public void onOrderFinish(OrderEntity order) {
                    }
                });
    }

    /**
     * Order type "2" is evaluated on the plain evaluation screen, every other order on the phone
     * evaluation screen.
     */
    @Override
    public void gotoPinjiaImpl(Context context) {
        Intent intent;
        if (orderEntity != null && "2".equals(orderEntity.getOrderType())) {
            intent = new Intent(context, EvaluateActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("orderId", orderEntity.getId());
        } else {
            intent = new Intent(context, EvaluatePhoneActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("order", orderEntity);
        }
        intent.putExtra("sid", sid);
        context.startActivity(intent);
    }

    /**
     * Tells the other user's call screen that this Agora call is over (IM command
     * closeAgoraCallInView carrying the channel).
     */
    @Override
    public void sendStopVoip(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setReceipt(toUid);
        cmdMsg.addBody(new CmdMessageBody("closeAgoraCallInView"));
        cmdMsg.setAttribute("close", channel);
        EMChatManager.getInstance().sendMessage(cmdMsg, null);
    }

    /**
     * "1" tells the other user that this side's video is hidden, "0" that it is shown again.
     */
    @Override
    public void sendPingbi(String type) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setReceipt(toUid);
        cmdMsg.addBody(new CmdMessageBody("closeOneToOneVideo"));
        cmdMsg.setAttribute("close", type);
        EMChatManager.getInstance().sendMessage(cmdMsg, null);
    }

    @Override
    public void sendCMDMsg(String action, String uid) {
        ImHelper.getInstance().sendCMDMsg(uid, action);
    }

    /**
     * Sends the call invitation text to the other user: kind "0" video, "1" Agora voice, "2"
     * VoIP voice. The Agora invitation carries what the other side needs to open its call screen:
     * caller uid, picture, name, seconds used and the channel (callId).
     */
    @Override
    public void sendMsgToOnlineUser(String kind, String callId) {
        String content = "0".equals(kind) ? Msg.SPECIAL_VIDEO_INVITE_CALL : Msg.SPECIAL_WORD_INVITE_CALL;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toUid);
        message.setAttribute("name", "" + Account.getInstance().getUsername());
        try {
            JSONObject ext = new JSONObject();
            ext.put("em_push_title", Account.getInstance().getUsername() + ":" + content);
            if ("1".equals(kind)) {
                ext.put("agoraCall", "1");
                ext.put("uid", Account.getInstance().getUid());
                ext.put("pic", User.getUserPic(Account.getInstance().getUid(), "big.png"));
                ext.put("username", Account.getInstance().getUsername());
                ext.put("actualDuration", String.valueOf(getUsedTime(orderEntity)));
                ext.put("channel", callId);
            }
            message.setAttribute("em_apns_ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMChatManager.getInstance().sendMessage(message, null);
    }

    @Override
    public boolean isHeadset() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Plays an mp3 from the app's assets, replacing any tip still playing.
     */
    @Override
    public void playTipMp3(String assetName, boolean loop) {
        releaseMediaPlay();
        try {
            AssetFileDescriptor fd = mContext.getAssets().openFd(assetName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopTipMp3() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void releaseMediaPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public String getVoipAccout(Bundle extras) {
        return extras.getString(EXTRA_VOIP_ACCOUNT);
    }

    @Override
    public String getCallId(Bundle extras) {
        return extras.getString(EXTRA_CALL_ID);
    }

    /**
     * Entries like "tel=..." and "nickname=...".
     */
    @Override
    public String[] getReMoteInfo(Bundle extras) {
        return extras.getStringArray(EXTRA_REMOTE_INFO);
    }
}
