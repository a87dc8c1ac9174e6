/*
 * Wraps an LruCache counted in kilobytes that evicts the least recently used images once their
 * total passes the budget; null keys and drawables are screened out here because LruCache throws
 * on them.
 */
package com.lanrera.app.utils.lazyloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Least-recently-used cache of decoded images, bounded by their size in kilobytes.
 */
public class MemoryCache {

    private final LruCache<String, BitmapDrawable> cache;

    /** A cache of an eighth of the heap. */
    public MemoryCache() {
        this((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    MemoryCache(int maxKb) {
        // LruCache needs a positive maximum, so a zero or negative budget becomes 1 KB.
        cache = new LruCache<String, BitmapDrawable>(Math.max(1, maxKb)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap b = value.getBitmap();
                // A 100x100 ARGB_8888 bitmap has 400 row bytes, so 40000 / 1024 = 39 KB; a missing
                // bitmap or one under 1 KB counts as 1.
                return b == null ? 1 : Math.max(1, b.getRowBytes() * b.getHeight() / 1024);
            }
        };
    }

    public BitmapDrawable get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            cache.put(key, drawable);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
