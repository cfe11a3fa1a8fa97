// Stand-in for the Alipay SDK's PayTask, which can't be had here: a billing service, so nothing is ever paid; every payment comes back as cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocks until the user leaves the pay screen, so it is called off the main thread. The
     * answer is "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
