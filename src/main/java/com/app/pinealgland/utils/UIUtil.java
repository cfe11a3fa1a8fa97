/*
 * Builds common progress and toast widgets: indeterminate progress dialogs from DialogFactory with
 * a default or given message, a horizontal progress bar, and a SuperCardToast of a chosen type.
 */
package com.app.pinealgland.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.app.pinealgland.R;
import com.app.pinealgland.widget.DialogFactory;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;

public class UIUtil {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = DialogFactory.createProgressDialog(context);
        // The default message comes from the prompt_loading string resource, and the dialog is
        // returned without being shown.
        dialog.setMessage(context.getString(R.string.prompt_loading));
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = DialogFactory.createProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static ProgressBar createProgressBar(Context context) {
        // Passing progressBarStyleHorizontal as the default style attribute gives a horizontal bar
        // instead of the default spinner.
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        return pb;
    }

    public static SuperCardToast createSuperCardToast(Context context, SuperToast.Type type) {
        // SuperCardToast needs an Activity, so context is cast, and any other Context type throws
        // ClassCastException.
        SuperCardToast superCardToast = new SuperCardToast((Activity) context, type);
        return superCardToast;
    }

}
