package com.app.pinealgland.im;

import android.content.Context;

/**
 * Base of the IM settings model created by HXSDKHelper.onInit. Subclasses name the app's main
 * process.
 */
public class DefaultHXSDKModel {

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    public String getAppProcessName() {
        return null;
    }
}
