package com.lanrera.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Disk cache of downloaded images: one file per URL in the app's cache folder.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /** The cache file for the URL; it exists only once the URL has been downloaded. */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    /**
     * Returns the cache file for the URL, downloading it first when it is not cached yet. Each
     * download goes to its own temporary file that is then renamed, so neither a failed download
     * nor two at once leave a partial entry.
     */
    public File download(String url) throws IOException {
        File f = getFile(url);
        if (f.length() > 0) {
            return f;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        File tmp = File.createTempFile("dl" + f.getName(), ".part", cacheDir);
        try {
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                Utils.copyStream(is, os);
            } finally {
                os.close();
                is.close();
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(f)) {
            tmp.delete();
            throw new IOException("Cannot store " + url);
        }
        return f;
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
