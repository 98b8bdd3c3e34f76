// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. Nothing is sent anywhere, so the user's login and attributes go nowhere.
package com.webengage.sdk.android;

public class User {

    User() {
    }

    public void setAttribute(String key, String value) {
    }

    public void login(String id) {
    }

    public void logout() {
    }
}
