/*
 * Builds a custom Dialog from the dialog_pg_alert layout. Each static buildAlert form constructs a
 * fresh instance, sets the message and reveals one, two or three buttons through setButton.
 * setButton ties each click to the caller's listener with the matching DialogInterface button
 * constant. The forms turn on the dividers they need themselves. Title, image, visibility and
 * colour changes go through the instance methods after building and before show().
 */
package com.app.pinealgland.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.utils.Dimension;

/**
 * The app's own alert: an optional image, a title ("提示" unless set), a message and one to three
 * buttons. The buildAlert forms return it not yet shown. A button calls its listener and then
 * closes the dialog.
 */
public class PGAlertDialog extends Dialog {

    private ImageView mImage;
    private TextView mTitle;
    private TextView mContent;
    private Button mLeftBtn;
    private Button mMiddleBtn;
    private Button mRightBtn;
    private View mMiddleDivider;
    private View mRightDivider;

    private PGAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pg_alert);
        Window window = getWindow();
        // A transparent window background keeps the default dialog frame from showing around the
        // layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog takes four fifths of the screen width. For example, a 1080-px screen gives
        // 1080 * 4 / 5 = 864 px. Multiplying before the integer division keeps the result exact.
        params.width = Dimension.getScreenWidth(context) * 4 / 5;
        window.setAttributes(params);

        // The views are looked up once here, so every build form and setter can use them straight
        // after construction, before the dialog is shown.
        mImage = (ImageView) findViewById(R.id.pg_dialog_image);
        mTitle = (TextView) findViewById(R.id.pg_dialog_title);
        mContent = (TextView) findViewById(R.id.pg_dialog_content);
        mLeftBtn = (Button) findViewById(R.id.pg_dialog_btn_left);
        mMiddleBtn = (Button) findViewById(R.id.pg_dialog_btn_middle);
        mRightBtn = (Button) findViewById(R.id.pg_dialog_btn_right);
        mMiddleDivider = findViewById(R.id.pg_dialog_divider_middle);
        mRightDivider = findViewById(R.id.pg_dialog_divider_right);
    }

    /**
     * One "确定" button.
     */
    public static PGAlertDialog buildAlert(Context context, String msg, OnClickListener listener) {
        // Chains to the single-button form, using the "ok" string resource as the button text.
        return buildAlert(context, msg, context.getString(R.string.pg_dialog_ok), listener);
    }

    /**
     * One button with the given text.
     */
    public static PGAlertDialog buildAlert(Context context, String msg, String btnText, OnClickListener listener) {
        PGAlertDialog dialog = new PGAlertDialog(context);
        dialog.mContent.setText(msg);
        // The single button sits in the left slot but reports BUTTON_POSITIVE to its listener. No
        // divider is turned on.
        dialog.setButton(dialog.mLeftBtn, btnText, listener, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * "取消" (negative) on the left and "确定" (positive) on the right.
     */
    public static PGAlertDialog buildAlert(Context context, String msg, OnClickListener negativeListener,
                                           OnClickListener positiveListener) {
        // Puts the cancel string resource on the left and the ok string resource on the right.
        return buildAlert(context, msg, context.getString(R.string.pg_dialog_cancel),
                context.getString(R.string.pg_dialog_ok), negativeListener, positiveListener);
    }

    /**
     * Two buttons: left (negative) and right (positive).
     */
    public static PGAlertDialog buildAlert(Context context, String msg, String leftText, String rightText,
                                           OnClickListener leftListener, OnClickListener rightListener) {
        PGAlertDialog dialog = new PGAlertDialog(context);
        dialog.mContent.setText(msg);
        dialog.setButton(dialog.mLeftBtn, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
        dialog.setButton(dialog.mRightBtn, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
        // Only the right divider is turned on. The middle button and its divider keep the
        // visibility the layout gives them.
        dialog.mRightDivider.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * Three buttons: left (negative), middle (neutral), right (positive).
     */
    public static PGAlertDialog buildAlert(Context context, String msg, String leftText, String middleText,
                                           String rightText, OnClickListener leftListener,
                                           OnClickListener middleListener, OnClickListener rightListener) {
        PGAlertDialog dialog = new PGAlertDialog(context);
        dialog.mContent.setText(msg);
        dialog.setButton(dialog.mLeftBtn, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
        // The middle button reports BUTTON_NEUTRAL to its listener.
        dialog.setButton(dialog.mMiddleBtn, middleText, middleListener, DialogInterface.BUTTON_NEUTRAL);
        dialog.setButton(dialog.mRightBtn, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
        dialog.mMiddleDivider.setVisibility(View.VISIBLE);
        dialog.mRightDivider.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * which is the DialogInterface button constant passed back to the listener, so one listener
     * can serve several buttons.
     */
    private void setButton(Button button, String text, final OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed. The button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(PGAlertDialog.this, which);
                }
                // dismiss runs after the listener, so the listener still sees the dialog open and
                // can read its views. A listener has no way to keep the dialog open.
                dismiss();
            }
        });
    }

    /**
     * Writes into the layout's own title view, because the window title feature was removed in the
     * constructor.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setContentVisibity(int visibility) {
        mContent.setVisibility(visibility);
    }

    /**
     * Shows (or hides) the picture above the title.
     */
    public void setImageVisibility(int drawableRes, int visibility) {
        // The drawable is set before the visibility is applied, so a caller that only hides the
        // image still passes a resource id.
        mImage.setImageResource(drawableRes);
        mImage.setVisibility(visibility);
    }

    /**
     * Takes a colour value, as setTextColor(int) does, not a colour resource id.
     */
    public void setRightBtnColor(int color) {
        mRightBtn.setTextColor(color);
    }
}
