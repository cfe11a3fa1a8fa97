/*
 * Receives Agora engine callbacks and forwards four of them to AgoraOnCallhandler as message codes
 * with no payload: leave channel, remote user offline, remote user joined and join success.
 * Errors, stats, video events and rejoin are ignored. AgoraInit hands the shared instance from
 * getInstance to RtcEngine.create.
 */
package com.app.pinealgland.agoranative;

import com.app.pinealgland.cppphone.CCPVoIPStateCode;

import io.agora.rtc.IRtcEngineEventHandler;

public class AgoraMessageHandler extends IRtcEngineEventHandler {

    private static AgoraMessageHandler mInstance;

    public static AgoraMessageHandler getInstance() {
        if (mInstance == null) {
            AgoraMessageHandler.mInstance = new AgoraMessageHandler();
        }
        return AgoraMessageHandler.mInstance;
    }

    @Override
    public void onError(int err) {
    }

    // The codes passed on to the call listeners are CCPVoIPStateCode values
    @Override
    public void onLeaveChannel(RtcStats stats) {
        // sendTarget blocks this callback for about a second before posting the message.
        AgoraOnCallhandler.getIntance().sendTarget(CCPVoIPStateCode.ONLEAVECHNNEL, null);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // uid and reason are dropped, so listeners learn only that some remote user went offline.
        AgoraOnCallhandler.getIntance().sendTarget(CCPVoIPStateCode.ONUSEROFFLINE, null);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // As with offline, the joining uid is not passed on.
        AgoraOnCallhandler.getIntance().sendTarget(CCPVoIPStateCode.ONUSERJOINED, null);
    }


    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    @Override
    public void onRtcStats(RtcStats stats) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        AgoraOnCallhandler.getIntance().sendTarget(CCPVoIPStateCode.ONJOINCHANNELSUCCESS, null);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }
}
