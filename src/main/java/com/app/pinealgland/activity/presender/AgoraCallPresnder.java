package com.app.pinealgland.activity.presender;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.CallInActivity;
import com.app.pinealgland.agoranative.AgoraInit;
import com.app.pinealgland.agoranative.AgoraOnCallStateListener;
import com.app.pinealgland.agoranative.AgoraOnCallhandler;
import com.app.pinealgland.cppphone.CCPVoIPStateCode;
import com.app.pinealgland.fragment.IPresender.ICallPresender;
import com.app.pinealgland.fragment.view.ICallInView;

import io.agora.rtc.RtcEngine;

/**
 * Voice calls over Agora: both sides join a channel named after the order ("<orderId>_<millis>"),
 * and the channel name serves as the call id. Agora calls are voice only, so the camera and video
 * members do nothing, and there is no direct phone line.
 */
public class AgoraCallPresnder implements ICallPresender, AgoraOnCallStateListener {

    private ICallInView iCallInView;

    private RtcEngine mRtcEngine;

    /**
     * The channel joined last; engine events carry no channel, so the view gets this one.
     */
    private String mChannel;

    /**
     * True on the calling side, false on the side that accepted.
     */
    private boolean isCaller;

    private boolean isJoined;

    public AgoraCallPresnder(ICallInView iCallInView) {
        this.iCallInView = iCallInView;
    }

    @Override
    public void initCallSDK() {
        // Registered before any engine event, so the handler is bound to this (main) thread.
        AgoraOnCallhandler.getIntance().addCallListner(this);
        mRtcEngine = AgoraInit.getInstance(AppApplication.getApp()).getRtcEngine();
    }

    @Override
    public void removeCallSDK() {
        AgoraOnCallhandler.getIntance().removeCallListner(this);
    }

    @Override
    public void login() {
    }

    @Override
    public void checkCallState(Context context) {
    }

    @Override
    public boolean isDeviceError() {
        return mRtcEngine == null;
    }

    @Override
    public boolean isConnectError() {
        return false;
    }

    @Override
    public void selectCamera(boolean isfront) {
    }

    @Override
    public void setHandFree(boolean isHandFree) {
        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(isHandFree);
        }
    }

    @Override
    public String onNetCallVideo(String channel, int timeUsed) {
        return onNetCall(channel, timeUsed);
    }

    @Override
    public String onSLCall(String mobile, int timeUsed) {
        return null;
    }

    /**
     * Joins the channel as the caller and returns it as the call id.
     */
    @Override
    public String onNetCall(String channel, int timeUsed) {
        isCaller = true;
        joinChannel(channel);
        return channel;
    }

    @Override
    public void setNeetCapture(boolean isNeetCapture) {
    }

    @Override
    public void releaseCall(String channel) {
        leaveChannel();
    }

    @Override
    public void acceptCall(String channel) {
        isCaller = false;
        joinChannel(channel);
    }

    /**
     * Not in the channel yet (a call refused before accepting): there is nothing to leave, so the
     * call ends at once.
     */
    @Override
    public void rejectCall(String channel) {
        if (isJoined) {
            leaveChannel();
        } else {
            iCallInView.callRelased(channel);
        }
    }

    @Override
    public void setVideoView(SurfaceView localSurfaceView, SurfaceView remoteSurfaceView) {
    }

    @Override
    public void initCamera() {
    }

    @Override
    public void finish() {
        AgoraOnCallhandler.getIntance().removeCallListner(this);
    }

    @Override
    public String getCallType(Bundle extras) {
        return CallInActivity.CALL_VOICE;
    }

    private void joinChannel(String channel) {
        mChannel = channel;
        isJoined = true;
        mRtcEngine.joinChannel(null, channel, "", 0);
    }

    private void leaveChannel() {
        isJoined = false;
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    @Override
    public void onCallEvents(Message message) {
        switch (message.what) {
            case CCPVoIPStateCode.ONJOINCHANNELSUCCESS:
                // 加入频道成功: the caller now waits for the other side, the callee connects
                MyLog.e("加入频道成功。。。。。" + mChannel);
                if (isCaller) {
                    iCallInView.callAlerting(mChannel);
                } else {
                    iCallInView.callProceeding(mChannel);
                }
                break;
            case CCPVoIPStateCode.ONUSERJOINED:
                // 对方加入频道，通话中
                MyLog.e("对方加入。。。。。" + mChannel);
                iCallInView.callAnswerd(mChannel);
                break;
            case CCPVoIPStateCode.ONUSEROFFLINE:
                // 对方离开频道
                MyLog.e("对方离开。。。。。" + mChannel);
                iCallInView.callRelased(mChannel);
                break;
            case CCPVoIPStateCode.ONLEAVECHNNEL:
                // 自己离开频道
                MyLog.e("离开频道。。。。。" + mChannel);
                iCallInView.callRelased(mChannel);
                break;
            default:
                break;
        }
    }
}
