// Stand-in for the Yuntongxun VoIP SDK's call manager, which can't be had here: no network, so a call to a VoIP account is reported as proceeding and then failed (callee not online, 175404), while a direct call to a phone number rings and is answered (no media flows); events come from a worker thread.
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ECVoIPCallManager {

    /** Failure reason reported for every outgoing call: the other side is not online. */
    private static final int REASON_NOT_ONLINE = 175404;

    public enum CallType {
        VOICE, VIDEO, DIRECT
    }

    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_PAUSED, ECCALL_PAUSED_BY_REMOTE,
        ECCALL_RELEASED, ECCALL_FAILED
    }

    public static class VoIPCall {
        public String callId;
        public int reason;
        public ECCallState callState;

        VoIPCall(String callId, ECCallState callState, int reason) {
            this.callId = callId;
            this.callState = callState;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "VoIPCall{callId=" + callId + ", callState=" + callState + ", reason=" + reason + "}";
        }
    }

    public static class CallBackEntity {
        public String caller;
        public String callerSerNum;
        public String called;
        public String calledSerNum;
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String caller, String called);
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);

        void onDtmfReceived(String callId, char dtmf);

        void onVideoRatioChanged(VideoRatio videoRatio);
    }

    private volatile OnVoIPListener listener;
    private int nextCallId = 0;
    /** Calls that have not ended yet; only touched on the worker thread. */
    private HashMap<String, CallType> activeCalls = new HashMap<String, CallType>();

    /** One worker keeps the events of all calls in order. */
    private ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ECVoIPCallManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    private void report(String callId, ECCallState state, int reason) {
        OnVoIPListener l = listener;
        if (l != null) {
            l.onCallEvents(new VoIPCall(callId, state, reason));
        }
    }

    public synchronized String makeCall(final CallType type, String number) {
        nextCallId++;
        final String callId = "call-" + nextCallId;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                activeCalls.put(callId, type);
                report(callId, ECCallState.ECCALL_PROCEEDING, 0);
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (type == CallType.DIRECT && activeCalls.containsKey(callId)) {
                    report(callId, ECCallState.ECCALL_ALERTING, 0);
                    report(callId, ECCallState.ECCALL_ANSWERED, 0);
                } else if (activeCalls.remove(callId) != null) {
                    report(callId, ECCallState.ECCALL_FAILED, REASON_NOT_ONLINE);
                }
            }
        });
        return callId;
    }

    public void makeCallBack(final CallBackEntity entity, final OnMakeCallBackListener callBackListener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                callBackListener.onMakeCallback(new ECError(REASON_NOT_ONLINE, "callee not online"),
                        entity.caller, entity.called);
            }
        });
    }

    private void end(final String callId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (callId != null && activeCalls.remove(callId) != null) {
                    report(callId, ECCallState.ECCALL_RELEASED, 0);
                }
            }
        });
    }

    public void releaseCall(String callId) {
        end(callId);
    }

    /** No call ever comes in, so there is nothing to accept. */
    public void acceptCall(String callId) {
    }

    public void rejectCall(String callId, int reason) {
        end(callId);
    }
}
