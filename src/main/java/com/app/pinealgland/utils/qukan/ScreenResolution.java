package com.app.pinealgland.utils.qukan;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * The screen size in pixels.
 */
public class ScreenResolution {

    /**
     * (width, height) in px of the current orientation.
     */
    public static Pair<Integer, Integer> getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
