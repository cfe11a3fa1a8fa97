// Stand-in for the bank-card payment SDK's MobileSecurePayer, which can't be had here: a billing service, so nothing is ever paid; every payment is answered as cancelled by the user (ret_code 1006).
package com.app.pinealgland.bankpay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    /**
     * The answer is a JSON string with ret_code and ret_msg, posted to handler as message what.
     */
    public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestMode) {
        handler.obtainMessage(what, "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}").sendToTarget();
        return true;
    }
}
