// Stand-in for Firebase (com.google.firebase), which needs Google Play services and a registered
// Firebase project, neither of which is available here. Nothing is sent: logged events are
// kept in memory, in order, as "<name> <params>"; getLoggedEvents returns them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }

    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public synchronized void logEvent(String name, Bundle params) {
        StringBuilder entry = new StringBuilder(name);
        if (params != null) {
            entry.append(" {");
            String separator = "";
            for (String key : params.keySet()) {
                entry.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
            entry.append('}');
        }
        loggedEvents.add(entry.toString());
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
