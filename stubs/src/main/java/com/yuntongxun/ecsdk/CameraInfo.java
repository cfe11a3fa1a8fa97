// Stand-in for the Yuntongxun VoIP SDK's camera description, which can't be had here: fixed capabilities for a device camera.
package com.yuntongxun.ecsdk;

public class CameraInfo {

    public static class CameraCapability {
        public int index;
        public int maxFPS;

        CameraCapability(int index, int maxFPS) {
            this.index = index;
            this.maxFPS = maxFPS;
        }
    }

    /** Number of capture sizes each camera reports. */
    private static final int CAPABILITY_COUNT = 8;

    public int index;
    public CameraCapability[] caps;

    CameraInfo(int index) {
        this.index = index;
        caps = new CameraCapability[CAPABILITY_COUNT];
        for (int i = 0; i < CAPABILITY_COUNT; i++) {
            caps[i] = new CameraCapability(i, 30);
        }
    }
}
