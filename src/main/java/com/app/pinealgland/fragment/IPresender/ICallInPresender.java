/*
 * Declares, without implementing, what a presenter exposes on top of IPresender and IECCallInData:
 * reading and refreshing an order and a user, time accounting, order-state updates, sending
 * messages and commands to a uid, and starting or stopping a tip sound. The interface holds no
 * state of its own.
 */
package com.app.pinealgland.fragment.IPresender;

import android.content.Context;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;

public interface ICallInPresender extends IPresender, IECCallInData {

    public OrderEntity getOrderEntity();
    public void setToUid(String uid);
    public UserEntity getUser();
    public boolean isUpdateTime();
    public void sendStopVoip(String orderSid);
    public String getSid();
    public void sendPingbi(String uid);
    public void gotoPinjiaImpl(Context context);
    /**
     * The new order state and the refreshed order come back through the passed callbacks, not as
     * return values, so callers must continue their work inside the callback.
     */
    public void updateOrderStatus(final OrderEntity order, final String state, final ChatActivity.UpdateOrderStateCallBack callBack);
    public void refreshOrderEntity(ChatPresenter.GetChatInfoCallBack callBack);
    public int getUsedTime(OrderEntity order);
    public void updateServiceTime(int oldtime, int newtime);
    public void releaseMediaPlay();
    /**
     * loop decides whether the tip sound repeats. stopTipMp3 ends it.
     */
    public void playTipMp3(String assetName, boolean loop);
    public void stopTipMp3();
    public String getIsVideoVersion();
    public void sendCMDMsg(String SL_CMD, String uid);
    public void sendMsgToOnlineUser(String msg, String touid);
    public boolean isHeadset();
}
