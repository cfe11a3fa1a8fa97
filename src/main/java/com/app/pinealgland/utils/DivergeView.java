/*
 * Keeps a list of running items, each with a bitmap, a start time and the four points of a cubic
 * Bézier curve. start() turns pending objects into items through the provider, and a
 * self-reposting runnable invalidates the view about every 16 ms while any item is running. Each
 * onDraw computes every item's position and alpha from the time since it started and removes the
 * ones that have finished, which is what lets the runnable stop.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Floating "praise" animation: each started item rises from the bottom centre of the view to the
 * end point along a random curve, fading out on the way. The provider turns an item into the bitmap
 * to draw.
 */
public class DivergeView extends View {

    /**
     * Each item's flight time; it reaches the end point and full transparency as this elapses.
     */
    private static final long DURATION_MS = 2500;
    /**
     * Delay between ticks, roughly sixty frames a second.
     */
    private static final long FRAME_MS = 16;

    public interface DivergeViewProvider {
        Bitmap getBitmap(Object obj);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Random mRandom = new Random();
    private final List<Object> mPending = new ArrayList<>();
    private final List<Diverge> mRunning = new ArrayList<>();

    private PointF mEndPoint;
    private DivergeViewProvider mProvider;
    /**
     * True while the tick runnable is scheduled, so start() never posts a second loop.
     */
    private boolean mTicking;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The loop ends once onDraw has dropped every finished item; a later start() posts it
            // again.
            if (mRunning.isEmpty()) {
                mTicking = false;
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public DivergeView(Context context) {
        this(context, null);
    }

    public DivergeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DivergeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEndPoint(PointF endPoint) {
        mEndPoint = endPoint;
    }

    public void setDivergeViewProvider(DivergeViewProvider provider) {
        mProvider = provider;
    }

    /**
     * Items for the next start(); each is handed to the provider to get its bitmap.
     */
    public void setDiverges(Object... diverges) {
        // Replaces, rather than adds to, any items not yet started.
        mPending.clear();
        for (Object diverge : diverges) {
            mPending.add(diverge);
        }
    }

    /**
     * Launches the items given to setDiverges. Needs a provider and an end point.
     */
    public void start() {
        // Without a provider or an end point nothing starts, and the pending items are kept.
        if (mProvider == null || mEndPoint == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Object obj : mPending) {
            Bitmap bitmap = mProvider.getBitmap(obj);
            if (bitmap == null) {
                continue;
            }
            Diverge d = new Diverge();
            d.bitmap = bitmap;
            d.startTime = now;
            // Starts at the bottom centre, raised by half the bitmap height so the whole bitmap is
            // inside the view.
            d.start = new PointF(getWidth() / 2f, getHeight() - bitmap.getHeight() / 2f);
            // Copied, so later changes to the caller's PointF do not move running items.
            d.end = new PointF(mEndPoint.x, mEndPoint.y);
            // Two control points on random sides of the straight path make each curve different.
            d.control1 = new PointF(mRandom.nextFloat() * getWidth(),
                    d.start.y + (d.end.y - d.start.y) / 3f);
            d.control2 = new PointF(mRandom.nextFloat() * getWidth(),
                    d.start.y + (d.end.y - d.start.y) * 2f / 3f);
            mRunning.add(d);
        }
        // Pending items are used once; another start() needs a new setDiverges call first.
        mPending.clear();
        if (!mTicking && !mRunning.isEmpty()) {
            mTicking = true;
            post(mTick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop and drops the running items, so nothing is drawn or posted after the view
        // leaves the window.
        removeCallbacks(mTick);
        mTicking = false;
        mRunning.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        Iterator<Diverge> it = mRunning.iterator();
        while (it.hasNext()) {
            Diverge d = it.next();
            // Progress from 0 to 1; for example, 1250 ms after start gives t = 0.5.
            float t = (now - d.startTime) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            float u = 1 - t;
            // Cubic Bézier: at t = 0.5, u = 0.5, and the weights on start, the two control points
            // and end are 0.125, 0.375, 0.375 and 0.125.
            float x = u * u * u * d.start.x + 3 * u * u * t * d.control1.x
                    + 3 * u * t * t * d.control2.x + t * t * t * d.end.x;
            float y = u * u * u * d.start.y + 3 * u * u * t * d.control1.y
                    + 3 * u * t * t * d.control2.y + t * t * t * d.end.y;
            // Alpha falls linearly with time: at t = 0.5 it is 127.
            mPaint.setAlpha((int) (255 * u));
            // The bitmap is drawn centred on the curve point.
            canvas.drawBitmap(d.bitmap, x - d.bitmap.getWidth() / 2f, y - d.bitmap.getHeight() / 2f, mPaint);
        }
    }

    /**
     * One running item: its bitmap, when it started, and its curve's start, control and end
     * points.
     */
    private static class Diverge {
        Bitmap bitmap;
        long startTime;
        PointF start;
        PointF control1;
        PointF control2;
        PointF end;
    }
}
