/*
 * Declares a call presenter's lifecycle: SDK setup and removal, login, state and error checks,
 * camera and speaker control, the video views, and accepting, rejecting or releasing a call by its
 * id.
 */
package com.app.pinealgland.fragment.IPresender;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

public interface ICallPresender {
    void login();
    void checkCallState(Context context);
    boolean isDeviceError();
    boolean isConnectError();
    void selectCamera(boolean isfront);
    void setHandFree(boolean is);
    /**
     * The three call entry points return a String. Each takes the call id plus the time used.
     */
    String onNetCallVideo(String callid, int timeUsed);
    String onSLCall(String callid, int timeUsed);
    String onNetCall(String callid, int timeUsed);
    void setNeetCapture(boolean isNeetCapture);
    void releaseCall(String callid);
    void acceptCall(String callid);
    void rejectCall(String callid);
    void initCallSDK();
    void removeCallSDK();
    /**
     * The local and the remote view are handed over together in one call.
     */
    void setVideoView(SurfaceView localSurfaceView, SurfaceView remoteSurfaceView);
    void initCamera();
    void finish();
    String getCallType(Bundle extras);
}
