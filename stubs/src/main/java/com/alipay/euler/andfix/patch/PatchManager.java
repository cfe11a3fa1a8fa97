// Stand-in for the AndFix hot-patch library, which can't be had here: records the patch files it is given and applies nothing.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private Context context;
    private String appVersion;
    private final List<String> patchPaths = new ArrayList<String>();

    public PatchManager(Context context) {
        this.context = context;
    }

    public void init(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Nothing is ever applied. */
    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        patchPaths.add(path);
    }

    public void removeAllPatch() {
        patchPaths.clear();
    }
}
