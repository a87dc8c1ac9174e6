package com.lanrera.app.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;

/**
 * Provides shared objects for this app, such as the {@link Tracker}.
 */
public class AnalyticsApplication {

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for the given {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker(Application application) {
        // Built lazily on the first call and then reused; synchronized so concurrent first calls
        // share one tracker. Later calls ignore their argument.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
