package com.app.pinealgland.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.widget.MyHorizontalScrpllView;

/**
 * Small view helpers: dp conversion, screen width, the tab cursor and the tag chips.
 */
public class UIUtils {

    /**
     * Chip colours, picked by the tag's index so that neighbouring tags differ.
     */
    private static final int[] TAG_COLORS = {
            Color.parseColor("#2abbb4"),
            Color.parseColor("#ff9c4c"),
            Color.parseColor("#5aa9f0"),
            Color.parseColor("#f06e8c"),
            Color.parseColor("#9a84e0")
    };

    private static final int TAG_GRAY = Color.parseColor("#999999");

    public static int dip2px(Context context, float dpValue) {
        return MyHorizontalScrpllView.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return Dimension.getScreenWidth(context);
    }

    /**
     * Sizes the tab cursor to half a tab's width and puts it under the first tab's centre. The
     * cursor's parent must be a FrameLayout. Returns the cursor width in px.
     */
    public static int setCursorIm(Context context, ImageView cursorIm, int pageCount) {
        int tabWidth = getScreenWidth(context) / pageCount;
        int cursorWidth = tabWidth / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
        params.width = cursorWidth;
        params.leftMargin = (tabWidth - cursorWidth) / 2;
        cursorIm.setLayoutParams(params);
        return cursorWidth;
    }

    /**
     * A coloured tag chip; the colour cycles with index.
     */
    public static View getTagView(Context context, String tag, int index) {
        int color = TAG_COLORS[Math.abs(index) % TAG_COLORS.length];
        return createTag(context, tag, color);
    }

    /**
     * A gray tag chip.
     */
    public static TextView getTagView(Context context, String tag) {
        return createTag(context, tag, TAG_GRAY);
    }

    private static TextView createTag(Context context, String tag, int color) {
        TextView textView = new TextView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dip2px(context, 6);
        params.bottomMargin = dip2px(context, 4);
        textView.setLayoutParams(params);
        textView.setText(tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setPadding(dip2px(context, 6), 0, dip2px(context, 6), dip2px(context, 2));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip2px(context, 10));
        background.setStroke(1, color);
        background.setColor(Color.TRANSPARENT);
        textView.setBackgroundDrawable(background);
        return textView;
    }
}
