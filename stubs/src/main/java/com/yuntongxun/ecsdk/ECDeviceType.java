// Stand-in for the Yuntongxun VoIP SDK's device type, which can't be had here.
package com.yuntongxun.ecsdk;

public enum ECDeviceType {
    ANDROID_PHONE
}
