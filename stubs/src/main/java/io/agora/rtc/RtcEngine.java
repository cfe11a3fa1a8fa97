// Stand-in for the Agora RTC SDK's engine, which can't be had here: no network; joining a channel succeeds locally, nobody else ever joins, and events come from a worker thread.
package io.agora.rtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;
    private boolean speakerphone;
    private int nextUid = 0;

    /** One worker keeps the events in order. */
    private ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RtcEngine");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** A uid of 0 gets one assigned. Returns 0 on success, like the real engine. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        final int uid;
        synchronized (this) {
            if (optionalUid != 0) {
                uid = optionalUid;
            } else {
                nextUid++;
                uid = nextUid;
            }
            channel = channelName;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        synchronized (this) {
            if (channel == null) {
                return 0;
            }
            channel = null;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }
}
