// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), which
// is not served here (play-services-analytics-impl is missing from the package registry). Nothing
// is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** Trackers send nothing, so there is nothing to dispatch. */
    public void dispatchLocalHits() {
    }
}
