package com.welvalia.redtag.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.welvalia.redtag.R;
import com.welvalia.redtag.analytics.RTAnalyticsTracker;
import com.welvalia.redtag.analytics.RTWebEngageAnalytics;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.webengage.PushNotificationCallbacksImpl;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are sent without asking the user, and they include logcat and memory sizes.
 */
@ReportsCrashes(formKey = "",
        mailTo = "crashes1@mail.example,crashes2@mail.example",
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.AVAILABLE_MEM_SIZE,
                ReportField.TOTAL_MEM_SIZE, ReportField.LOGCAT},
        mode = ReportingInteractionMode.SILENT, resToastText = R.string.crash_toast)
public class RTApplication extends MultiDexApplication {


    // Static, so it lasts for the life of the process and goes back to false when the process
    // restarts.
    public static boolean isVideoPlayed = false;

    public ArrayList<RTImages> getImages() {
        return images;
    }

    public void setImages(ArrayList<RTImages> images) {
        // Clears the old list in place, so anyone still holding it sees it emptied, unless it is
        // the list being stored.
        if (images != this.images) this.images.clear();
        this.images = images;
    }

    private ArrayList<RTImages> images = new ArrayList<RTImages>();

    private static RTApplication mInstance;

    @Override
    public void onCreate() {

        // Installed first so classes from secondary dex files resolve during the rest of startup.
        MultiDex.install(this);
        // Set up before the remaining startup, so later crashes in this method are reported.
        ACRA.init(this);
        super.onCreate();
        // getInstance() returns null until this line runs.
        mInstance = this;
        // Must run before the tracker's getInstance() is used below.
        RTAnalyticsTracker.initialize(this);
        // Init Google Analytics Tracker
        RTAnalyticsTracker.getInstance()
                .get(RTAnalyticsTracker.Target.APP);

        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey("YOUR_WEBENGAGE_LICENSE_CODE")
                .setDebugMode(true)
                .build();


        // Callbacks are registered before the token is set. getToken() returns null until Firebase
        // has generated a token, so an early launch can pass null on.
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));
        //Get the registration id
        String registrationId = FirebaseInstanceId.getInstance().getToken();

        //Set the registration id
        WebEngage.get().setRegistrationID(registrationId);

        // Register Push Callback
        WebEngage.registerPushNotificationCallback (new PushNotificationCallbacksImpl());
    }

    public static synchronized RTApplication getInstance() {
        return mInstance;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        return RTAnalyticsTracker.getInstance().get(RTAnalyticsTracker.Target.APP);
    }

    /***
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void trackScreenView(Activity activity, String screenName) {
        // A failure in one tracker skips the trackers after it, but the exception never reaches
        // the calling activity.
        try {
            Tracker t = getGoogleAnalyticsTracker();
            // Set screen name.
            t.setScreenName(screenName);
            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
            // Sends queued hits now instead of waiting for the next dispatch.
            GoogleAnalytics.getInstance(this).dispatchLocalHits();


            RTWebEngageAnalytics.getInstance().trackScreen(screenName);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

            // Firebase expects this call on the main thread.
            analytics.setCurrentScreen(activity, screenName, null /* class override */);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * Tracking exception
     *
     * @param e exception to be tracked
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();

            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null) // Context and optional collection of package names
                            // to be used in reporting the exception.
                            .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                                    e))
                    // The exception.
                    .setFatal(false)
                    // False indicates a non-fatal exception.
                    .build());
        }
    }


    /***
     * Tracking event
     *
     * @param category event category
     * @param action   action of the event
     * @param label    label
     */
    public void trackEvent(String category, String action, String label) {


            // There is no try/catch here, so a tracker failure propagates to the caller.
            RTWebEngageAnalytics.getInstance().trackEvent(action);
        Tracker t = getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());


        // Send Event for firebase

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,action);

        // The action doubles as the Firebase event name, which only accepts letters, digits and
        // underscores, up to 40 characters.
        mFirebaseAnalytics.logEvent(action, bundle);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Re-applied on every event: 20000 ms is a 20 s minimum session and 500 ms is a 0.5 s
        // timeout.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        mFirebaseAnalytics.setSessionTimeoutDuration(500);




    }


}
