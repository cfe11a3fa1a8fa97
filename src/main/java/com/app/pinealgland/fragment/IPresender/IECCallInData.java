/*
 * Declares three readers, each pulling one piece of call data out of a Bundle.
 */
package com.app.pinealgland.fragment.IPresender;

import android.os.Bundle;

public interface IECCallInData {

    public String getVoipAccout(Bundle extras);
    public String getCallId(Bundle extras);
    public String[] getReMoteInfo(Bundle extras);
}
