package com.lanrera.app.utils.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanrera.app.utils.FileCache;
import com.lanrera.app.utils.ImageUtils;

/**
 * Image worker for URLs: downloads over HTTP into the disk cache and decodes sampled to its size.
 */
public class ImageFetcher extends ImageWorker {

    private final FileCache fileCache;

    /** A worker for square images of the given side in pixels. */
    public ImageFetcher(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        fileCache = new FileCache(context);
    }

    @Override
    protected Bitmap processBitmap(String url) {
        try {
            return ImageUtils.getBitmapFromFile(fileCache.download(url), mWidth, mHeight);
        } catch (Exception e) {
            Log.w("ImageFetcher", "Cannot load " + url, e);
            return null;
        }
    }
}
