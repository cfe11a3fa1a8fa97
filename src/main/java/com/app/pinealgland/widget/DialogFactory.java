/*
 * Builds dialogs that use the Holo Light alert theme, or an explicit theme argument for progress
 * dialogs, on API 11 and above, and the plain constructor on older devices. Callers get an unshown
 * builder or dialog to set up themselves.
 */
package com.app.pinealgland.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class DialogFactory {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        AlertDialog.Builder builder;
        // The two-argument constructors exist only from API 11, so older devices fall back to the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        return builder;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new ProgressDialog(context, 0);
        } else {
            dialog = new ProgressDialog(context);
        }
        return dialog;
    }
}
