/*
 * Declares a smaller call presenter over IPresender: SDK setup and removal, login, error checks,
 * and starting or releasing calls by id.
 */
package com.app.pinealgland.fragment.IPresender;

import android.content.Context;

public interface IChatPhonePresender extends IPresender{
    void login();
    void checkVoipState(Context context);
    boolean isDeviceError();
    boolean isConnectError();
    String onNetCall(String callid);
    String onSLCall(String callid);
    void releaseCall(String callid);
    void initVoiPSDK();
    void removeVoiPSDK();
}
