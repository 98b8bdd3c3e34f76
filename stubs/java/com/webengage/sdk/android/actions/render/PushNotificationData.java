// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. A run builds one with
// (action string, TYPE, prime flag): a push with that one call to action. The prime call to action
// is the one a tap on the notification itself follows. No notification is drawn here, so its
// sound, vibration, light and icon are not kept.
package com.webengage.sdk.android.actions.render;

import android.net.Uri;

public class PushNotificationData {

    private final CallToAction callToAction;

    public PushNotificationData(String action, CallToAction.TYPE type, boolean primeAction) {
        callToAction = new CallToAction(action, type, primeAction);
    }

    /** The prime call to action, or null when the push has none. */
    public CallToAction getPrimeCallToAction() {
        return callToAction.isPrimeAction() ? callToAction : null;
    }

    public CallToAction getCallToActionById(String id) {
        return id != null && id.equals(callToAction.getAction()) ? callToAction : null;
    }

    public void setSound(Uri sound) {
    }

    public void setVibrateFlag(boolean vibrateFlag) {
    }

    public void setLedLight(int color) {
    }

    public void setSmallIcon(int smallIcon) {
    }
}
