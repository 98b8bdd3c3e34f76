// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. Nothing is sent anywhere, so what is tracked goes nowhere.
package com.webengage.sdk.android;

import java.util.Map;

public class Analytics {

    Analytics() {
    }

    public void screenNavigated(String screenName) {
    }

    public void track(String eventName) {
    }

    public void track(String eventName, Map<String, Object> attributes) {
    }
}
