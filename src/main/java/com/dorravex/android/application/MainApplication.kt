/*
 * Starts the app process: it records start timing through e_2, builds the dependency component and
 * a worker factory map, then turns on each third-party integration only when its resource string
 * is set. onCreate calls initDependencies first because that call assigns the lateinit
 * vennSharedPreferences and appConstants, and the notification-channel and FCM steps read them
 * later. Integrations share state through static holders such as EngagePushHelper.application,
 * MarketingPushHelper.apiKey and SocialIntegration. MessagingService reads
 * MarketingPushHelper.apiKey when pushes arrive. The "fcmToken" preference links the two files:
 * onCreate asks Firebase for a token only when MessagingService has not already stored one.
 */
package com.dorravex.android.application

import activitytracking.ActivityCallbacks
import activitytracking.AppLifecycleTracker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.util.Log

import appcore.AppCallbacks
import appcore.AppComponent
import appcore.AppImageLoaderFactory

import appevents.EventsLogger

import callbacks.DefaultCallbacks

import cells.ProductCellView

import chat.LiveChatHolder

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerLib
import com.exponea.sdk.Exponea
import com.exponea.sdk.models.ExponeaConfiguration
import com.google.firebase.messaging.FirebaseMessaging
import com.klaviyo.analytics.Klaviyo
import com.moengage.core.MoEngage
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.open.config.BootConfig

import componentmanager.AppComponentHolder

import components.ComponentSupplier

import constants.AppConstants

import consolelog.ConsoleLogger

import contextmodules.ContextModule

import imageloading.ImageLoaderHolder

import immutables.CompactMap
import immutables.EntryChecks

import instances.InstanceRegistry

import integrations.EngagePushHelper
import integrations.MarketingPushHelper
import integrations.PostInitTasks
import integrations.SocialIntegration

import io.intercom.android.sdk.Intercom
import io.sentry.android.core.performance.e_2

import jobs.SdkJob

import linking.ButtonLinkerActions

import livechat.LiveChatConfig

import preferences.VennSharedPreferences

import prefstore.VennPreferences

import regions.DataRegion

import remotesettings.RemoteSettingsDefaults

import sdkconfig.LogConfig
import sdkconfig.NotificationIcons

import sdkcore.InitialisationTask
import sdkcore.InitializerMessage
import sdkcore.InstanceMessage
import sdkcore.SdkConfig

import sdkinstance.InstanceMeta
import sdkinstance.SdkInstance

import sdklogging.SdkLogger

import sdkmodules.SdkModule

import socialsdk.SocialSdk

import support.IntercomState

import tabs.TabBinder

import tasks.SdkTask

import timber.log.Timber

import validation.Checks

import workers.AppWorkerFactory

import workruntime.SharedUtils
import workruntime.WorkConfigurationProvider

/**
 * Acts as the process Application; getComponent hands out the same component instance that
 * initDependencies casts to AppComponent.
 */
class MainApplication : Application(), WorkConfigurationProvider, ProductCellView {
    /**
     * Built when the object is constructed, so componentInstance() can be called by getComponent
     * and by initDependencies without further setup.
     */
    val componentManager: AppComponentHolder =
        AppComponentHolder(ComponentSupplier(this, 4))

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun getComponent(): Any {
        return componentManager.componentInstance()
    }

    /**
     * Repeats the start-time guard from onCreate, so whichever check runs first sees c at 0L and
     * the other skips it. It also calls super.onCreate(): onCreate does not call it directly, so
     * the framework call is reached only through here.
     */
    fun initDependencies() {
        // Record the application start time once
        val uptimeMillis = SystemClock.uptimeMillis()
        val appStartMetrics = e_2.b()
        val applicationOnCreate = appStartMetrics.e
        // d and f are called only while c is still 0L; once c holds a non-zero value this branch
        // is skipped on later passes.
        if (applicationOnCreate.c == 0L) {
            applicationOnCreate.d(uptimeMillis)
            appStartMetrics.f(this)
        }
        // workersRegistered makes the component lookups and the worker map build happen at most
        // once per instance, even if initDependencies is called again.
        if (!workersRegistered) {
            workersRegistered = true

            val component = componentManager.componentInstance() as AppComponent
            // Both fields are lateinit; onCreate later reads them for the notification channel and
            // the fcmToken check, which would throw if this block had not run first.
            vennSharedPreferences = component.sharedPreferencesProvider.get() as VennSharedPreferences
            appConstants = component.appConstants()

            // Worker class names alternating with their factories
            val workerFactories = arrayOf<Any?>(
                "com.dorravex.android.ui.product.CalendarDoseReminderWorker", component.calendarDoseReminderWorkerFactory,
                "com.dorravex.android.ui.product.CalendarLogReminderWorker", component.calendarLogReminderWorkerFactory,
                "com.dorravex.android.application.PushNotificationTopicSubscriptionWorker", component.pushTopicSubscriptionWorkerFactory,
                "com.dorravex.android.ui.SharedPreferenceCleanerWorker", component.preferenceCleanerWorkerFactory,
                "com.dorravex.android.ui.product.SubscriptionReminderWorker", component.subscriptionReminderWorkerFactory,
            )
            // Each of the five name/factory pairs is passed to EntryChecks.requireEntry before the
            // map is built; the strings here repeat those in workerFactories and must stay in step
            // with them.
            EntryChecks.requireEntry("com.dorravex.android.ui.product.CalendarDoseReminderWorker", component.calendarDoseReminderWorkerFactory)
            EntryChecks.requireEntry("com.dorravex.android.ui.product.CalendarLogReminderWorker", component.calendarLogReminderWorkerFactory)
            EntryChecks.requireEntry("com.dorravex.android.application.PushNotificationTopicSubscriptionWorker", component.pushTopicSubscriptionWorkerFactory)
            EntryChecks.requireEntry("com.dorravex.android.ui.SharedPreferenceCleanerWorker", component.preferenceCleanerWorkerFactory)
            EntryChecks.requireEntry("com.dorravex.android.ui.product.SubscriptionReminderWorker", component.subscriptionReminderWorkerFactory)
            // The size 5 equals the number of name/factory pairs, half of the ten array slots;
            // adding a worker means adding its pair to the array, adding a requireEntry call and
            // raising this count to 6.
            val configuration =
                CompactMap
                    .create(
                        5,
                        workerFactories,
                        null
                    )
            workManagerInitializer = AppWorkerFactory(configuration)
        }

        // onCreate never calls super.onCreate() itself, so this call inside initDependencies is
        // the only path to it.
        super.onCreate()

        e_2.c(this)
    }

    /**
     * Runs the start-time guard, dependency setup and then each integration in turn; the
     * integration blocks do not depend on each other, but the notification channel and FCM steps
     * need the fields that initDependencies assigns.
     */
    override fun onCreate() {
        // Record the application start time once
        val uptimeMillis = SystemClock.uptimeMillis()
        val appStartMetrics = e_2.b()
        val applicationOnCreate = appStartMetrics.e
        if (applicationOnCreate.c == 0L) {
            applicationOnCreate.d(uptimeMillis)
            appStartMetrics.f(this)
        }
        // Must stay ahead of the notification-channel and fcmToken steps below, which read
        // lateinit fields set inside this call.
        initDependencies()
        val appComponent =
            AppImageLoaderFactory(this)

        // The factory is set and any cached loader is cleared under the ImageLoaderHolder class
        // lock, so code synchronizing on that lock never sees the new factory next to an old
        // loader.
        synchronized(ImageLoaderHolder::class.java) {
            ImageLoaderHolder.loaderFactory = appComponent
            ImageLoaderHolder.loader = null
        }

        SharedUtils.provider = DefaultCallbacks(18)

        val resources = resources

        // ChannelIO
        val chanID = resources.getString(R.string.channelIO_id)
        // ChannelIO is initialised, booted and shows its button only when channelIO_id is
        // non-empty; initialize runs before boot.
        if (chanID.isNotEmpty()) {
            Log.d("INTEGRATIONS", "ChannelIO Initialized")
            ChannelIO.initialize(this)

            val bootConfig: BootConfig = BootConfig.create(chanID)
            ChannelIO.boot(bootConfig)
            ChannelIO.showChannelButton()
        }

        // Assigned whether or not MoEngage is configured, so EngagePushHelper holds the
        // application in every case.
        EngagePushHelper.application = this
        val marketingKey = resources.getString(R.string.moEngage_app_id)
        val dataCenterString = resources.getString(R.string.moEngage_data_center)
        // mAppID reads the same resource as marketingKey, so the gate below and the blank checks
        // inside the lock test one value; a whitespace-only id passes isNotEmpty but then makes
        // isBlank throw IllegalStateException.
        val mAppID = resources.getString(R.string.moEngage_app_id)

        if (mAppID.isNotEmpty()) {
            Timber.tag("INTEGRATIONS")
            Timber.d("VennMoengage Initialized")

            // getIdentifier returns 0 when no drawable named ic_notification exists, and that
            // value is then used for both icons.
            val notificationIcon =
                resources.getIdentifier("ic_notification", "drawable", packageName)

            // Example: "dataCenter2" maps to DATA_CENTER_2, while an empty or unknown string such
            // as "dc2" falls back to DATA_CENTER_3.
            val dataCenter =
                when (dataCenterString) {
                    "dataCenter1" -> DataRegion.DATA_CENTER_1
                    "dataCenter2" -> DataRegion.DATA_CENTER_2
                    "dataCenter3" -> DataRegion.DATA_CENTER_3
                    "dataCenter4" -> DataRegion.DATA_CENTER_4
                    "dataCenter5" -> DataRegion.DATA_CENTER_5
                    "dataCenter6" -> DataRegion.DATA_CENTER_6
                    else -> DataRegion.DATA_CENTER_3
                }
            val moEngageInstance =
                TabBinder(this, marketingKey, dataCenter)

            // The same drawable id serves as both the small and the large icon.
            val smallAndLargeIcon = NotificationIcons(notificationIcon, notificationIcon)
            val config = (moEngageInstance.config as SdkConfig).pushConfig
            config.icons = smallAndLargeIcon

            val loggerConfiguration = LogConfig(5, true)
            (moEngageInstance.config as SdkConfig).logConfig = loggerConfiguration

            MoEngage()
            // Holding initializer.lock across the checks, registration and task submission keeps
            // two threads that use the same initializer from interleaving these steps.
            val initializer = MoEngage.a
            // Set up the SDK instance under the initializer's lock
            synchronized(initializer.lock) {
                val applicationContext = applicationContext
                ButtonLinkerActions.contextInfo = SharedUtils.readContextInfo(applicationContext)
                if (marketingKey.isBlank()) {
                    throw IllegalStateException("App-Id is empty, SDK cannot be initialised.")
                }
                val isDebug = SharedUtils.isDebug((moEngageInstance.config as SdkConfig).environmentConfig.environment)
                val sdkConfig = moEngageInstance.config as SdkConfig
                if (marketingKey.isBlank()) {
                    throw IllegalStateException("App-id cannot be blank.")
                }
                // Example: in a debug environment the id "abc" becomes "abc_DEBUG" in
                // sdkConfig.appId, while InstanceMeta keeps the plain "abc".
                val configuredAppId = if (isDebug) marketingKey + "_DEBUG" else marketingKey
                sdkConfig.appId = configuredAppId
                val instanceMeta = InstanceMeta(marketingKey, isDebug)
                val sdkInstance =
                    SdkInstance(instanceMeta, moEngageInstance.config as SdkConfig, RemoteSettingsDefaults.create())
                // When addInstance returns false, only an InstanceMessage is printed; no
                // initialisation job, task or lifecycle registration follows.
                if (!InstanceRegistry.addInstance(sdkInstance)) {
                    ConsoleLogger.print(0, null, null, InstanceMessage(initializer, sdkInstance, 0), 7)
                } else {
                    // The INITIALISATION job is submitted before SdkTask is executed and before
                    // AppLifecycleTracker is registered.
                    sdkInstance.taskHandler.submit(
                        SdkJob(
                            "INITIALISATION",
                            true,
                            InitialisationTask(sdkInstance, applicationContext, initializer, null, 0)
                        )
                    )
                    sdkInstance.taskHandler.execute(SdkTask(2, moEngageInstance, sdkInstance))
                    AppLifecycleTracker.register(this)
                    // A failure while logging is logged again with the exception and does not
                    // propagate out of the lock.
                    try {
                        SdkLogger.log(sdkInstance.logger, 3, null, null, InitializerMessage(initializer, 1), 6)
                        SdkLogger.log(sdkInstance.logger, 3, null, null, InstanceMessage(initializer, sdkInstance, 1), 6)
                        SdkLogger.log(sdkInstance.logger, 3, null, null, InitializerMessage(initializer, 2), 6)
                    } catch (e: Throwable) {
                        SdkLogger.log(sdkInstance.logger, 1, e, null, InitializerMessage(initializer, 3), 4)
                    }
                }
            }

            // Double-checked creation: the outer null test avoids locking once an instance exists,
            // and the ?: inside the lock keeps one made meanwhile by another thread.
            if (SdkModule.instance == null) {
                synchronized(SdkModule::class.java) {
                    SdkModule.instance = SdkModule.instance ?: SdkModule(0)
                }
            }

            val moduleContext = applicationContext
            // Uses the same double-checked pattern; initialise then runs on each pass with the
            // application context, whether the instance is new or existing.
            val contextModule = ContextModule.instance ?: synchronized(ContextModule::class.java) {
                val created = ContextModule.instance ?: ContextModule(0)
                ContextModule.instance = created
                created
            }
            contextModule.initialise(moduleContext)
        }

        // Adjust
        val adjustToken = resources.getString(R.string.adjust_token)

        // Runs whenever adjust_token is non-empty. The environment is fixed to "production", and
        // ActivityCallbacks(1) is registered after initSdk.
        if (adjustToken.isNotEmpty() && adjustToken.isNotEmpty()) {
            Log.d("INTEGRATIONS", "VennAdjust Initialized")
            val config = AdjustConfig(this, adjustToken, "production")
            Adjust.initSdk(config)
            registerActivityLifecycleCallbacks(ActivityCallbacks(1))
        }

        // Klaviyo
        val klaviyoToken = resources.getString(R.string.klaviyo_id)

        if (klaviyoToken.isNotEmpty()) {
            // MarketingPushHelper.apiKey is set only here. MessagingService checks that it is
            // non-empty before sending tokens to Klaviyo or showing Klaviyo pushes, so those paths
            // stay off when klaviyo_id is empty.
            MarketingPushHelper.apiKey = resources.getString(R.string.klaviyo_id)
            Klaviyo.initialize(resources.getString(R.string.klaviyo_id), this)
        }

        val appsFlyerToken = resources.getString(R.string.appsflyers_id)

        if (appsFlyerToken.isNotEmpty()) {
            Log.d("INTEGRATIONS", "AppsFlyer Initialized")

            // init receives a null listener, and TCF data collection and debug logging are
            // switched on right after it.
            AppsFlyerLib.getInstance().init(appsFlyerToken, null, this)
            AppsFlyerLib.getInstance().enableTCFDataCollection(true)
            AppsFlyerLib.getInstance().setDebugLog(true)
        }

        // Facebook
        val appFbId = resources.getString(R.string.app_fb_id)
        // appId and appName are stored even when empty, so SocialIntegration always holds the
        // current resource values.
        SocialIntegration.appId = appFbId

        val appFbName = resources.getString(R.string.app_fb_name)
        SocialIntegration.appName = appFbName

        // A non-empty id or a non-empty name is enough to enter this block.
        if (SocialIntegration.appId.isNotEmpty() || SocialIntegration.appName.isNotEmpty()) {
            Log.d("INTEGRATIONS", "Facebook Initialized")
            SocialSdk.isFullyInitialized = true

            val applicationId = SocialIntegration.appId
            Checks.requireNotEmpty(applicationId, "applicationId")
            SocialSdk.applicationId = applicationId
            SocialSdk.applicationName = SocialIntegration.appName
            SocialIntegration.eventsLogger = EventsLogger(this)
        }

        Timber.i("Setting up notification channel")

        val channelName: CharSequence = getString(R.string.default_notification_channel_name)
        // appConstants comes from initDependencies; MessagingService passes this same channel id
        // when it posts its own notifications.
        val mChannel =
            NotificationChannel(
                this.appConstants.notificationChannelId(),
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(mChannel)
        // The "all" topic subscription is requested on every start.
        FirebaseMessaging.getInstance().subscribeToTopic("all")

        // Reads the token that MessagingService.onNewToken stores under "fcmToken"; a null or
        // empty value triggers an explicit token request, and its result goes to
        // AppCallbacks(this, 5).
        val fcmToken = (this.vennSharedPreferences as VennPreferences).preferences.getString("fcmToken", "")

        if ((fcmToken ?: "").isEmpty()) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(AppCallbacks(this, 5))
        }

        // Live Chat
        val liveChatToken = getString(R.string.livechat_id)

        // Uses isBlank, so a whitespace-only livechat_id also skips setup; the config is only
        // stored in LiveChatHolder, with an empty custom-parameter map.
        if (!liveChatToken.isBlank()) {
            Log.d("INTEGRATIONS", "LiveChat Initialized")

            val liveChatConfig = LiveChatConfig()
            liveChatConfig.id = getString(R.string.livechat_id)
            liveChatConfig.customParams = HashMap()

            LiveChatHolder.config = liveChatConfig
        }

        // Intercom
        val intercomAppId = getString(R.string.intercom_app_id)

        // Intercom starts only when both the app id and the Android API key are non-empty;
        // otherwise IntercomState.initialized is left unchanged.
        if (intercomAppId.isNotEmpty()) {
            val intercomApiKey = getString(R.string.intercom_android_api_key)
            if (intercomApiKey.isNotEmpty()) {
                Intercom.initialize(this, intercomApiKey, intercomAppId)
                IntercomState.initialized = true
                Log.d("INTEGRATIONS", "Intercom Initialized")
            }
        }

        // Exponea
        val exponeaBaseUrl = getString(R.string.exponea_base_url)
        val exponeaProjectId = getString(R.string.exponea_project_id)
        val exponeaProjectToken = getString(R.string.exponea_project_token)
        val exponeaPublicToken = getString(R.string.exponea_public_token)

        // The base URL, project token and public token are all required; the project id only
        // decides automaticPushNotification. Example: project token "p" gives authorization "Token
        // p", while the configuration's projectToken receives the public token.
        if (exponeaProjectToken.isNotEmpty() && exponeaPublicToken.isNotEmpty() && exponeaBaseUrl.isNotEmpty()) {
            val authorization = "Token $exponeaProjectToken"
            val isDefaultAuthorization = exponeaProjectId.isNotEmpty()

            // create new configuration with required parameters
            val configuration = ExponeaConfiguration(
                projectToken = exponeaPublicToken,
                authorization = authorization,
                baseURL = exponeaBaseUrl,
                automaticPushNotification = isDefaultAuthorization
            )

            Exponea.init(this, configuration)
        }

        // Runs after all the integrations above have been set up.
        PostInitTasks.run(this)

        e_2.c(this)
    }

    /**
     * Assigned in initDependencies; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vennSharedPreferences: VennSharedPreferences

    lateinit var appConstants: AppConstants

    lateinit var workManagerInitializer: AppWorkerFactory

    /**
     * Starts false for each instance and is set only in initDependencies; nothing shown resets it.
     */
    var workersRegistered: Boolean = false
}
