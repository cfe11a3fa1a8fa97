/*
 * Callback that receives each Message AgoraOnCallhandler dispatches, with what holding a state
 * code.
 */
package com.app.pinealgland.agoranative;

import android.os.Message;

public interface AgoraOnCallStateListener {
    void onCallEvents(Message message);
}
