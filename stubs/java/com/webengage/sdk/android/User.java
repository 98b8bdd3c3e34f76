// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. The user's login and attributes are kept in memory.
package com.webengage.sdk.android;

import java.util.HashMap;
import java.util.Map;

public class User {

    private final Map<String, String> attributes = new HashMap<>();
    private String loggedInId;

    User() {
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void login(String id) {
        loggedInId = id;
    }

    public synchronized void logout() {
        loggedInId = null;
    }

    /** The id given to login, or null when logged out. */
    public synchronized String getLoggedInId() {
        return loggedInId;
    }

    public synchronized Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }
}
