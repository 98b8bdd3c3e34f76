package com.welvalia.redtag.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class RTLruCache {
    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * Created lazily on first use. Every static helper below goes through this method, so they all
     * share one cache.
     */
    public static LruCache<String, Bitmap> getSharedGCache() {
        if (mMemoryCache == null) {
            // The limit is in kilobytes. For example, a 256 MB heap gives 262144 KB, so cacheSize
            // is 32768 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8; // Using 1/8th of the available memory for this memory cache.
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return mMemoryCache;
    }


    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is never replaced. The lookup also marks that key as recently used.
        if (getBitmapFromMemCache(key) == null) {
            getSharedGCache().put(key == null ? "1" : key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        // LruCache rejects null keys, so a null key is stored, looked up and removed as "1" instead.
        if (key == null) {
            key = "1"; // Null key
        }
        return getSharedGCache().get(key);
    }

    public static void removeBitmapFromMemCache(String key) {
        getSharedGCache().remove(key == null ? "1" : key);
    }
}
