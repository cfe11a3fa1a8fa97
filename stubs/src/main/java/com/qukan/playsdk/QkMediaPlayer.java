// Stand-in for the Qukan play SDK's native player loader, which can't be had here: there are no native libraries to load or profile.
package com.qukan.playsdk;

public class QkMediaPlayer {

    private QkMediaPlayer() {
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
