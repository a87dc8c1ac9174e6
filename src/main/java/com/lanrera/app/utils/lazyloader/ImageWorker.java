package com.lanrera.app.utils.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.lanrera.app.widget.CustomeRoundCornerDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into ImageViews off the main thread, through the shared memory cache, showing the
 * loading image meanwhile. Subclasses produce the bitmap for a URL at the worker's size.
 */
public abstract class ImageWorker {

    /** Mode of loadImage: a round avatar, cropped to the worker's size. Any other mode: as is. */
    private static final int MODE_ROUND = 1;

    /** The load under way for each view, across all workers, so a view shows only its latest request. */
    private static final Map<ImageView, LoadTask> pending = new HashMap<ImageView, LoadTask>();

    protected final Context mContext;
    protected final int mWidth;
    protected final int mHeight;
    private int loadingImageId;
    private MemoryCache memoryCache;

    protected ImageWorker(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    /** Made off the main thread; null when the image cannot be had. */
    protected abstract Bitmap processBitmap(String url);

    public void setLoadingImage(int resId) {
        loadingImageId = resId;
    }

    /** Uses the process-wide cache (see ImageCache), so no fragment is needed to keep it. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        memoryCache = ImageCache.getMemoryCache(params);
    }

    /**
     * Shows the cached image for the URL at once, or the loading image while it loads. A null URL
     * shows the loading image. The mode is MODE_ROUND or another value for a plain image.
     */
    public void loadImage(String url, ImageView imageView, int mode) {
        String key = mode + ":" + mWidth + "x" + mHeight + ":" + url;
        LoadTask old = pending.get(imageView);
        if (old != null) {
            if (url != null && old.key.equals(key)) {
                return;
            }
            old.cancel(false);
            pending.remove(imageView);
        }
        BitmapDrawable cached = url == null || memoryCache == null ? null : memoryCache.get(key);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        imageView.setImageDrawable(loadingImageId == 0 ? null : ContextCompat.getDrawable(mContext, loadingImageId));
        if (url != null) {
            LoadTask task = new LoadTask(key, url, mode, imageView);
            pending.put(imageView, task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final String key;
        private final String url;
        private final int mode;
        private final ImageView imageView;

        LoadTask(String key, String url, int mode, ImageView imageView) {
            this.key = key;
            this.url = url;
            this.mode = mode;
            this.imageView = imageView;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            Bitmap b = processBitmap(url);
            if (b == null) {
                return null;
            }
            BitmapDrawable d;
            if (mode == MODE_ROUND) {
                d = new CustomeRoundCornerDrawable(ThumbnailUtils.extractThumbnail(b, mWidth, mHeight), 0f, 0, mWidth, mHeight, false);
                d.setTargetDensity(mContext.getResources().getDisplayMetrics());
            } else {
                d = new BitmapDrawable(mContext.getResources(), b);
            }
            if (memoryCache != null) {
                memoryCache.put(key, d);
            }
            return d;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            if (pending.get(imageView) == this) {
                pending.remove(imageView);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
