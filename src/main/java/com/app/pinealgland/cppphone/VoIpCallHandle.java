/*
 * A singleton Handler that holds listeners by weak reference and passes each handled message to
 * every listener still alive. sendTarget waits at least a second and then posts to this handler,
 * so delivery runs on the handler's Looper thread. onVideoRatioChanged instead calls listeners
 * directly on the caller's thread.
 */
package com.app.pinealgland.cppphone;

import android.os.Handler;
import android.os.Message;

import com.yuntongxun.ecsdk.VideoRatio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VoIpCallHandle extends Handler {
    private static VoIpCallHandle voIpCallHandle;
    private VoIpCallHandle() {
    }

    /**
     * Weak references let listeners be garbage-collected without being removed. Cleared entries
     * stay in the list and are skipped during dispatch.
     */
    private static ArrayList<WeakReference<IOnCallStateListener>> list=new ArrayList<>();

    /**
     * The first call fixes the Looper: the implicit Handler() constructor binds to the current
     * thread's Looper and throws if that thread has none.
     */
    public static  VoIpCallHandle getIntance() {
        if(voIpCallHandle==null){
            voIpCallHandle=new VoIpCallHandle();
        }
        return voIpCallHandle;
    }

    public void addCallListner(IOnCallStateListener iOnCallStateListener){
        WeakReference<IOnCallStateListener> onCallStateListenerWeakReference=new WeakReference<IOnCallStateListener>(iOnCallStateListener);
        list.add(onCallStateListenerWeakReference);
    }

    public void removeCallListner(IOnCallStateListener iOnCallStateListener){
        int pos = getPos(iOnCallStateListener);
        if(pos!=-1){
            list.remove(pos);
        }
    }

    /**
     * Ignores its argument and clears every listener.
     */
    public void removeALLCallListner(IOnCallStateListener iOnCallStateListener){
        list.clear();
    }

    /**
     * Returns the last matching index, so a listener that was added twice needs two removals. A
     * null argument matches a cleared reference.
     */
    private int getPos(IOnCallStateListener iOnCallStateListener){
        int pos=-1;
        for(int i=0;i<list.size();i++){
            if(iOnCallStateListener==list.get(i).get()){
                pos=i;
            }
        }
        return pos;
    }

    /** 发送消息前等待1秒钟**/
    long sendMessageTime=0;
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        for (int i=0;i<list.size();i++){
            IOnCallStateListener t = list.get(i).get();
            if(t!=null){
                t.onCallEvents(msg);
            }
        }
    }

    //发送消息
    public void sendTarget(int what,Object obj) {
        sendMessageTime=System.currentTimeMillis();
        // Waits in 80 ms sleeps and ignores interrupts, so the calling thread is blocked for at
        // least one second.
        while ((System.currentTimeMillis()-sendMessageTime)<1000) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
        Message msg= Message.obtain(VoIpCallHandle.getIntance());
        msg.what=what;
        msg.obj=obj;
        msg.sendToTarget();
    }

    public void onVideoRatioChanged(VideoRatio videoRatio){
        for (int i=0;i<list.size();i++){
            IOnCallStateListener t = list.get(i).get();
            if(t!=null){
                t.onVideoRatioChanged(videoRatio);
            }
        }
    }
}
