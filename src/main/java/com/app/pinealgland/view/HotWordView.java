package com.app.pinealgland.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.pinealgland.widget.TagListView;

/**
 * Flow layout for the hot search words: children go left to right and wrap to a new row when the
 * next one does not fit.
 */
public class HotWordView extends TagListView {

    private static final float SPACING_DP = 10;

    public HotWordView(Context context) {
        this(context, null);
    }

    public HotWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, SPACING_DP);
    }
}
