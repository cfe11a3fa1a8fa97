// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: IM connection state.
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
