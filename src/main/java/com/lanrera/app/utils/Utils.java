package com.lanrera.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.widget.Toast;

import com.lanrera.app.R;
import com.lanrera.app.activity.CustomPhotoGalleryActivity;
import com.lanrera.app.activity.InstagramActivity;
import com.lanrera.app.gcm.RegistrationIntentService;
import com.lanrera.app.preferences.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helpers: toasts, request bodies, distances, the explore location, photo sources, image
 * edits and stream copies.
 */
public class Utils {

    private static final String TAG = "Utils";
    /** Request codes the hosts' onRequestPermissionsResult / onActivityResult handle. */
    private static final int REQUEST_CAMERA_PERMISSION = 144;
    private static final int REQUEST_GALLERY_PERMISSION = 145;
    private static final int REQUEST_CAPTURE = 999;
    private static final double KM_PER_MILE = 1.609344;

    /** Set once the location permission has been asked for in this process. */
    public static boolean LocationPermissionAsked;

    public static void showShortLengthToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongLengthToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The request map as a JSON object; every value is a string or null.
     */
    public static String getJsonBodyParams(HashMap<String, String> params) {
        try {
            return POJOToJSON.toJson(params);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The request map as a JSON object; values keep their JSON types (booleans, lists, beans).
     */
    public static String getJsonBodyParams1(HashMap<String, Object> params) throws IOException {
        return POJOToJSON.toJson(params);
    }

    /**
     * Great-circle distance in kilometres.
     */
    public static double computeDistanceAndBearing(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0] / 1000.0;
    }

    /**
     * The distance as a number with one decimal, in miles when the km/mile setting says miles and
     * in kilometres otherwise; callers add the unit.
     */
    public static String computeDistanceAndBearingV1(double lat1, double lng1, double lat2, double lng2,
            Context context) {
        double distance = computeDistanceAndBearing(lat1, lng1, lat2, lng2);
        if (AppPreferences.getBoolPreference(context.getString(R.string.pref_setting_km_mile))) {
            distance = distance / KM_PER_MILE;
        }
        return String.format(Locale.US, "%.1f", distance);
    }

    /** A distance the server gives in km, in miles when the km/mile setting says miles. */
    public static String toDistanceUnit(String km) {
        if (!AppPreferences.getBoolPreference("pref_setting_km_mile")) {
            return km;
        }
        return String.format(Locale.US, "%.1f", Double.parseDouble(km) / KM_PER_MILE);
    }

    /**
     * How long before "to" the date "from" lies, as a label such as "just now", "5 mins ago",
     * "1 hour ago" or "3 days ago".
     */
    public static String daysBetween(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        long minutes = Math.max(0, to.getTime() - from.getTime()) / 60000L;
        if (minutes < 1) {
            return "just now";
        }
        if (minutes < 60) {
            return ago(minutes, "min");
        }
        if (minutes < 24 * 60) {
            return ago(minutes / 60, "hour");
        }
        return ago(minutes / (24 * 60), "day");
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * The explore centre stored by setExploreLocation, or null when none is stored.
     */
    public static Location getExploreSetLocation() {
        String lat = AppPreferences.getPreference("search_location_lat");
        String lng = AppPreferences.getPreference("search_location_lng");
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        return location;
    }

    public static void setExploreLocation(String latitude, String longitude) {
        AppPreferences.setPreference("search_location_lat", latitude);
        AppPreferences.setPreference("search_location_lng", longitude);
    }

    /**
     * Takes a photo with the camera app (result 999 to the activity); without the camera
     * permission it asks for it first (result 144, after which the host calls this again).
     */
    public static void openCamera(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION)) {
            return;
        }
        try {
            ImageUtils.dispatchTakePictureIntent(activity, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            showShortLengthToast(activity, "No camera app found");
        }
    }

    /**
     * Opens the app's photo gallery; without the storage permission it asks for it first
     * (result 145, after which the host calls this again).
     */
    public static void openGallery(Activity activity) {
        if (hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_GALLERY_PERMISSION)) {
            activity.startActivity(new Intent(activity, CustomPhotoGalleryActivity.class));
        }
    }

    /**
     * Opens the Instagram photo picker (activity.InstagramActivity).
     */
    public static void openInstaGram(Activity activity) {
        activity.startActivity(new Intent(activity, InstagramActivity.class));
    }

    private static boolean hasPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Starts the service that registers this device for push messages with the server.
     */
    public static void registerGCM(Context context) {
        context.startService(new Intent(context, RegistrationIntentService.class));
    }

    /**
     * Product analytics is not part of this build: the event only goes to the log.
     */
    public static void sendAnalyticsMarker(String event, Context context) {
        Log.d(TAG, "event: " + event);
    }

    public static void sendAnalyticsMarker(String event, ArrayList<Pair<String, String>> properties,
            Context context) {
        Log.d(TAG, "event: " + event + " " + properties);
    }

    public static void identifyUser(String id, ArrayList<Pair<String, String>> properties, Context context,
            String loginType) {
        Log.d(TAG, "user: " + id + " (" + loginType + ") " + properties);
    }

    /**
     * The bitmap scaled to the given height, keeping its aspect ratio.
     */
    public static Bitmap reSizedBitmap(Bitmap bitmap, int height) {
        int width = Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A rotated copy; the source is left as it is.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * A copy with (progress - 127) added to R, G and B; 127 is the brightness bar's neutral value.
     */
    public static Bitmap setBrightness(Bitmap bitmap, int progress) {
        float offset = progress - 127;
        return applyColorMatrix(bitmap, new float[]{
                1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0});
    }

    /**
     * A copy with R, G and B multiplied by (progress + 64) / 128, as the contrast bar defines it.
     */
    public static Bitmap setContrast(Bitmap bitmap, int progress) {
        float scale = (progress + 64) / 128f;
        return applyColorMatrix(bitmap, new float[]{
                scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, 1, 0});
    }

    private static Bitmap applyColorMatrix(Bitmap bitmap, float[] values) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(values)));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Copies until the end of the input; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Same as copyStream (the image loader's spelling).
     */
    public static void CopyStream(InputStream in, OutputStream out) throws IOException {
        copyStream(in, out);
    }
}
