/*
 * Implements IUMeng around an optional Context; init does nothing.
 */
package com.app.pinealgland.umeng;

import android.content.Context;

import com.app.pinealgland.interfaces.IUMeng;

public class UMengShare implements IUMeng {

    private Context mContext;

    public UMengShare() {
    }

    public UMengShare(Context context) {
        this.mContext = context;
    }

    @Override
    public void init() {
    }
}
