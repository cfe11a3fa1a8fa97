/*
 * Shows short toasts on the UI thread through ThreadHelper, keeping one static Toast so that each
 * new message cancels the one still showing.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /**
     * Holds the latest toast; it is replaced on every call and is what cancel acts on.
     */
    private static Toast mToast = null;

    public static void toast(final Context context, final CharSequence text) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                cancel();

                // Exceptions from creating or showing the toast are swallowed, so a failing toast
                // never reaches the caller.
                try {
                    mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    mToast.show();
                } catch (Exception e) {

                }
            }
        });
    }

    public static void toastShort(final Context context, final CharSequence text) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
                try {
                    mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    mToast.show();
                } catch (Exception e) {

                }
            }
        });
    }



    public static void toast(final Context context, final int res) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
                // res is a string resource id, which Toast.makeText resolves.
                mToast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Inside the show methods this runs on the UI thread, before the new toast is made.
     */
    public static void cancel() {
        if(mToast!=null)mToast.cancel();
    }
}
