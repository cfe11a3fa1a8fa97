/*
 * Fans Agora call-state messages out to registered listeners on the thread of the Looper this
 * Handler was built with, that is, the thread that first calls getIntance. Listeners are held
 * through weak references in a static list, so a collected listener is skipped rather than kept
 * alive. sendTarget records the time and sleeps in 80 ms steps until one second has passed. It
 * then posts a Message with the caller's what and obj, and handleMessage delivers it to every live
 * listener in registration order.
 */
package com.app.pinealgland.agoranative;

import android.os.Handler;
import android.os.Message;

import com.app.pinealgland.cppphone.IOnCallStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * des: 声网的语音观察者，回调处理
 */

public class AgoraOnCallhandler extends Handler {
    private static AgoraOnCallhandler agoraOnCallhandler;
    private static ArrayList<WeakReference<AgoraOnCallStateListener>> list = new ArrayList<>();
    long sendMessageTime = 0;

    private AgoraOnCallhandler() {

    }

    public static AgoraOnCallhandler getIntance() {
        if (agoraOnCallhandler == null) {
            agoraOnCallhandler = new AgoraOnCallhandler();
        }
        return agoraOnCallhandler;
    }

    public void addCallListner(AgoraOnCallStateListener iOnCallStateListener) {
        WeakReference<AgoraOnCallStateListener> onCallStateListenerWeakReference = new WeakReference<>(iOnCallStateListener);
        list.add(onCallStateListenerWeakReference);
    }

    public void removeCallListner(AgoraOnCallStateListener iOnCallStateListener) {
        // getPos returns the last matching index, so if a listener was added twice one call
        // removes only the later entry.
        int pos = getPos(iOnCallStateListener);
        if (pos != -1) {
            list.remove(pos);
        }
    }

    /**
     * Clears every registration, whatever listener is passed.
     */
    public void removeALLCallListner(IOnCallStateListener iOnCallStateListener) {
        list.clear();
    }

    private int getPos(AgoraOnCallStateListener iOnCallStateListener) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            // Identity comparison; a cleared reference yields null and never matches a non-null
            // listener.
            if (iOnCallStateListener == list.get(i).get()) {
                pos = i;
            }
        }
        return pos;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        for (int i = 0; i < list.size(); i++) {
            AgoraOnCallStateListener t = list.get(i).get();
            if (t != null) {
                t.onCallEvents(msg);
            }
        }
    }

    public void sendTarget(int what, Object obj) {
        // The time is taken right before the loop, so every call waits its own full second on the
        // calling thread.
        sendMessageTime = System.currentTimeMillis();
        // wait one second before dispatching the message
        while (System.currentTimeMillis() - sendMessageTime < 1000) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
        Message msg = Message.obtain(getIntance());
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

}
