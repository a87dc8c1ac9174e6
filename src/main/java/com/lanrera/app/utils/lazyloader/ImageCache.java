package com.lanrera.app.utils.lazyloader;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The memory cache that all image workers share. It lives as long as the process, so images stay
 * cached across screens and configuration changes.
 */
public class ImageCache {

    private static MemoryCache memoryCache;

    /** The shared cache, sized by the params of the first worker that asks for it. */
    static synchronized MemoryCache getMemoryCache(ImageCacheParams params) {
        if (memoryCache == null) {
            memoryCache = new MemoryCache(params.memCacheSizeKb);
        }
        return memoryCache;
    }

    /**
     * Cache settings. The memory budget is a share of the app's memory class (its per-app heap
     * limit); 10% unless set.
     */
    public static class ImageCacheParams {

        private final int memoryClassMb;
        private int memCacheSizeKb;

        public ImageCacheParams(Context context) {
            memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            setMemCacheSizePercent(0.1f);
        }

        /** percent is a fraction: 0.1f means 10% of the memory class. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizeKb = Math.round(percent * memoryClassMb * 1024);
        }
    }
}
