package com.lanrera.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's one SharedPreferences store (the default preferences of the
 * application). initPreferences must run first; App.onCreate does it.
 */
public final class AppPreferences {

    private static SharedPreferences preferences;

    private AppPreferences() {
    }

    public static void initPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean prefContains(String key) {
        return preferences.contains(key);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getPreference(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void setBoolPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns -1 when the key is absent, so "no value stored" differs from a stored 0 (callers
     * test "index" against -1 and "network_status" against NetworkUtil.TYPE_NOT_CONNECTED).
     */
    public static int getIntPreference(String key) {
        return preferences.getInt(key, -1);
    }

    public static void setIntPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLongPreference(String key) {
        return preferences.getLong(key, 0L);
    }

    public static void setLongPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void removePreference(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void removeAllPreferences() {
        preferences.edit().clear().apply();
    }
}
