/*
 * Wraps the SDK's VoIP call and setup managers behind one singleton that is rebuilt on demand.
 * Most static entry points first run initCall, which re-reads both managers, registers the event
 * listener again and installs a default caller info, then delegate to the SDK and only log when a
 * manager is missing. Call events from the SDK reach SubVoIPCallback, which maps them to
 * CCPVoIPStateCode message codes and posts them to the current Handler. The static timeUsed set by
 * makeCall goes into the caller nickname, and isCalling records whether the last event was an
 * answer.
 */
package com.app.pinealgland.cppphone.core;

import android.os.Handler;
import android.util.Log;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.cppphone.CCPErrorCode;
import com.app.pinealgland.cppphone.CCPVoIPStateCode;
import com.app.pinealgland.cppphone.VoIpCallHandle;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.model.User;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallBackEntity;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;
import com.yuntongxun.ecsdk.ECVoIPCallManager.OnMakeCallBackListener;
import com.yuntongxun.ecsdk.ECVoIPCallManager.VoIPCall;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

public class VoIPCallHelper implements OnMakeCallBackListener {
    private static final String TAG = "VoIPCallHelper";
    /**
     * Static, so the value from the last makeCall stays in the nickname for later makeCallBack,
     * accept and other initCall runs until makeCall sets it again.
     */
    private static int timeUsed = 0;

    private ECVoIPCallManager mCallInterface;
    private ECVoIPSetupManager mCallSetInterface;
    private VoIPCall mCallEntry;

    private boolean isCalling = false;

    private Handler handler =  VoIpCallHandle.getIntance();

    public static boolean mHandlerVideoCall = false;

    private SubVoIPCallback mVoIPCallback = new SubVoIPCallback();
    /**
     * Built when the class loads, so the constructor reads the account at that moment.
     */
    private static VoIPCallHelper ourInstance = new VoIPCallHelper();
    protected VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();
    /**
     * Nickname and phone are set only when the account has VoIP data; initCall later replaces
     * mUserInfo whenever the setup manager exists.
     */
    private VoIPCallHelper() {
        Entity.UserCpp userCpp = Account.getInstance().getUserCpp();
        if(userCpp != null) {
            Log.d(TAG, "username " + Account.getInstance().getUsername() + " , userphone " + userCpp.getVoipAccount());
            mUserInfo.setNickName(Account.getInstance().getUsername());
            mUserInfo.setPhoneNumber(userCpp.getVoipAccount());
        }
    }

    public static VoIPCallHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new VoIPCallHelper();
        }
        return ourInstance;
    }

    /**
     * timeUsed is set before initCall, so the nickname installed there already holds the duration;
     * a totalTime of 300 gives a nickname ending in "-300". Returns null when the call manager is
     * missing, otherwise the SDK's call id, which releaseCall, acceptCall and rejectCall take.
     */
    public static String makeCall(CallType type, String number,int totalTime) {
        timeUsed = totalTime;
        initCall();

        String callId = null;
        if(getInstance().mCallInterface == null) {
            Log.e(TAG, "make call error : ECVoIPCallManager null");
            callId = null;
        } else {
            if(getInstance().mCallSetInterface != null) {
                getInstance().mCallSetInterface.setVoIPCallUserInfo(getInstance().mUserInfo);
            }

            callId = getInstance().mCallInterface.makeCall(type, number);
        }
        return callId;
    }

    /**
     * The entity names the own uid as caller and as called display number, and the given number as
     * called party and as caller display number; the SDK reports back to this singleton's
     * onMakeCallback.
     */
    public static void makeCallBack(CallType type, String number) {
        initCall();

        if(getInstance().mCallInterface == null) {
            Log.e(TAG, "make call error : ECVoIPCallManager null");
        } else {
            CallBackEntity callBackEntity = new CallBackEntity();
            callBackEntity.caller = Account.getInstance().getUid();
            callBackEntity.callerSerNum = number;
            callBackEntity.called = number;
            callBackEntity.calledSerNum = Account.getInstance().getUid();
            getInstance().mCallInterface.makeCallBack(callBackEntity, getInstance());
        }
    }

    /**
     * Unlike the setters, getMute and getHandFree skip initCall, so they read the managers cached
     * by the last initCall and return false if none has been fetched yet.
     */
    public static boolean getMute() {
        if(getInstance().mCallSetInterface == null) {
            Log.e(TAG, "get mute error : CallSetInterface null");
            return false;
        }

        return getInstance().mCallSetInterface.getMuteStatus();
    }



    public static boolean getHandFree() {
        if(getInstance().mCallSetInterface == null) {
            Log.e(TAG, "get hand free error : CallSetInterface null");
            return false;
        }

        return getInstance().mCallSetInterface.getLoudSpeakerStatus();
    }

    public static void setMute() {
        initCall();

        if(getInstance().mCallSetInterface == null) {
            Log.e(TAG, "set mute error : CallSetInterface null");

        } else {
            getInstance().mCallSetInterface.setMute(!getInstance().mCallSetInterface.getMuteStatus());
        }
    }

    public static void releaseMuteAndHandFree() {
        initCall();
        if(getInstance().mCallSetInterface == null) {
            Log.e(TAG, "set mute error : CallSetInterface null");

        } else {
            getInstance().mCallSetInterface.setMute(false);
            getInstance().mCallSetInterface.enableLoudSpeaker(false);
        }
    }

    /**
     * Requires both managers, whereas the other setters check only the one they use.
     */
    public static void setHandFree(boolean isHanFree) {
        initCall();

        if(getInstance().mCallInterface == null || getInstance().mCallSetInterface == null) {
            Log.e(TAG, "set hand free error : CallSetInterface null");

        } else {
            getInstance().mCallSetInterface.enableLoudSpeaker(isHanFree);
        }
    }

    public static void releaseCall(String callId) {
        initCall();

        if(getInstance().mCallInterface == null) {
            Log.e(TAG, "release call error : ECVoIPCallManager null");

        } else {
            getInstance().mCallInterface.releaseCall(callId);
        }
    }

    public static void acceptCall(String callId) {
        initCall();

        if(getInstance().mCallInterface == null) {
            Log.e(TAG, "accept call error : ECVoIPCallManager null");

        } else {
            getInstance().mCallInterface.acceptCall(callId);
        }
    }

    public static void rejectCall(String callId) {
        initCall();

        if(getInstance().mCallInterface == null) {
            Log.e(TAG, "reject call error : ECVoIPCallManager null");
        } else {
            getInstance().mCallInterface.rejectCall(callId, CCPErrorCode.REMOTE_CALL_BUSY);
        }
    }

    /**
     * getInstance never returns null, so the body always runs. The manager references are re-read
     * on each call, so a manager that was null earlier is picked up once the SDK returns one.
     */
    public static void initCall() {
        // After release() a new instance is made here and set up again.
        if(getInstance() != null) {
            ourInstance.mCallInterface = SDKCoreHelper.getVoIPCallManager();
            ourInstance.mCallSetInterface = SDKCoreHelper.getVoIPSetManager();

            // 重设一次
            if(ourInstance.mCallInterface != null) {
                ourInstance.mCallInterface.setOnVoIPCallListener(getInstance().mVoIPCallback);
            }

            if(ourInstance.mCallSetInterface != null) {
                VoIPCallUserInfo info = getInstance().getDefaultVoIPUserInfo();

                // 设置默认头像
                ourInstance.mCallSetInterface.setVoIPCallUserInfo(info);

                // 开启通话话音
                ourInstance.mCallSetInterface.setIncomingSoundEnabled(true);
                ourInstance.mCallSetInterface.setOutgoingSoundEnabled(true);
                ourInstance.mCallSetInterface.setDisconnectSoundEnabled(true);
                // This default info also becomes mUserInfo, which makeCall sends again just before
                // dialling.
                getInstance().mUserInfo = info;
            }
        }
    }

    /**
     * True only while the last call event was ECCALL_ANSWERED; a later pause, release or any other
     * state turns it false.
     */
    public static boolean isHoldingCall() {
        return getInstance().isCalling;
    }

    /**
     * Shares the lock with dispatch, so events see the latest handler; with null, events go to the
     * VoIpCallHandle instance.
     */
    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    private class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {

        /**
         * The handler is read under the lock, but the message is sent outside it. A VoIpCallHandle
         * receives the event through its own sendTarget; any other Handler gets a plain Message
         * whose what is the code and whose obj is the call.
         */
        private void dispatch(int what, VoIPCall call) {
            Handler target;
            synchronized (VoIPCallHelper.this) {
                target = handler;
            }
            if (target == null) {
                target = VoIpCallHandle.getIntance();
            }
            if (target instanceof VoIpCallHandle) {
                ((VoIpCallHandle) target).sendTarget(what, call);
            } else {
                target.obtainMessage(what, call).sendToTarget();
            }
        }

        @Override
        public void onCallEvents(VoIPCall voipCall) {
            // A null event returns before isCalling is touched, so the previous value stays.
            if (voipCall == null) {
                Log.e(TAG, "handle call event error , voipCall null");
                return;
            }
            Log.e(TAG, voipCall.toString());

            String callId = voipCall.callId;
            int reason = voipCall.reason;

            switch (voipCall.callState) {
                case ECCALL_ALERTING:
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_ALERTING, voipCall);

                    break;
                case ECCALL_ANSWERED: // 接听
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_ANSWERED, voipCall);
                    MyLog.v("------sdkCoreHelper----对方接听");
                    break;

                case ECCALL_RELEASED:
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_RELEASED, voipCall);
                    break;

                case ECCALL_PAUSED: //本地暂停
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_PAUSED, voipCall);

                    break;
                case ECCALL_PAUSED_BY_REMOTE: //对方暂停
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_PAUSED_REMOTE, voipCall);
                    break;
                case ECCALL_FAILED://呼叫失败
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_MAKECALL_FAILED, voipCall);
                    break;
                case ECCALL_PROCEEDING: //呼叫中
                    dispatch(CCPVoIPStateCode.WHAT_ON_CALL_PROCEEDING, voipCall);
                    break;
                // States not listed are not dispatched, but isCalling below is still recomputed
                // and becomes false.
                default:
                    break;
            }

            isCalling = voipCall.callState == ECCallState.ECCALL_ANSWERED;
        }

        @Override
        public void onSwitchCallMediaTypeRequest(String s, CallType callType) {

        }

        @Override
        public void onSwitchCallMediaTypeResponse(String s, CallType callType) {

        }

        @Override
        public void onDtmfReceived(String s, char c) {

        }

        /**
         * Goes straight to the VoIpCallHandle instance, not to a handler set through setHandler.
         */
        @Override
        public void onVideoRatioChanged(VideoRatio videoRatio) {
            VoIpCallHandle.getIntance().onVideoRatioChanged(videoRatio);
        }
    }

    /**
     * Builds a new info from the current account on each call. With uid u1 and timeUsed 0 the
     * nickname is "u1-<portrait url>-<username>"; with timeUsed 120 it is the same string plus
     * "-120".
     */
    public VoIPCallUserInfo getDefaultVoIPUserInfo() {
        VoIPCallUserInfo info = new VoIPCallUserInfo();
        String uid = Account.getInstance().getUid();
        String portraituri = User.getUserPic(uid, "big.png");
        String username = Account.getInstance().getUsername();
        // uid-头像url-用户名[-时长]
        if(timeUsed == 0) {
            info.setNickName(uid + "-" + portraituri + "-" + username);
        } else {
            info.setNickName(uid + "-" + portraituri + "-" + username + "-" + timeUsed);
        }
        info.setPhoneNumber("4000000000");
        return info;

    }

    @Override
    public void onMakeCallback(ECError ecError, String s, String s1) {

    }

    public void release() {
        // After this, getInstance() makes a new instance for the account then signed in.
        ourInstance = null;
    }
}
