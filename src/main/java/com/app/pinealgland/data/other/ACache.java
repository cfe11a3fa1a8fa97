/*
 * Keeps one ACache per cache directory path in a static map, so get() hands every caller with the
 * same cache directory the same object. put and getAsString are synchronized on that object, which
 * serializes their file access within the process. put writes a deadline line and then the text.
 * getAsString checks the deadline, deletes stale or headerless files and returns the rest of the
 * file. The JSON getters parse that text and return null on any failure.
 */
package com.app.pinealgland.data.other;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache under the app's cache directory. Each entry is one file: the first line
 * holds the time (epoch ms) after which the entry is stale, the rest is the stored text. A stale
 * entry reads as null and its file is removed.
 */
public class ACache {

    private static final String CACHE_DIR = "ACache";

    /**
     * Keyed by the directory's absolute path and guarded by locking on the map itself in get().
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            // The result of mkdirs is ignored, and put checks again in case the directory is gone
            // by then.
            mDir.mkdirs();
        }
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public void put(String key, JSONObject value, int saveSeconds) {
        put(key, value.toString(), saveSeconds);
    }

    public void put(String key, JSONArray value, int saveSeconds) {
        put(key, value.toString(), saveSeconds);
    }

    /**
     * Keeps value for saveSeconds seconds.
     */
    public synchronized void put(String key, String value, int saveSeconds) {
        // The multiplication is done in long, so large values cannot overflow int. For example,
        // 86400 s adds 86,400,000 ms to now. A saveSeconds of 0 makes the entry stale from the
        // next millisecond, and a negative value makes it stale at once.
        long deadline = System.currentTimeMillis() + saveSeconds * 1000L;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        Writer out = null;
        try {
            // FileOutputStream truncates the file, so a second put for the same key replaces the
            // old entry.
            out = new OutputStreamWriter(new FileOutputStream(fileOf(key)), "UTF-8");
            // The newline ends the header that getAsString reads with readLine. The value may
            // contain newlines of its own, because everything after the first line is read back
            // unchanged.
            out.write(deadline + "\n");
            out.write(value);
        } catch (IOException e) {
            // Write failures are only logged, and put returns normally.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when absent or expired.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String head = in.readLine();
            // Stale when now is past the deadline. An empty file has no first line and is treated
            // the same way, so it is deleted too.
            if (head == null || System.currentTimeMillis() > Long.parseLong(head.trim())) {
                in.close();
                in = null;
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            // Reads the rest of the file in chunks of 4096 chars, keeping any newlines inside the
            // value.
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode in decimal, for example the key "a" maps to the file
        // "97".
        return new File(mDir, String.valueOf(key.hashCode()));
    }
}
