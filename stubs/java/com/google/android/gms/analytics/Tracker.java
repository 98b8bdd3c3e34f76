// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), which
// is not served here (play-services-analytics-impl is missing from the package registry). Nothing
// is sent, so the hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
