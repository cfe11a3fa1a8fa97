// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: where chat files go. The
// directories are under the app's (external, else internal) files dir of the context given to
// EMChat.init.
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

    private static PathUtil instance;

    private PathUtil() {
    }

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public File getImagePath() {
        return dir(EMChat.getInstance().getAppContext(), "image");
    }

    static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "chat/" + name);
        dir.mkdirs();
        return dir;
    }
}
