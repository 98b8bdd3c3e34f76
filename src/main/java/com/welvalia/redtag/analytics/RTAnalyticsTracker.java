/*
 * Holds a process-wide singleton that lazily creates and caches a Google Analytics Tracker for
 * each Target. initialize must run exactly once before getInstance; a second initialize call, or
 * getInstance before initialize, throws IllegalStateException. All entry points are synchronized.
 */
package com.welvalia.redtag.analytics;

import android.content.Context;

import com.welvalia.redtag.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class RTAnalyticsTracker {

    private static RTAnalyticsTracker sInstance;
    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private Context mContext = null;
    public enum Target {
        APP,
    }

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        try {
            sInstance = new RTAnalyticsTracker(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized RTAnalyticsTracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    private RTAnalyticsTracker(Context context) {
        try {
            // The application context is kept so the singleton does not hold on to an Activity.
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Tracker get(Target target) {

        // A Tracker is created at most once for each target; later calls return the cached one.
        if (!mTrackers.containsKey(target)) {
            // If the context is null, nothing is created and the method returns null.
            if (mContext != null) {
                switch (target) {
                    case APP:
                        Tracker t = GoogleAnalytics.getInstance(mContext).
                                newTracker(R.xml.app_tracker);
                        // Turns on advertising-ID collection for the APP tracker.
                        t.enableAdvertisingIdCollection(true);
                        mTrackers.put(target, t);
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled analytics target " + target);
                }
            }
        }

        return mTrackers.get(target);
    }

}
