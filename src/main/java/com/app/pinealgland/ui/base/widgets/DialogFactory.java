package com.app.pinealgland.ui.base.widgets;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {

    /**
     * A ProgressDialog with the given message; it is not shown yet.
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
