/*
 * Connects a phone-call screen to the VoIP SDK helpers and turns call-state events into calls on
 * the screen's view. The presenter registers itself with the shared call handle as a call-state
 * listener in initVoiPSDK, and removeVoiPSDK unregisters it, so the two calls must be paired to
 * stop events reaching a view that is gone. The other methods pass straight through to the SDK
 * helpers to check connection and device state, log in, and release a call.
 */
package com.app.pinealgland.fragment.presender;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.app.pinealgland.cppphone.CCPVoIPStateCode;
import com.app.pinealgland.cppphone.IOnCallStateListener;
import com.app.pinealgland.cppphone.VoIpCallHandle;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.cppphone.core.VoIPCallHelper;
import com.app.pinealgland.fragment.IPresender.IChatPhonePresender;
import com.app.pinealgland.fragment.logic.chatPhoneLogic.LocalOrderModel;
import com.app.pinealgland.fragment.logic.chatPhoneLogic.PhotoHelper;
import com.app.pinealgland.fragment.view.IChatPhoneView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

/**
 * Implements both the screen's presenter contract and the call-state callback, so the same
 * instance is what gets registered with the call handle.
 */
public class ChatPhoneFragmentPresender implements IChatPhonePresender, IOnCallStateListener {
    private LocalOrderModel mLocalOrderHelper;
    private PhotoHelper mPhotoHelper;

    private IChatPhoneView mIChatPhoneView;

    /**
     * The saved-state bundle is accepted but not read; only the view reference is kept.
     */
    public ChatPhoneFragmentPresender(IChatPhoneView mIChatPhoneView, Bundle savedInstanceState) {
        this.mIChatPhoneView = mIChatPhoneView;
    }


    @Override
    public void initVoiPSDK() {
        VoIpCallHandle.getIntance().addCallListner(this);
    }

    /**
     * Reports an error only when the SDK connection state is exactly CONNECT_FAILED; any other
     * state, including connecting, counts as no error.
     */
    @Override
    public boolean isConnectError() {
        return SDKCoreHelper.getConnectState().equals(ECDevice.ECConnectState.CONNECT_FAILED);
    }

    @Override
    public void checkVoipState(Context context) {
        //  检测Voip状态
        SDKCoreHelper.checkVoipState(context);
    }

    @Override
    public void login() {
        //  登陆
        SDKCoreHelper.login();
    }

    @Override
    public void releaseCall(String currentCallId) {
        VoIPCallHelper.releaseCall(currentCallId);
    }

    /**
     * Returns null and starts no call.
     */
    @Override
    public String onNetCall(String accountId) {
        //  拨打网络电话，此处不处理
        return null;
    }

    /**
     * Returns null and starts no call.
     */
    @Override
    public String onSLCall(String phone) {
        // 拨打实时电话，此处不处理
        return null;
    }

    /**
     * A missing VoIP call manager is the only device error this presenter detects.
     */
    @Override
    public boolean isDeviceError() {
        return SDKCoreHelper.getVoIPCallManager() == null;
    }

    /**
     * Maps msg.what to a single view callback; codes it does not list are ignored. msg.obj is cast
     * to a VoIPCall for every message, but only the failure branch reads it, to pass the reason
     * code to the view.
     */
    @Override
    public void onCallEvents(Message msg) {
        int arg = msg.what;
        ECVoIPCallManager.VoIPCall call = (ECVoIPCallManager.VoIPCall) msg.obj;
        switch (arg) {
            // 电话正在连接
            case CCPVoIPStateCode.WHAT_ON_CALL_PROCEEDING:
                mIChatPhoneView.callProcessing();
                break;
            // 电话已经接通
            case CCPVoIPStateCode.WHAT_ON_CALL_ANSWERED:
                mIChatPhoneView.callAnswered();
                break;
            //  电话正在振铃
            case CCPVoIPStateCode.WHAT_ON_CALL_ALERTING:
                mIChatPhoneView.callAlerTing();
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_MAKECALL_FAILED:
                //  呼叫失败，VoIPCall.reason 为原因码
                mIChatPhoneView.callFailed(call.reason);
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_RELEASED:
                //  电话已挂断
                mIChatPhoneView.callReleased();
                break;
            default:
                break;
        }
    }

    /**
     * Video ratio changes are ignored by this presenter.
     */
    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {

    }


    @Override
    public void removeVoiPSDK() {
        //  删除回调
        VoIpCallHandle.getIntance().removeCallListner(this);

    }

}
