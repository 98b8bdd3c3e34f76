/*
 * Handles Firebase messaging. onNewToken stores each new token under "fcmToken", where
 * MainApplication looks for it, and passes the token to EngagePushHelper, and to Klaviyo when a
 * Klaviyo key is set. onMessageReceived tries handlers in a fixed order: EngagePushHelper pushes,
 * then Klaviyo pushes, then the app's own pushType values, and the first match returns. Any
 * exception in the first two stages ends handling without trying the later stages.
 */
package com.dorravex.android.application

import android.support.v4.media.session.b_2

import appcore.BaseMessagingService

import com.google.firebase.messaging.RemoteMessage
import com.klaviyo.analytics.Klaviyo

import constants.AppConstants

import integrations.EngagePushHelper
import integrations.MarketingPushHelper

import preferences.VennSharedPreferences

import prefsext.SharedPreferencesExtensions

import prefstore.VennPreferences

import timber.log.Timber

class MessagingService : BaseMessagingService() {
    /**
     * Both fields are lateinit and must be assigned before onNewToken or onMessageReceived runs,
     * or reading them throws.
     */
    lateinit var vennSharedPreferences: VennSharedPreferences
    lateinit var appConstants: AppConstants

    override fun onNewToken(token: String) {
        Timber.d("Refreshed token")

        // The token is saved before it is passed on, so MainApplication's next start finds it and
        // skips its own token request.
        SharedPreferencesExtensions.putString(
            (vennSharedPreferences as VennPreferences).preferences,
            "fcmToken",
            token
        )

        val application = application

        EngagePushHelper
            .passPushToken(application, token)

        // MarketingPushHelper.apiKey is non-empty only after MainApplication has found a
        // klaviyo_id.
        if (MarketingPushHelper.apiKey.isNotEmpty()) {
            Klaviyo.setPushToken(token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.i("MessagingService: onMessageReceived")
        super.onMessageReceived(message)

        try {
            val action = message.data
            // A matching push goes to EngagePushHelper.handlePush and ends processing; if the
            // check throws, the method returns and no later stage sees the message.
            if (EngagePushHelper
                    .isEngagePush(action)
            ) {
                val application = application

                EngagePushHelper.handlePush(
                    application,
                    message.data
                )

                return
            }
        } catch (e: NullPointerException) { return }
        catch (e: java.lang.Exception) { return }

        try {
            if (MarketingPushHelper.apiKey.isNotEmpty()) {
                // A Klaviyo push needs a non-empty apiKey, the "_k" key, and a title or a body.
                // Example: data with "_k" and only "body" is still shown, while "_k" alone falls
                // through to the app's own handling.
                if (message.data.containsKey("_k")) {
                    if (message.data["title"] != null) {
                        MarketingPushHelper.showNotification(message, this)
                        return
                    } else if (message.data["body"] != null) {
                        MarketingPushHelper.showNotification(message, this)
                        return
                    }
                }
            }
        } catch (e: NullPointerException) { return }
        catch (e: java.lang.Exception) { return }

        try {
            val deeplink =
                try {
                    message.data["deeplink"]
                } catch (e: NullPointerException) { null }
                catch (e: java.lang.Exception) { null }

            Timber.i("Message data: ${message.data}")

            // Return early
            if ((vennSharedPreferences as VennPreferences).preferences.getBoolean("notifications", true)
                    .not()
            ) {
                // The "notifications" preference defaults to true, so only an explicit false
                // suppresses these pushes; Engage and Klaviyo pushes above are shown regardless.
                return
            }

            // A missing pushType gives null and lands in the else branch, which still posts a
            // generic notification.
            val notificationTypeValue = message.data["pushType"]

            when (notificationTypeValue) {
                "ORDER_SHIPPED_NOTIFICATION" -> {
                    Timber.d("Showing order shipped push notification")

                    // The order-shipped case takes its text from resources, not from the message;
                    // the other cases use the message's notification title and body.
                    b_2.g0(
                        this,
                        appConstants.notificationChannelId(),
                        this
                            .getString(R.string.order_shipped_push_title),
                        this
                            .getString(R.string.order_shipped_push_title),
                        987234,
                        deeplink,
                        "opened_order_shipped_push_notification",
                    )

                    return
                }

                "CAMPAIGN_NOTIFICATION" -> {
                    Timber.d("Showing campaign notification")

                    // Example: with no notification payload, the title falls back to the default
                    // channel name and the body to an empty string.
                    b_2.g0(
                        this,
                        appConstants.notificationChannelId(),
                        message.notification?.title
                            ?: this.getString(R.string.default_notification_channel_name),
                        message.notification?.body ?: "",
                        987234,
                        deeplink,
                        "opened_campaign_push_notification",
                    )

                    return
                }

                "RESTOCK_NOTIFICATION" -> {
                    Timber.d("Showing restock notification")

                    b_2.g0(
                        this,
                        appConstants.notificationChannelId(),
                        message.notification?.title
                            ?: this.getString(R.string.default_notification_channel_name),
                        message.notification?.body ?: "",
                        987234,
                        deeplink,
                        "opened_restock_push_notification",
                    )

                    return
                }

                else -> {
                    Timber.d("Showing unknown type notification")

                    // Every case passes the same channel id and numeric id to b_2.g0, differing
                    // only in text and the final event string; any exception here is silently
                    // dropped.
                    b_2.g0(
                        this,
                        appConstants.notificationChannelId(),
                        message.notification?.title
                            ?: this.getString(R.string.default_notification_channel_name),
                        message.notification?.body ?: "",
                        987234,
                        deeplink,
                        "opened_push_notification",
                    )
                }
            }
        } catch (e: Exception) {}
    }
}
