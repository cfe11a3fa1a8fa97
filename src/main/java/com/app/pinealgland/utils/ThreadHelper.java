/*
 * Runs Runnables on the main thread or on one lazily started background HandlerThread that every
 * caller shares, so background jobs run one after another in posting order. Posts without a delay
 * to the UI run at once when the caller is already on the main thread.
 */
package com.app.pinealgland.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the main thread or on one shared background thread, now or after a delay.
 */
public class ThreadHelper {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private static Handler sBackgroundHandler;

    /**
     * Synchronized so that concurrent first calls still create only one HandlerThread and one
     * Handler.
     */
    private static synchronized Handler backgroundHandler() {
        if (sBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("ThreadHelper-background");
            thread.start();
            sBackgroundHandler = new Handler(thread.getLooper());
        }
        return sBackgroundHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns, rather
        // than after the current message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    /**
     * Always posted, even from the main thread, so it runs no earlier than delayMillis from now.
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        sUiHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        backgroundHandler().post(runnable);
    }

    public static void runOnBackgroundThread(Runnable runnable, long delayMillis) {
        backgroundHandler().postDelayed(runnable, delayMillis);
    }
}
