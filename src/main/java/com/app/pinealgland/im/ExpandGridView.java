package com.app.pinealgland.im;

import android.content.Context;
import android.util.AttributeSet;

import com.app.pinealgland.view.MyGridView;

/**
 * GridView that expands to the full height of its items instead of scrolling.
 */
public class ExpandGridView extends MyGridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
