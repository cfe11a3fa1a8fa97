/*
 * Draws a gray ring with a green round-capped arc that fills clockwise from the top as progress
 * goes from 0 to 100, and an optional icon in the centre. setBitmap and setProgress store their
 * values and request a redraw. onDraw works out the ring from the padded size and then draws the
 * back ring, the arc and finally the icon, shifted right by the offset.
 */
package com.app.pinealgland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Play button with a ring around it that fills clockwise from the top as the progress (0..100)
 * grows. The icon is drawn in the middle, moved right by the offset given to setBitmap (in dp).
 */
public class CircleProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private static final float RING_WIDTH_DP = 3;

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Pixels per dp, used to turn the icon offset from setBitmap into pixels.
     */
    private final float mDensity;

    private Drawable mDrawable;
    private int mOffsetPx;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        float ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RING_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(ringWidth);
        mBackPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#53C19B"));
    }

    /**
     * Sets the icon in the middle of the ring, shifted right by offsetDp.
     */
    public void setBitmap(Drawable drawable, int offsetDp) {
        mDrawable = drawable;
        // Truncated to whole pixels: an offset of 3 dp at density 1.5 is 4 px.
        mOffsetPx = (int) (offsetDp * mDensity);
        postInvalidate();
    }

    public void setProgress(int progress) {
        // Clamped: 150 becomes 100 and -1 becomes 0.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float half = mBackPaint.getStrokeWidth() / 2f;
        // Half the stroke is taken off so the ring stays inside the padded box: for 100 px content
        // and a 9 px stroke, the radius is 50 - 4.5 = 45.5.
        float radius = Math.min(w, h) / 2f - half;
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mOval, mBackPaint);
        if (mProgress > 0) {
            // -90 starts at twelve o'clock, and progress 25 sweeps 360 * 25 / 100 = 90 degrees.
            canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
        }
        if (mDrawable != null) {
            int dw = mDrawable.getIntrinsicWidth();
            int dh = mDrawable.getIntrinsicHeight();
            // The icon has to fit inside the ring: the ring's diameter less two stroke widths, for
            // example 91 - 18 = 73 px.
            int maxSize = (int) (radius * 2 - mBackPaint.getStrokeWidth() * 2);
            // A drawable with no intrinsic size, or one too big for the ring, is drawn as a
            // maxSize square, so its aspect ratio is not kept.
            if (dw <= 0 || dh <= 0 || dw > maxSize || dh > maxSize) {
                dw = maxSize;
                dh = maxSize;
            }
            // Centred on the ring first, then pushed right by the pixel offset; the vertical
            // position is not shifted.
            int left = (int) (cx - dw / 2f) + mOffsetPx;
            int top = (int) (cy - dh / 2f);
            mDrawable.setBounds(left, top, left + dw, top + dh);
            mDrawable.draw(canvas);
        }
    }
}
