/*
 * Receives video-call progress callbacks keyed by call id, a numeric failure reason, and video
 * ratio changes.
 */
package com.app.pinealgland.fragment.view;

import com.yuntongxun.ecsdk.VideoRatio;

public interface ICallInView {
    void onVideoRatioChanged(VideoRatio ratio);
    void callAnswerd(String callId);
    void callProceeding(String callId);
    void callAlerting(String callId);
    void callFailed(String callId,int reason);
    void callRelased(String callId);
}
