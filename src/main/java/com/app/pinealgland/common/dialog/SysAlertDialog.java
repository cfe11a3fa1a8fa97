/*
 * Wraps DialogFactory's AlertDialog.Builder in three forms. They differ in whether a title is set,
 * which listeners are attached and whether the button texts are fixed. Each form returns the
 * created dialog without showing it. The shortest form delegates to the custom-text form with the
 * cancel and ok strings, so its negative button gets no listener.
 */
package com.app.pinealgland.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.app.pinealgland.R;
import com.app.pinealgland.widget.DialogFactory;

/**
 * Confirmation dialogs built on the system AlertDialog: a message with a negative ("取消") and a
 * positive ("确定") button. Returned not yet shown.
 */
public class SysAlertDialog {

    public static Dialog buildAlertDialog(Context context, String msg, DialogInterface.OnClickListener positiveListener) {
        return buildAlertDialog(context, msg, positiveListener, context.getString(R.string.pg_dialog_cancel),
                context.getString(R.string.pg_dialog_ok));
    }

    /**
     * An empty title shows no title.
     */
    public static Dialog buildAlertDialog(Context context, String title, String msg,
                                          DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnClickListener positiveListener) {
        android.app.AlertDialog.Builder builder = DialogFactory.createAlertDialogBuilder(context);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the builder without
        // a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // This form always uses the fixed cancel and ok string resources for its button texts.
        return builder.setMessage(msg)
                .setNegativeButton(context.getString(R.string.pg_dialog_cancel), negativeListener)
                .setPositiveButton(context.getString(R.string.pg_dialog_ok), positiveListener)
                .create();
    }

    /**
     * The negative button only closes the dialog.
     */
    public static Dialog buildAlertDialog(Context context, String msg, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, String positiveText) {
        return DialogFactory.createAlertDialogBuilder(context)
                .setMessage(msg)
                .setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, positiveListener)
                .create();
    }
}
