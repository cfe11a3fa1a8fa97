/*
 * Implements press-twice-to-exit: the first call shows a toast, sets a static flag and returns
 * false, and a second call before a task scheduled with WAIT_TIME clears the flag finishes the
 * Activity, logs the app out and returns true.
 */
package com.app.pinealgland.utils;

import android.app.Activity;
import android.content.Context;

import com.app.pinealgland.AppApplication;

public class ExistAppHelper {

    private static boolean sBackKeyDownFlag = false;

    private static final int WAIT_TIME = 3000;

    /**
     * 退出app，连续两次退出方法
     */
    public static boolean existApp(Context context) {
        ToastHelper.cancel();
        boolean existApp = true;
        if (!sBackKeyDownFlag) {
            sBackKeyDownFlag = true;
            ToastHelper.toast(context, "再按一次退出应用");
            ThreadHelper.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    sBackKeyDownFlag = false;
                }
            }, WAIT_TIME);
            existApp = false;
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            AppApplication.getApp().logOutApp();
        }
        return existApp;
    }
}
