/*
 * Wraps View.postOnAnimation, an API level 16 method, so callers can queue a task for the next
 * animation frame.
 */
package com.app.pinealgland.im;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
