/*
 * Loads images into ImageViews off the UI thread. DisplayImage records the URL requested for each
 * view, then either shows a drawable from the memory cache or shows a placeholder and queues a
 * PhotosLoader on a five-thread pool. The loader gets a bitmap from the file cache, then from the
 * URL read as a local path, then from the network, saving downloads to the file cache. It wraps
 * the bitmap according to the scale type, stores it in the memory cache and posts a
 * BitmapDisplayer to the activity's UI thread. The view-to-URL map is the shared state that lets
 * every stage drop results for a view since asked for another URL, and each view's Context must be
 * an Activity.
 */
package com.lanrera.app.utils.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.lanrera.app.R;
import com.lanrera.app.utils.FileCache;
import com.lanrera.app.utils.ImageUtils;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomeRoundCornerDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Keyed by URL alone, so a drawable built for one scale type or size is served to any later
     * request for the same URL.
     */
    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Keyed by ImageView, so each view maps to the last URL asked for it. Weak keys let an entry
     * drop once its view is no longer referenced.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService;
    private final int stub_id = R.drawable.anime_logo;
    private Context mContext;

    public ImageLoader(Context context){
        fileCache = new FileCache(context);
        mContext = context;
        // At most five loads run at once; further requests wait in the pool's queue in submission
        // order.
        executorService = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, ImageView imageView, int imageScaleType, int width, int height){
        // Set first, so any task still running for this view's previous URL sees the change and
        // discards its result.
        imageViews.put(imageView, url);
        Log.e("URL-------", url+"--");
        BitmapDrawable drawable = memoryCache.get(url);
        if(drawable != null){

            // Only types 1 and 2 show a cached hit; any other type leaves the view's current image
            // in place.
            if (imageScaleType == 1) {
                imageView.setImageDrawable(drawable);
            } else if (imageScaleType == 2) {
                imageView.setImageDrawable(drawable);
            }
        }else {

            queuePhoto(url, imageView, imageScaleType, width, height);
            // The placeholder is shown at once, and the queued task replaces it later on the UI
            // thread.
            imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.anime_logo)); // To set default image
        }
    }

    private void queuePhoto(String url, ImageView imageView, int imageScaleType, int width, int height){
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p, imageScaleType, width, height));
    }

    /**
     * Tries three sources in order, returning the first bitmap decoded at the given width and
     * height: the file cache entry for the URL, the URL read as a file path, and finally a
     * download.
     */
    private Bitmap getBitmap(String url, int width, int height) {
        File f = fileCache.getFile(url);

        //from SD cache
        Bitmap b = ImageUtils.getBitmapFromFile(f, width, height);
        if(b != null) {
            return b;
        }else {
            //Try to read the url as a local file path
            f = new File(url);
            b = ImageUtils.getBitmapFromFile(f, width, height);
        }

        if(b != null)
            return b;

        //from web
        f = fileCache.getFile(url);
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            // Both connecting and reading give up after 30 seconds, which then leads into the
            // placeholder branch.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            return ImageUtils.getBitmapFromFile(f, width, height);
        } catch (Exception ex){
            ex.printStackTrace();
            //fall back to the scaled default image
            if (width > 100 && height > 100) {
                b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.anime_logo), width, height, true);
            }
            else {
                b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.anime_logo), 75,75, true);
            }
            return b;
        }
    }

    //Task for the queue
    private class PhotoToLoad {
        private String url;
        private ImageView imageView;

        private PhotoToLoad(String u, ImageView i){
            url = u;
            imageView = i;
        }
    }

    /**
     * Carries one request's scale type and target size to the pool thread that loads it.
     */
    final class PhotosLoader implements Runnable {

        private PhotoToLoad photoToLoad;
        private int imageScaleType;
        private int width;
        private int height;

        private PhotosLoader(PhotoToLoad photoToLoad, int imageScaleType, int width, int height) {
            this.photoToLoad = photoToLoad;
            this.imageScaleType = imageScaleType;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // Checked again after the slow load, so a view since asked for another URL is neither
            // displayed nor posted.
            if(imageViewReused(photoToLoad))
                return;
            // Runs on a pool thread, so slow file and network reads stay off the UI thread.
            Bitmap bmp = getBitmap(photoToLoad.url, width, height);
            BitmapDrawable d = null;
            // Type 1 gets rounded corners with radius 35 and type 2 a plain drawable. Any other
            // type leaves d null and caches nothing, so the displayer falls back to the
            // placeholder.
            if (imageScaleType == 1) {
                d = new CustomeRoundCornerDrawable(bmp, 35f, 1, width, height, false);
                memoryCache.put(photoToLoad.url, d);
            } else if (imageScaleType == 2) {
                d = new BitmapDrawable(bmp);
                memoryCache.put(photoToLoad.url, d);
            }

            if(imageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd = new BitmapDisplayer(d, photoToLoad, imageScaleType);
            // Views may only be changed on the UI thread, hence the post. The cast throws if the
            // view was created with a non-Activity context.
            Activity a = (Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    /**
     * True when the task's ImageView has since been asked for another URL (or dropped).
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag = imageViews.get(photoToLoad.imageView);
        return tag == null || !tag.equals(photoToLoad.url);
    }

    //Used to display bitmap in the UI thread
    private class BitmapDisplayer implements Runnable {
        private BitmapDrawable bitmap;
        private PhotoToLoad photoToLoad;
        private int imageScaleType;

        public BitmapDisplayer(BitmapDrawable b, PhotoToLoad p, int imageScaleType){
            bitmap = b;
            this.imageScaleType = imageScaleType;
            photoToLoad = p;
        }

        @Override
        public void run() {
            // Checked once more on the UI thread, because the view may be rebound between posting
            // and running.
            if(imageViewReused(photoToLoad))
                return;
            // A null drawable, from a scale type other than 1 or 2, shows the placeholder instead.
            if(bitmap!=null) {
                if (imageScaleType == 1) {
                    photoToLoad.imageView.setImageDrawable(bitmap);
                } else if (imageScaleType == 2) {
                    photoToLoad.imageView.setImageDrawable(bitmap);
                }
            }
            else {
                photoToLoad.imageView.setImageDrawable(photoToLoad.imageView.getContext().getResources().getDrawable(R.drawable.anime_logo));
            }
        }
    }

    /**
     * Clears both caches; the view-to-URL map and any tasks already queued are left alone.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
