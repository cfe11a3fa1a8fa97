/*
 * Static helpers that build a small text popup and place any PopupWindow next to a target view:
 * above it, above and centered, to the left, to the right, or below and centered. Positions come
 * from the target's location in its window plus the popup's size. popWidth and popHeight take that
 * size from the window, or measure the content when the size is unset. handlePopWinDismiss closes
 * a popup after a delay through a weak reference.
 */
package com.app.pinealgland.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.ThreadHelper;

import java.lang.ref.WeakReference;

public class PopWinHelper {

    /**
     * Builds a non-focusable popup sized to its text. The background drawable is set so that
     * outside touches can dismiss it, and measure(0,0) uses an unspecified spec so the view
     * reports its natural size.
     */
    public static PopupWindow createOrangePopWin(Activity mAct, String text){
        View popView = LayoutInflater.from(mAct).inflate(R.layout.layout_orange_pop_view,null);
        TextView textView = (TextView) popView.findViewById(R.id.text);
        textView.setText(text);
        popView.measure(0,0);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        return popupWindow;
    }

    public static void showLocaltionTop(View v, View target, PopupWindow popupWindow){
        int[] l = new int[2];
        target.getLocationInWindow(l);
        // Aligns the left edges and puts the popup's bottom on the target's top; for example, a
        // target at (100, 400) and a popup 60 high give (100, 340).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, l[0], l[1] - popHeight(popupWindow));
    }
    public static void showLocaltionTopCenterHorizontal(View v, View target, PopupWindow popupWindow){
        int[] l = new int[2];
        target.getLocationInWindow(l);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        target.measure(w,0);// 当前view
        // Shifts left by half the width difference to center the popup over the target; a 200 px
        // popup over an 80 px target gives offset 60.
        int  offset = popWidth(popupWindow) / 2 - target.getMeasuredWidth() / 2;
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, l[0] - offset, l[1] - popHeight(popupWindow));
    }
    public static void showLocaltionLeft(View v, View target, PopupWindow popupWindow){
        int[] l = new int[2];
        target.getLocationInWindow(l);
        // Puts the popup's right edge on the target's left edge, with the tops aligned.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, l[0] - popWidth(popupWindow), l[1]);
    }
    public static void showLocaltionRight(View v,View target, PopupWindow popupWindow){
        int[] l = new int[2];
        target.getLocationInWindow(l);
        // Uses the target's laid-out width, so it needs the target to have been laid out already.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, l[0] + target.getWidth(), l[1]);
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT are negative constants, so only an explicit height is returned
     * directly; otherwise the content is measured unspecified. popWidth below follows the same
     * rule.
     */
    private static int popHeight(PopupWindow popupWindow){
        int h = popupWindow.getHeight();
        if (h >= 0) return h;
        popupWindow.getContentView().measure(0,0);
        return popupWindow.getContentView().getMeasuredHeight();
    }

    private static int popWidth(PopupWindow popupWindow){
        int w = popupWindow.getWidth();
        if (w >= 0) return w;
        popupWindow.getContentView().measure(0,0);
        return popupWindow.getContentView().getMeasuredWidth();
    }

    /**
     * delayTime is multiplied by 1000 before being passed as the delay, so callers give it in
     * seconds. The weak reference lets the popup be collected if nothing else holds it, and the
     * isShowing check skips popups that are already closed.
     */
    public static void handlePopWinDismiss(PopupWindow popupWindow, int delayTime)
    {
        final WeakReference<PopupWindow> popupWindowWeakReference = new WeakReference<PopupWindow>(popupWindow);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupWindow pop = popupWindowWeakReference.get();
                if(pop != null && pop.isShowing())
                {
                    pop.dismiss();
                }
            }
        }, delayTime * 1000);
    }

    /**
     * 使弹窗在控件下方水平居中显示
     */
    public static void showDropDownAsHorizantaol(PopupWindow popupWindow, View v){
        // Measures the content because a WRAP_CONTENT window has no usable width. The x offset (v
        // width − popup width)/2 centers the popup, for example (100 − 160)/2 = −30, and the popup
        // sits 5 dp below v.
        popupWindow.getContentView().measure(0,0);
        int w = popupWindow.getContentView().getMeasuredWidth();
        popupWindow.showAsDropDown(v, (v.getWidth() - w) / 2, Dimension.dp(5, AppApplication.getApp()));
    }
}
