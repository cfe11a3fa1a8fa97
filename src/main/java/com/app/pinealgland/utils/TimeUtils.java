/*
 * Runs a one-second countdown on a shared Timer and reports the remaining time to a callback.
 * timeLastUsed holds seconds spent earlier and is added to the elapsed wall time. Only one task
 * runs at a time, because starting cancels any previous task.
 */
package com.app.pinealgland.utils;

import com.app.pinealgland.cppphone.CCPHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TimeUtils {

    private static Timer mTimer;
    private static TimerTask mTask;
    private static long beginTime;
    private static long timeLastUsed;

    public static long getTimeUsed() {
        return timeLastUsed;
    }

    public static void setTimeUsed(long timeUsed) {
        timeLastUsed = timeUsed;
    }

    public static void stopCount() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public static void startCountDown(final int durationSecond, final TimeCallback callback) {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if(mTask!=null){
            mTask.cancel();
            mTask =null;

        }

        beginTime = System.currentTimeMillis();
        mTask = new TimerTask() {

            @Override
            public void run() {
                // Example: timeLastUsed 30, 5000 ms since begin, durationSecond 60: total 35000
                // ms, 25 s remaining, formatted from 25000 ms.
                long timeTotalUesd = (System.currentTimeMillis() - beginTime) + timeLastUsed * 1000;
                long timeRemain = durationSecond - timeTotalUesd / 1000;
                if (timeRemain < 0) {
                    timeRemain = 0;
                    // The task cancels itself on this tick, and the callback still receives a
                    // final zero.
                    stopCount();
                }
                String time = CCPHelper.fromDuration((int) (timeRemain * 1000));
                callback.refreshUI(time, timeTotalUesd / 1000);
            }
        };
        mTimer.scheduleAtFixedRate(mTask, 1000, 1000);
    }

    /**
     * refreshUI runs on the Timer's background thread, not the UI thread.
     */
    public interface TimeCallback {
        public void refreshUI(String time, long timeUsed);
    }

}
