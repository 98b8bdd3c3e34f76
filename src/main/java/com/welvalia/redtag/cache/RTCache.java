/*
 * Holds one process-wide table of Typeface objects keyed by string; getSharedGCache lazily creates
 * an RTCache, and every instance reads and writes the same static Hashtable.
 */
package com.welvalia.redtag.cache;

import android.graphics.Typeface;

import java.util.Hashtable;

public class RTCache {
    private static RTCache _cache = null;
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static RTCache getSharedGCache() {

        if (_cache == null) {
            _cache = new RTCache();
        }
        return _cache;
    }

    public Hashtable<String, Typeface> getFontCache() {
        return fontCache;
    }

    public void setFontCache(String key, Typeface tf) {
        fontCache.put(key, tf);
    }
}
