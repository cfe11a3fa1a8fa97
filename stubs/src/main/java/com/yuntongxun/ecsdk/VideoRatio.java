// Stand-in for the Yuntongxun VoIP SDK's remote video size, which can't be had here.
package com.yuntongxun.ecsdk;

public class VideoRatio {
    private int width;
    private int height;

    public VideoRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
