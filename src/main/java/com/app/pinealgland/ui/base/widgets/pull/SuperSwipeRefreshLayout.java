/*
 * Holds a header child and one content child and moves both down by mCurrentOffset, which onLayout
 * applies by placing the content at the top padding plus the offset and the header directly above
 * it. onInterceptTouchEvent takes over a gesture once a downward move passes the touch slop while
 * the content cannot scroll up. onTouchEvent then turns the finger distance into the offset and
 * reports both distance and readiness to the listener. On release the offset animates either to
 * the header height, starting a refresh, or back to zero, and while mRefreshing is set touches are
 * left to the content.
 */
package com.app.pinealgland.ui.base.widgets.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down-to-refresh container for one scrolling child (the list). A header view sits above the
 * top edge; dragging down while the child is scrolled to its top pulls the header and the child
 * down. Released past the header's height it stays open and reports onRefresh until
 * setRefreshing(false) closes it.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length in milliseconds of each open or close animation.
     */
    private static final int ANIMATE_DURATION = 200;

    private View mHeaderView;
    /**
     * The scrolling content: the first child that is not the header, found by ensureTarget.
     */
    private View mTarget;

    private OnPullRefreshListener mListener;

    /**
     * How far the header and the child are pulled down, in pixels.
     */
    private int mCurrentOffset;
    /**
     * Set by a released pull or by setRefreshing(true); while it is set, both touch methods return
     * false so no new pull starts.
     */
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    /**
     * Whether the current pull has reached the header height; onPullEnable is fired only when this
     * changes, and it decides the outcome of the release.
     */
    private boolean mPullEnable;
    /**
     * Y of the down event; the pull distance is measured from here.
     */
    private float mInitialDownY;
    /**
     * Minimum movement in pixels before a move counts as a drag, so taps and small jitters still
     * reach the list.
     */
    private int mTouchSlop;
    /**
     * The current open or close animation, kept so a new one can cancel it.
     */
    private ValueAnimator mAnimator;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the header shown above the list while pulling.
     */
    public void setHeaderView(View headerView) {
        // A null header is ignored and the old header stays.
        if (headerView == null) {
            return;
        }
        if (mHeaderView != null) {
            // Only one header is ever a child, so ensureTarget can treat any other child as the
            // content.
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        addView(mHeaderView);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Opens or closes the header. Opening from code does not call onRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            // Animates from the current offset to the header's measured height; before the first
            // measure that height is 0.
            animateOffsetTo(getHeaderHeight());
        } else {
            animateOffsetTo(0);
            if (mListener != null) {
                // Tells the listener the pull is no longer armed when the header closes.
                mListener.onPullEnable(false);
            }
        }
    }

    /**
     * Once mTarget is set it is kept; the search runs only while it is null.
     */
    private void ensureTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    private int getHeaderHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size; the children are then measured here by hand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            // The content fills the inner area exactly.
            mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            // The header gets the full width but its natural height, which getHeaderHeight later
            // reads as the open position.
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        // Example: with padding 0 and an offset of 150, the content's top is at 150 and a 120px
        // header runs from 30 to 150.
        int top = getPaddingTop() + mCurrentOffset;
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (mTarget != null) {
            mTarget.layout(left, top, left + width, top + mTarget.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), left + width, top);
        }
    }

    private boolean canChildScrollUp() {
        // -1 asks whether the content can still scroll toward its top; if it can, a downward drag
        // scrolls the list instead of pulling.
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts; once it passes the slop, returning true takes the
                // rest of the gesture away from the content.
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                // Claims the gesture so the following moves come here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialDownY;
                if (!mIsBeingDragged && dy > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    // Example: a finger 300px below the down point gives an offset of 150; moving
                    // back above the start clamps at 0.
                    int offset = (int) (Math.max(0, dy) * DRAG_RATE);
                    setOffset(offset);
                    if (mListener != null) {
                        mListener.onPullDistance(offset);
                    }
                    // With a 120px header, any offset from 120 upward arms the refresh.
                    boolean enable = offset >= getHeaderHeight();
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        if (mListener != null) {
                            mListener.onPullEnable(enable);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Released while armed: stay open at header height, mark refreshing so touches
                    // pass through, and notify.
                    if (mPullEnable) {
                        mPullEnable = false;
                        mRefreshing = true;
                        animateOffsetTo(getHeaderHeight());
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        // Released short of the header: slide back closed without notifying.
                        animateOffsetTo(0);
                    }
                }
                return false;
            default:
                return true;
        }
    }

    private void setOffset(int offset) {
        mCurrentOffset = offset;
        // The offset only takes effect in onLayout, so every change needs a new layout pass.
        requestLayout();
        invalidate();
    }

    private void animateOffsetTo(int to) {
        if (mAnimator != null) {
            // Cancelling first keeps two animations from writing the offset at once; the new one
            // starts from wherever the old one stopped.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mCurrentOffset, to);
        mAnimator.setDuration(ANIMATE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public interface OnPullRefreshListener {
        /**
         * The user released the header past its height.
         */
        void onRefresh();

        /**
         * The current pulled offset in pixels, reported on every move while dragging but not
         * during animations.
         */
        void onPullDistance(int distance);

        /**
         * True once the pull is far enough that releasing refreshes; false when it goes back under,
         * and when a refresh ends.
         */
        void onPullEnable(boolean enable);
    }
}
