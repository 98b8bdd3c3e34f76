/*
 * Shapes how WebEngage push notifications look and turns taps on them into deep links into the
 * app. Received notifications get sound, vibration, LED colour and icon set on the data object.
 * Body taps and button taps each pick a call to action and hand it to buildNavigation, which opens
 * RTHomeActivity with the action string in the DEEP_LINK_ACTION extra and returns whether it
 * treated the tap as handled; any exception in that path is logged and reported as false.
 */
package com.welvalia.redtag.webengage;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTLog;
import com.webengage.sdk.android.actions.render.CallToAction;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.LifeCycleCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

/**
 * Only the received and clicked callbacks do any work. onGCMRegistered logs the id; the other
 * callbacks are left empty.
 */
public class PushNotificationCallbacksImpl implements PushNotificationCallbacks, LifeCycleCallbacks {

    @Override
    public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData data) {

        // The device's default notification tone is used rather than a bundled sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        data.setSound(soundUri);
        data.setVibrateFlag(true);
        // getColor resolves the colour resource to an ARGB int, which is what the LED setting is
        // given.
        data.setLedLight(ContextCompat.getColor(context,R.color.red));
        // Both branches set the same icon, so the API level does not change the result.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            data.setSmallIcon(R.drawable.red_tag_notification);
        } else {
            data.setSmallIcon(R.drawable.red_tag_notification);
        }
        // The same instance, changed in place, is handed back to the SDK.
        return data;
    }

    @Override
    public boolean onPushNotificationClicked(Context context, PushNotificationData data) {

        // Stays false when the lookup or navigation throws.
        boolean shouldHandle = false;

        try {
            CallToAction cta = data.getPrimeCallToAction();
            shouldHandle = buildNavigation(context, cta);
        } catch (Exception e) {
            // Errors, including a null data object, are logged with the exception's string form.
            RTLog.log(">>>>Exception" + e);
        }

        return shouldHandle;
    }

    @Override
    public boolean onPushNotificationActionClicked(Context context, PushNotificationData data, String actionButtonId) {

        boolean shouldHandle = false;

        try {
            // The button id picks the call to action; if the lookup yields null, buildNavigation
            // returns false.
            CallToAction cta = data.getCallToActionById(actionButtonId);
            shouldHandle = buildNavigation(context, cta);
        } catch (Exception e) {
            RTLog.log(">>>>Exception" + e);
        }

        return shouldHandle;
    }


    /**
     * Returns false only for a null action or a prime action with no action string; every other
     * case returns true, including a null or unmatched type where nothing is started. Prime and
     * non-prime actions run the same switch.
     */
    private boolean buildNavigation(Context context, CallToAction action){

        RTLog.log("inside >> buildNavigation"+action);
        if (action != null) {
            if (action.isPrimeAction()) {

                String actionData = action.getAction();
                if (actionData != null) {
                    CallToAction.TYPE type = action.getType();
                    if (type != null) {
                        String deepLinkAction;
                        switch (type) {

                            case LINK:
                                deepLinkAction = actionData;
                                RTLog.log("inside >> LINKAction == " + deepLinkAction);
                                Intent openAppIntent = new Intent(context, RTHomeActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing RTHomeActivity in
                                // the task, clearing activities above it and delivering the intent
                                // to onNewIntent instead of stacking a new copy; NEW_TASK is
                                // needed because the start comes from a non-activity context.
                                openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                openAppIntent.putExtra("DEEP_LINK_ACTION", deepLinkAction);

                                RTApplication.getInstance().startActivity(openAppIntent);
                                break;
                            // LAUNCH_ACTIVITY builds the same intent as LINK, so the two types
                            // differ only in the log line.
                            case LAUNCH_ACTIVITY:

                                deepLinkAction = actionData;
                                RTLog.log("inside >> LAUNCH_ACTIVITYAction == " + deepLinkAction);
                                Intent launchActivityIntent = new Intent(context, RTHomeActivity.class);
                                launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                launchActivityIntent.putExtra("DEEP_LINK_ACTION", deepLinkAction);
                                RTApplication.getInstance().startActivity(launchActivityIntent);

                                break;
                            default:
                                break;
                        }
                    }

                    // Reached also when the type is null or neither case matches.
                    return true;
                }

            }else{
                // Unlike the prime branch, a null action string is not rejected here, so the extra
                // may carry null.
                String actionData = action.getAction();
                CallToAction.TYPE type = action.getType();
                if (type != null) {
                    String deepLinkAction;
                    switch (type) {

                        case LINK:
                            deepLinkAction = actionData;
                            RTLog.log("inside >> LINKAction == " + deepLinkAction);
                            Intent openAppIntent = new Intent(context, RTHomeActivity.class);
                            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            openAppIntent.putExtra("DEEP_LINK_ACTION", deepLinkAction);

                            RTApplication.getInstance().startActivity(openAppIntent);
                            break;
                        case LAUNCH_ACTIVITY:

                            deepLinkAction = actionData;
                            RTLog.log("inside >> LAUNCH_ACTIVITYAction == " + deepLinkAction);
                            Intent launchActivityIntent = new Intent(context, RTHomeActivity.class);
                            launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            launchActivityIntent.putExtra("DEEP_LINK_ACTION", deepLinkAction);
                            RTApplication.getInstance().startActivity(launchActivityIntent);

                            break;
                        default:
                            break;
                    }
                }

                return true;
            }
        }
        // Only a null action or a prime action without an action string ends here.
        return false;
    }

    @Override
    public void onPushNotificationShown(Context context, PushNotificationData data) {

    }

    @Override
    public void onPushNotificationDismissed(Context context, PushNotificationData data) {

    }

    @Override
    public void onGCMMessageReceived(Context context, Intent intent) {

    }
    @Override
    public void onGCMRegistered(Context context, String gcmId) {
        // The id is only logged here.
        RTLog.log(">>>>GCM"+gcmId);
    }

    @Override
    public void onAppInstalled(Context context, Intent data){

    }

    @Override
    public void onAppUpgraded(Context context, int oldVersion, int newVersion) {

    }
}
