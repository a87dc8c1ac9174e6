package com.lanrera.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanrera.app.App;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera photo files and sampled bitmap decoding.
 */
public class ImageUtils {

    /** Path of the photo file made last, where the camera writes its picture. */
    private static String currentPhotoPath;

    /**
     * Creates a new empty JPEG file in the app's pictures folder (external files, or internal
     * files when no external storage is mounted) and remembers its path.
     */
    public static File setUpPhotoFile() throws IOException {
        File dir = App.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(App.appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File f = File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
        currentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Starts the camera with a new photo file as its output; the result comes back to the
     * activity under requestCode. Nothing starts when the file cannot be made.
     */
    public static void dispatchTakePictureIntent(Activity activity, int requestCode) {
        File f;
        try {
            f = setUpPhotoFile();
        } catch (IOException e) {
            Log.e("ImageUtils", "No photo file", e);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The path of the photo the camera has just written. */
    public static String handleBigCameraPhoto() {
        return currentPhotoPath;
    }

    /**
     * Decodes the file, sampled down by a power of two while it stays at least width x height
     * (no sampling when either is not positive). Null when the file is missing or not an image.
     */
    public static Bitmap getBitmapFromFile(File f, int width, int height) {
        if (f == null || !f.isFile()) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    }
}
