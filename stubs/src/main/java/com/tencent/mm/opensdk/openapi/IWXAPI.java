// Stand-in for the WeChat open SDK's IWXAPI, which can't be had here: a billing service, see WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);

    /**
     * Reads a WeChat answer out of the intent WeChat opened the app with and hands it to handler.
     * False when the intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
