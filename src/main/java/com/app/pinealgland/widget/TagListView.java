/*
 * A ViewGroup that flows its visible children in rows and wraps when the next child would overflow
 * the padded width. Each pair of neighbours is separated by a gap given in dp. onMeasure and
 * onLayout walk the children with the same wrap test, so layout puts them where measuring counted
 * them. In single mode measuring stops at the first child that does not fit, and layout gives that
 * child and every later one an empty frame.
 */
package com.app.pinealgland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row when a child does not fit. In single
 * mode everything stays on one row and children that do not fit are not shown.
 */
public class TagListView extends ViewGroup {

    private static final float SPACING_DP = 5;

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private boolean mSingle;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, SPACING_DP);
    }

    /**
     * spacingDp: the gap between two children, in a row and between rows.
     */
    protected TagListView(Context context, AttributeSet attrs, int defStyle, float spacingDp) {
        super(context, attrs, defStyle);
        // Converted from dp and truncated to whole pixels, then used for both the horizontal and
        // the vertical gap.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        mHorizontalSpacing = spacing;
        mVerticalSpacing = spacing;
    }

    /**
     * true keeps all tags on one row.
     */
    public void setSingle(boolean single) {
        if (mSingle != single) {
            mSingle = single;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit a row never wraps.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean lineHasChild = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // A child that opens a row needs no gap before it.
            int needed = lineHasChild ? lineWidth + mHorizontalSpacing + childW : childW;
            // Wrapping needs a child already on the row, so an overly wide child still gets a row
            // of its own. For example, with a 300 px limit, a 10 px gap and widths 120, 120 and
            // 80, the second child needs 250 and fits, while the third needs 340 and starts a new
            // row.
            if (lineHasChild && needed > maxLineWidth) {
                // In single mode the rest are not measured and add nothing to the size.
                if (mSingle) {
                    break;
                }
                // The finished row's height and one vertical gap are added before the new row
                // begins.
                totalHeight += lineHeight + mVerticalSpacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = childW;
                lineHeight = childH;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childH);
            }
            lineHasChild = true;
        }
        // The last row is never closed inside the loop, so its width and height are added here.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY keeps the given width, AT_MOST caps the content width by it, and UNSPECIFIED
        // uses the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        // resolveSize fits the content height to the parent's height mode and size.
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the right edge is its width less
        // the right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineHasChild = false;
        boolean full = false;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // x already includes the trailing gap, so this is the same test as the needed width in
            // onMeasure.
            if (!full && lineHasChild && x + childW > maxRight) {
                if (mSingle) {
                    // Once set, full stays set, so a narrower child later on is also hidden.
                    full = true;
                } else {
                    x = getPaddingLeft();
                    y += lineHeight + mVerticalSpacing;
                    lineHeight = 0;
                }
            }
            if (full) {
                // No room left on the single row: the child gets an empty frame.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + childW, y + childH);
            // The gap is added after each child, ready for the next one on the row.
            x += childW + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childH);
            lineHasChild = true;
        }
    }
}
