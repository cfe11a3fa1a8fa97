// Stand-in for the UMeng push SDK's message handler, which can't be had here: the app subclasses it
// to get the custom messages PushAgent delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A custom (pass-through) message arrived; the SDK does nothing with it by itself. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
