// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. What is tracked is kept in memory, in order,
// as "screen:<name>" and "event:<name>" (followed by " <attributes>" when given).
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {

    private final List<String> tracked = new ArrayList<>();

    Analytics() {
    }

    public synchronized void screenNavigated(String screenName) {
        tracked.add("screen:" + screenName);
    }

    public synchronized void track(String eventName) {
        tracked.add("event:" + eventName);
    }

    public synchronized void track(String eventName, Map<String, Object> attributes) {
        tracked.add("event:" + eventName + " " + attributes);
    }

    public synchronized List<String> getTracked() {
        return new ArrayList<>(tracked);
    }
}
