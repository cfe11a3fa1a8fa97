/*
 * Draws a gray full ring with a green arc over it that runs clockwise from twelve o'clock.
 * Progress is clamped to 0..360 and maps one-to-one onto degrees. setProgress stores the value in
 * a volatile field and posts a redraw, so a worker thread may drive the ring while onDraw reads it
 * on the UI thread.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise from the top. Progress runs from 0 to 360 (one unit per degree).
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 360;
    private static final float RING_WIDTH_DP = 4;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * Volatile because setProgress may run on any thread while onDraw reads the value on the UI
     * thread.
     */
    private volatile int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RING_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ringWidth);
        mRingPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setColor(Color.parseColor("#53C19B"));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, not rejected: 400 becomes 360 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is taken off so the ring's outer edge stays inside the padded box: for
        // 100x80 px content and an 8 px stroke, the radius is 40 - 4 = 36.
        float radius = Math.min(w, h) / 2f - mRingPaint.getStrokeWidth() / 2f;
        // Too small a view to hold the stroke draws nothing at all.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mOval, mRingPaint);
        // Read once, so the check and the sweep use the same value even if another thread changes
        // it meanwhile.
        int progress = mProgress;
        if (progress > 0) {
            // A start angle of -90 is twelve o'clock, and progress 90 sweeps 90 degrees, a quarter
            // of the ring.
            canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mProgressPaint);
        }
    }
}
