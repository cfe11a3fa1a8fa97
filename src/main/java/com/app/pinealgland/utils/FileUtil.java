package com.app.pinealgland.utils;

import com.app.pinealgland.AppApplication;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * The app's one temp picture file, e.g. ".jpg" gives <external cache>/temp.jpg. The same
     * suffix always gives the same file, so a camera or crop result can be read back from a
     * second call.
     */
    public static File getTempJPGFile(String suffix) {
        File dir = AppApplication.getApp().getExternalCacheDir();
        if (dir == null) {
            dir = AppApplication.getApp().getCacheDir();
        }
        return new File(dir, "temp" + suffix);
    }

    public static File getFilePath(String path) {
        return new File(path);
    }

    /**
     * Total size in bytes of the files under dir (or of dir itself if it is a file).
     */
    public static long getFileSize(String dir) {
        return sizeOf(new File(dir));
    }

    /**
     * Deletes everything under dir, keeping dir itself.
     */
    public static void clearDir(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
