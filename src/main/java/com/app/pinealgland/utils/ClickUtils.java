/*
 * Throttles clicks with shared static state: within a window, the first call returns true and
 * later calls return false until a reset scheduled with the given time runs.
 */
package com.app.pinealgland.utils;

public class ClickUtils {
    private static int clickCount = 0;
    private static boolean clickAble = true;

    /**
     * 点击事件在指定时间内只能点击一次
     *
     * @param time 延迟时间（毫秒）
     * @return true可以点，false不能点
     */
    public static boolean clickDelay(long time) {
        // Example: first call sets count 1 and returns true. The second sets count 2, sets
        // clickAble false and schedules the reset, so it returns false. Each further call before
        // the reset schedules another one.
        clickCount++;
        if (clickCount >= 2) {
            clickAble = false;
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears both fields, so the next call counts as a first click again.
                    clickCount = 0;
                    clickAble = true;
                }
            }, time);

        }
        return clickAble;
    }
}
