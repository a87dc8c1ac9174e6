// Stand-in for Google Play services (not served here): Google Analytics, which records nothing here.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** configResId: the tracker's XML settings (R.xml.*), not read here. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
