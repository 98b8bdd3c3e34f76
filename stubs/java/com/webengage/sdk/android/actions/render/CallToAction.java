// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. PushNotificationData makes one from (action string, TYPE, prime flag);
// its id is its action string.
package com.webengage.sdk.android.actions.render;

public class CallToAction {

    public enum TYPE {
        LINK,
        LAUNCH_ACTIVITY
    }

    private final String action;
    private final TYPE type;
    private final boolean primeAction;

    CallToAction(String action, TYPE type, boolean primeAction) {
        this.action = action;
        this.type = type;
        this.primeAction = primeAction;
    }

    public String getAction() {
        return action;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isPrimeAction() {
        return primeAction;
    }
}
