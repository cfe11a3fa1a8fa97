/*
 * Lazily creates and caches a single Agora RtcEngine. It is built from the Context first given to
 * getInstance, the AgoraConfig key and the shared AgoraMessageHandler, which then receives the
 * engine's events.
 */
package com.app.pinealgland.agoranative;

import android.content.Context;

import io.agora.rtc.RtcEngine;

/**
 * 声网sdk初始化类
 */
public class AgoraInit {

    private Context mContext;

    private static AgoraInit mInstance;

    public static AgoraInit getInstance(Context context) {
        if (mInstance == null) {
            // Later calls ignore their context argument; the first context is kept for creating
            // the engine.
            AgoraInit.mInstance = new AgoraInit(context);
        }
        return mInstance;
    }


    private AgoraInit(Context context) {
        this.mContext = context;
    }

    private RtcEngine rtcEngine;

    private void setRtcEngine() {
        if (rtcEngine != null) return;
        rtcEngine = RtcEngine.create(mContext, AgoraConfig.AGORA_KEY, AgoraMessageHandler.getInstance());
    }

    /**
     * The engine is created on first request, not when the singleton is built.
     */
    public RtcEngine getRtcEngine() {
        if (rtcEngine != null) {
            return rtcEngine;
        }
        setRtcEngine();
        return rtcEngine;
    }
}
