package com.lanrera.app.utils;

import com.lanrera.app.R;

/**
 * App-wide values. The base URLs default to the "App" server preset of ServerChange;
 * SplashActivity replaces them with the SERVER_BASE_URL / IMAGE_BASE_URL preferences when set.
 */
public class Constants {

    /** Base of every backend path; ends with "/". */
    public static String SERVER_BASE_URL = "https://app.server.example:1443/platform/";
    /** Base of stored images; ends with "/". */
    public static String IMAGE_BASE_URL = "http://image.server.example/";
    /** Radio button ServerChange checks when no selection is stored. */
    public static int SERVER_DIALOG_SELECTED_ID = R.id.serverApp;

    public static float DEVICE_DENSITY;
    public static boolean killActivity;

    /** Preference key: the GCM token was handed to the server. */
    public static final String PREF_SENT_GCM_TOKEN = "sentTokenToServer";
    /** Local broadcast action sent when GCM registration has finished. */
    public static final String PREF_REGISTRATION_COMPLETE = "registrationComplete";
}
