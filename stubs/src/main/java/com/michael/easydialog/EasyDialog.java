// Stand-in for the EasyDialog library, which can't be had here: a small popup dialog showing the caller's
// layout next to an attached view.
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EasyDialog {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_LEFT = 2;
    public static final int GRAVITY_RIGHT = 3;

    private final Dialog dialog;
    private final FrameLayout container;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private boolean matchParent = true;
    private int marginLeft;
    private int marginRight;

    public EasyDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        dialog.setContentView(container);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public EasyDialog setLayout(View layout) {
        container.removeAllViews();
        container.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        container.setBackgroundColor(color);
        return this;
    }

    /**
     * The popup is placed beside the attached view but draws no arrow and plays no show animation,
     * unlike EasyDialog, which draws a triangle pointing at that view.
     */
    public EasyDialog setLocationByAttachedView(View attachedView) {
        this.attachedView = attachedView;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        dialog.setCanceledOnTouchOutside(touchOutsideDismiss);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = marginLeft;
        lp.y = 0;
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationOnScreen(location);
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = container.getMeasuredWidth();
            int height = container.getMeasuredHeight();
            switch (gravity) {
                case GRAVITY_TOP:
                    lp.x = location[0];
                    lp.y = location[1] - height;
                    break;
                case GRAVITY_LEFT:
                    lp.x = location[0] - width;
                    lp.y = location[1];
                    break;
                case GRAVITY_RIGHT:
                    lp.x = location[0] + attachedView.getWidth();
                    lp.y = location[1];
                    break;
                default:
                    lp.x = location[0];
                    lp.y = location[1] + attachedView.getHeight();
                    break;
            }
            if (!matchParent) {
                int screenWidth = attachedView.getResources().getDisplayMetrics().widthPixels;
                lp.x = Math.max(marginLeft, Math.min(lp.x, screenWidth - marginRight - width));
            }
            lp.y = Math.max(0, lp.y);
        }
        window.setAttributes(lp);
        dialog.show();
        return this;
    }
}
