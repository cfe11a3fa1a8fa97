/*
 * Posts events to the Otto Bus on the Android main thread, whatever thread calls postEventSafely.
 */
package com.app.pinealgland.injection.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import javax.inject.Inject;

public class EventPosterHelper {
    private final Bus mBus;

    @Inject
    public EventPosterHelper(Bus bus) {
        mBus = bus;
    }

    public void postEventSafely(final Object event) {
        // Handler.post queues the delivery, so even main-thread callers see the event later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBus.post(event);
            }
        });
    }
}
