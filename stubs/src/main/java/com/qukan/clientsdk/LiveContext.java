// Stand-in for the Qukan live push SDK's camera/encoder/RTMP context, which can't be had here: no camera or network is driven; starting a live with an RTMP address reports "streaming started" (9999006), without one "server unreachable" (9999003).
package com.qukan.clientsdk;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class LiveContext {

    private static final int MSG_SERVER_UNREACHABLE = 9999003;
    private static final int MSG_STREAMING_STARTED = 9999006;

    private static int audioGain;

    public static class MediaInfo {
        public int videoDstWidth;
        public int videoDstHeight;
    }

    private boolean cameraStarted;
    private String rtmpUrl;
    private boolean living;
    private MediaInfo mediaInfo = new MediaInfo();

    public LiveContext() {
        mediaInfo.videoDstWidth = 640;
        mediaInfo.videoDstHeight = 360;
    }

    public static void setLogoInfo(int index, int width, int height, byte[] buf, int offset, int len) {
    }

    public static void setAudioGainControl(int gain) {
        audioGain = gain;
    }

    public static boolean switchCameraSupport() {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean startCamera(SurfaceHolder holder, int camSize, int bitrateKbps, int fps, int cameraId, int screen) {
        cameraStarted = true;
        return true;
    }

    public void startRtmp(String url, int timeoutMs) {
        rtmpUrl = url;
    }

    public void startLive(boolean audio, boolean record, String sdPath, String recordPath) {
        if (!cameraStarted || living) {
            return;
        }
        if (rtmpUrl == null || rtmpUrl.trim().length() == 0) {
            ClientSdk.postMsg(MSG_SERVER_UNREACHABLE, 0);
            return;
        }
        living = true;
        ClientSdk.postMsg(MSG_STREAMING_STARTED, 0);
    }

    public void stopRtmp() {
        rtmpUrl = null;
    }

    public void stopLive() {
        living = false;
    }

    public void stopCamera() {
        living = false;
        cameraStarted = false;
    }

    public void close() {
        stopRtmp();
        stopCamera();
    }

    /** There is no camera behind this stand-in. */
    public Camera getCamera() {
        return null;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
