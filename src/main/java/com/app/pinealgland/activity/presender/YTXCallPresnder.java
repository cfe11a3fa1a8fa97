/*
 * Adapts the call view's presenter interface onto the VoIP SDK. Call setup, answer, reject and
 * release go through VoIPCallHelper, and connection and device checks go through SDKCoreHelper.
 * Camera and video settings go straight to the SDK setup manager. initCallSDK registers this
 * object with the VoIpCallHandle singleton, so call state messages come back through onCallEvents
 * and onVideoRatioChanged, which pass the call id or ratio on to the view. removeCallSDK or finish
 * unregisters it again. The view given to the constructor is the only state held.
 */
package com.app.pinealgland.activity.presender;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.cppphone.CCPVoIPStateCode;
import com.app.pinealgland.cppphone.IOnCallStateListener;
import com.app.pinealgland.cppphone.VoIpCallHandle;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.cppphone.core.VoIPCallHelper;
import com.app.pinealgland.fragment.IPresender.ICallPresender;
import com.app.pinealgland.fragment.view.ICallInView;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

public class YTXCallPresnder implements ICallPresender,IOnCallStateListener{
    private ICallInView iCallInView;

    public YTXCallPresnder(ICallInView iCallInView){
        this.iCallInView = iCallInView;
    }

    @Override
    public void initCallSDK() {
        VoIpCallHandle.getIntance().addCallListner(this);
        VoIPCallHelper.initCall();
    }

    @Override
    public void removeCallSDK() {
        VoIpCallHandle.getIntance().removeCallListner(this);
    }

    @Override
    public boolean isConnectError() {
        // True only when the reported state is CONNECT_FAILED; any other state returns false.
        return SDKCoreHelper.getConnectState().equals(ECDevice.ECConnectState.CONNECT_FAILED);
    }

    @Override
    public void checkCallState(Context context) {
        SDKCoreHelper.checkVoipState(context);
    }

    @Override
    public void login() {
        SDKCoreHelper.login();
    }

    @Override
    public void releaseCall(String number) {
        VoIPCallHelper.releaseCall(number);
    }


    @Override
    public String onNetCall(String voipAccount, int timeUsed) {
        // The string returned by VoIPCallHelper.makeCall is passed back unchanged; onSLCall and
        // onNetCallVideo differ only in call type, DIRECT and VIDEO.
        return VoIPCallHelper.makeCall(ECVoIPCallManager.CallType.VOICE, voipAccount,timeUsed);
    }

    @Override
    public String onSLCall(String mobile, int timeUsed) {
        return VoIPCallHelper.makeCall(ECVoIPCallManager.CallType.DIRECT,mobile,timeUsed);
    }

    @Override
    public boolean isDeviceError() {
        // A null call manager from SDKCoreHelper is what counts as a device error here.
        return SDKCoreHelper.getVoIPCallManager() == null;
    }

    @Override
    public void rejectCall(String num) {
        VoIPCallHelper.rejectCall(num);
    }

    @Override
    public void acceptCall(String num) {
        VoIPCallHelper.acceptCall(num);
    }


    @Override
    public void finish() {
        VoIpCallHandle.getIntance().removeCallListner(this);
    }

    @Override
    public void setVideoView(SurfaceView view, SurfaceView localView) {
        ECDevice.getECVoIPSetupManager().setVideoView(view,localView);
    }

    @Override
    public String onNetCallVideo(String voipAccount, int timeUsed) {
        return VoIPCallHelper.makeCall(ECVoIPCallManager.CallType.VIDEO,voipAccount,timeUsed);
    }

    /**
     * isBefore picks the last entry of the SDK camera list, otherwise the first. The list is
     * fetched again for each check and use, and a null entry at that position makes the method
     * return without changing the camera.
     */
    @Override
    public void selectCamera(boolean isBefore) {
        CameraInfo caminfo;
        if(isBefore){
            if(null==getBrforeCamera()){
                return;
            }else{
                caminfo = getBrforeCamera();
            }
        }else{
            if(null==getLaterCamera()){
                return;
            }else{
                caminfo = getLaterCamera();
            }
        }
        // Uses capability index 6 of the chosen camera, or its last capability when it reports
        // fewer than seven.
        int capIndex = Math.min(6, caminfo.caps.length - 1);
        // The capability's own index and maxFPS are passed, not capIndex itself, alongside the
        // camera's index.
        ECDevice.getECVoIPSetupManager().selectCamera(caminfo.index, caminfo.caps[capIndex].index, caminfo.caps[capIndex].maxFPS, null, true);
    }

    @Override
    public void initCamera() {
        // Sets the bit rate of 150 and the outgoing ring file, then selects the last camera in the
        // SDK list through selectCamera(true).
        ECDevice.getECVoIPSetupManager().setVideoBitRates(150);
        ECDevice.getECVoIPSetupManager().setOutGoingRingUrl(true, "assets://callvideo_dengdai.mp3");
        //前后置摄像头
        selectCamera(true);
    }

    @Override
    public void setNeetCapture(boolean isNeetCapture) {
        ECDevice.getECVoIPSetupManager().setNeedCapture(isNeetCapture);
    }

    @Override
    public void setHandFree(boolean isHanFree) {
        VoIPCallHelper.setHandFree(isHanFree);
    }

    @Override
    public String getCallType(Bundle extras) {
        // Maps the serializable under the "com.ccp.phone.call_type" extra to "1" for voice and "2"
        // for video. Anything else, including a missing extra, gives null; extras itself must not
        // be null.
        return ECVoIPCallManager.CallType.VOICE.equals(extras.getSerializable("com.ccp.phone.call_type")) ?
                "1" : ECVoIPCallManager.CallType.VIDEO.equals(extras.getSerializable("com.ccp.phone.call_type")) ? "2" : null;
    }

    private CameraInfo getLaterCamera() {
        // Index 0 and the last index are the two positions selectCamera chooses between.
        return getCamreas()[0];
    }

    private CameraInfo getBrforeCamera() {
        return getCamreas()[getCamreas().length - 1];
    }

    private CameraInfo[] getCamreas() {
        return ECDevice.getECVoIPSetupManager().getCameraInfos();
    }


    @Override
    public void onCallEvents(Message msg) {
        int what = msg.what;
        // msg.obj is cast to a VoIPCall for every what value, so each message handed here must
        // carry one. The two paused cases only log and do not reach the view.
        ECVoIPCallManager.VoIPCall call = (ECVoIPCallManager.VoIPCall) msg.obj;
        switch (what) {
            case CCPVoIPStateCode.WHAT_ON_CALL_PROCEEDING:
                MyLog.e("呼叫中。。。。。");
                iCallInView.callProceeding(call.callId);
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_ALERTING:
                //呼叫拨号状态，对方已振铃
                MyLog.e("呼叫振铃中。。。。。");
                iCallInView.callAlerting(call.callId);
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_ANSWERED://对方应答，通话中
                MyLog.e("对方应答。。。。。");
                iCallInView.callAnswerd(call.callId);
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_RELEASED://呼叫结束
                MyLog.e("呼叫结束。。。。。");
                iCallInView.callRelased(call.callId);
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_PAUSED:
                //呼叫被暂停
                MyLog.e("呼叫暂停。。。。。");
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_PAUSED_REMOTE:
                //远端暂停
                MyLog.e("对方暂停。。。。。");
                break;
            case CCPVoIPStateCode.WHAT_ON_CALL_MAKECALL_FAILED://呼叫失败
                MyLog.e("呼叫失败。。。。。code"+call.reason);
                // call.reason is passed to the view together with the call id as the failure code.
                iCallInView.callFailed(call.callId,call.reason);
                break;
        }
    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {
        iCallInView.onVideoRatioChanged(videoRatio);
    }
}
