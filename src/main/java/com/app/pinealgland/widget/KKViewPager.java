package com.app.pinealgland.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that keeps the two pages after the selected one built, so they are ready before the
 * user swipes to them.
 */
public class KKViewPager extends ViewPager {

    private static final int READY_PAGES = 2;

    public KKViewPager(Context context) {
        super(context);
    }

    public KKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called with the newly selected position; makes sure the next two pages are kept alive.
     */
    public void getReadyWithNextTwoView(int position) {
        if (getOffscreenPageLimit() < READY_PAGES) {
            setOffscreenPageLimit(READY_PAGES);
        }
    }
}
