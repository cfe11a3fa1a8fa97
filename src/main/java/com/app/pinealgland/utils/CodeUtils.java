/*
 * Simple stopwatch kept as one lazily created shared instance: startTime stores the current
 * millisecond clock, and showEndTime prints the elapsed milliseconds since the last startTime.
 */
package com.app.pinealgland.utils;

public class CodeUtils {
    private long start;
    private long end;

    private static CodeUtils mCode = null;

    private CodeUtils() {

    }

    /**
     * Creates the instance on first call and returns that same one afterwards, so every caller
     * shares one start value.
     */
    public static CodeUtils getIntance() {
        if (mCode == null)
            mCode = new CodeUtils();
        return mCode;
    }

    /**
     * 算法开始时间
     */
    public void startTime() {
        this.start = System.currentTimeMillis();
    }

    /**
     * 算法结束，显示算法时间
     */
    public void showEndTime(String methodName) {
        this.end = System.currentTimeMillis();
        // Without an earlier startTime, start is 0 and the printed value is the full epoch
        // milliseconds.
        System.out.println("method:" + methodName + "------------------->" + (end - start));
    }
}
