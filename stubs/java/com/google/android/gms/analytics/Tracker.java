// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), which
// is not served here (play-services-analytics-impl is missing from the package registry). send keeps
// each hit in memory, in order; getHits returns them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    /** No advertising id is collected. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Sent with every later hit as "screenName". */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null && !kept.containsKey("screenName")) {
            kept.put("screenName", screenName);
        }
        hits.add(kept);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
