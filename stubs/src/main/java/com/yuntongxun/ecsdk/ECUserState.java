// Stand-in for the Yuntongxun VoIP SDK's user presence, which can't be had here.
package com.yuntongxun.ecsdk;

public class ECUserState {
    private boolean online;
    private ECDeviceType deviceType;

    ECUserState(boolean online, ECDeviceType deviceType) {
        this.online = online;
        this.deviceType = deviceType;
    }

    public boolean isOnline() {
        return online;
    }

    public ECDeviceType getDeviceType() {
        return deviceType;
    }
}
