package com.app.pinealgland.im;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of chat image thumbnails, keyed by thumbnail path; holds up to an eighth of
 * the heap.
 */
public class ImageCache {

    private static ImageCache imageCache;

    private LruCache<String, Bitmap> cache;

    private ImageCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /**
     * Null when not cached.
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    public Bitmap put(String key, Bitmap value) {
        return cache.put(key, value);
    }
}
