// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: receives the events a listener
// registered for with EMChatManager.registerEventListener.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
