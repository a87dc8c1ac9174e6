/*
 * Sets up app-wide state once when the process starts. Preferences are initialized first, then
 * screen density is recorded and the km/mile setting gets a default. The two upload flags and
 * IMEI_TOKEN are reset on every launch, and the context is stored statically. Glide's view tag id
 * is set next, and finally Crashlytics and Answers are started through Fabric after
 * super.onCreate.
 */
package com.lanrera.app;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        // This must run first, because every later line reads or writes through AppPreferences.
        AppPreferences.initPreferences(this);
        try {
            // Class.forName initializes the class on the thread running onCreate, which is the
            // main thread. A ClassNotFoundException is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        Constants.DEVICE_DENSITY = getResources().getDisplayMetrics().density;
        // The default is written only when the key is absent, so a saved user choice survives
        // restarts.
        if (!AppPreferences.prefContains(getString(R.string.pref_setting_km_mile)))
            AppPreferences.setBoolPreference(getString(R.string.pref_setting_km_mile), false);

        AppPreferences.setBoolPreference("post_upload_photo_successfull", false);
        AppPreferences.setBoolPreference("post_upload_details_successfull", false);
        AppPreferences.setPreference("IMEI_TOKEN", null);
        App.appContext = this;
        // Glide rejects a second setTagId, or one made after a request, with
        // IllegalArgumentException; that case is ignored.
        try {
            // Adapters tag image views with their positions; Glide keeps its request under its own key.
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
        }
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
    }
}
