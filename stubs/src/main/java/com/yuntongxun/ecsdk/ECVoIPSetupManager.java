// Stand-in for the Yuntongxun VoIP SDK's call settings, which can't be had here: keeps the settings it is given; no audio or camera is driven.
package com.yuntongxun.ecsdk;

import android.view.SurfaceView;

/**
 * selectCamera and setOutGoingRingUrl ignore every argument; getMuteStatus and
 * getLoudSpeakerStatus return only what setMute and enableLoudSpeaker last stored, false until
 * then; getCameraInfos returns the same array on each call.
 */
public class ECVoIPSetupManager {

    private VoIPCallUserInfo userInfo;
    private boolean incomingSoundEnabled;
    private boolean outgoingSoundEnabled;
    private boolean disconnectSoundEnabled;
    private boolean mute;
    private boolean loudSpeaker;
    private SurfaceView remoteView;
    private SurfaceView localView;
    private int videoBitRates;
    private boolean needCapture = true;
    private CameraInfo[] cameraInfos = new CameraInfo[]{new CameraInfo(0), new CameraInfo(1)};

    ECVoIPSetupManager() {
    }

    public void setVoIPCallUserInfo(VoIPCallUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setIncomingSoundEnabled(boolean enabled) {
        incomingSoundEnabled = enabled;
    }

    public void setOutgoingSoundEnabled(boolean enabled) {
        outgoingSoundEnabled = enabled;
    }

    public void setDisconnectSoundEnabled(boolean enabled) {
        disconnectSoundEnabled = enabled;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public void setVideoView(SurfaceView remoteView, SurfaceView localView) {
        this.remoteView = remoteView;
        this.localView = localView;
    }

    /** Two cameras: index 0 back, index 1 front. */
    public CameraInfo[] getCameraInfos() {
        return cameraInfos;
    }

    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Object rotate, boolean force) {
    }

    public void setVideoBitRates(int bitRates) {
        videoBitRates = bitRates;
    }

    public void setOutGoingRingUrl(boolean enabled, String url) {
    }

    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }
}
