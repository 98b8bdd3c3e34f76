// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. Nothing is sent anywhere: analytics and user calls go nowhere, and a run
// hands a push in with deliverPushClick.
package com.webengage.sdk.android;

import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.ArrayList;
import java.util.List;

public class WebEngage {

    private static WebEngage instance;
    private static final List<PushNotificationCallbacks> pushCallbacks = new ArrayList<>();

    private final User user = new User();
    private final Analytics analytics = new Analytics();

    private WebEngage() {
    }

    public static synchronized WebEngage get() {
        if (instance == null) {
            instance = new WebEngage();
        }
        return instance;
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    /** No push is sent from here, so the id is not kept. */
    public void setRegistrationID(String registrationId) {
    }

    public static synchronized void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushCallbacks.add(callbacks);
    }

    /**
     * The run's way to hand the app a push that the user then taps: each registered callback gets
     * onPushNotificationReceived (its returned data is used from then on, when not null) and then
     * onPushNotificationClicked. Returns true when a callback reported the click as handled.
     */
    public static boolean deliverPushClick(Context context, PushNotificationData data) {
        List<PushNotificationCallbacks> callbacks;
        synchronized (WebEngage.class) {
            callbacks = new ArrayList<>(pushCallbacks);
        }
        boolean handled = false;
        for (PushNotificationCallbacks callback : callbacks) {
            PushNotificationData received = callback.onPushNotificationReceived(context, data);
            if (received != null) {
                data = received;
            }
            handled |= callback.onPushNotificationClicked(context, data);
        }
        // When no callback handles the click, the SDK follows the call to action itself; here a
        // false result opens nothing.
        return handled;
    }
}
