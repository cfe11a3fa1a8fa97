// Stand-in for the TourGuide library, which can't be had here: playOn lays an overlay over the activity with
// the tooltip text next to the target view; cleanUp removes it.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Technique and Pointer are only stored, never read, so no pointer is drawn and the overlay covers
 * the whole content view with no hole around the target, unlike the TourGuide library, which
 * leaves the target showing through the overlay.
 */
public class TourGuide {

    public enum Technique {
        Click
    }

    private final Activity mActivity;
    private Technique mTechnique;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private FrameLayout mOverlayView;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(final View targetView) {
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mOverlayView = new FrameLayout(mActivity);
        mOverlayView.setBackgroundColor(mOverlay != null ? mOverlay.mBackgroundColor : Color.TRANSPARENT);
        mOverlayView.setClickable(true);
        mOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOverlay != null && mOverlay.mOnClickListener != null) {
                    mOverlay.mOnClickListener.onClick(v);
                } else {
                    cleanUp();
                }
            }
        });
        if (mToolTip != null) {
            final TextView tip = new TextView(mActivity);
            StringBuilder text = new StringBuilder();
            if (mToolTip.mTitle != null) {
                text.append(mToolTip.mTitle).append('\n');
            }
            if (mToolTip.mDescription != null) {
                text.append(mToolTip.mDescription);
            }
            tip.setText(text);
            tip.setTextColor(Color.WHITE);
            tip.setBackgroundColor(mToolTip.mBackgroundColor);
            int pad = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
            tip.setPadding(pad, pad, pad, pad);
            mOverlayView.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            targetView.post(new Runnable() {
                @Override
                public void run() {
                    placeToolTip(content, targetView, tip);
                }
            });
        }
        content.addView(mOverlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Puts the tooltip above the target for Gravity.TOP, else below it, left-aligned with the target. */
    private void placeToolTip(ViewGroup content, View targetView, TextView tip) {
        int[] contentPos = new int[2];
        int[] targetPos = new int[2];
        content.getLocationInWindow(contentPos);
        targetView.getLocationInWindow(targetPos);
        int left = targetPos[0] - contentPos[0];
        int top = targetPos[1] - contentPos[1];
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
        if ((mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.bottomMargin = Math.max(0, content.getHeight() - top);
        } else {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.topMargin = top + targetView.getHeight();
        }
        lp.leftMargin = Math.max(0, left);
        tip.setLayoutParams(lp);
    }

    public void cleanUp() {
        if (mOverlayView != null && mOverlayView.getParent() != null) {
            ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
        }
        mOverlayView = null;
    }
}
