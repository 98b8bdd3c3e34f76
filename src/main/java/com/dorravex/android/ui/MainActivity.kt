/*
 * Hosts the app's main screen. It applies the configured locale, inflates a bottom-navigation
 * layout inside a Compose host, starts background loading through the tab and account view models,
 * and sets up analytics, chat and support SDKs from the app configuration. onCreate does this
 * setup and then launches handleLaunchIntent. That method settles analytics consent and then
 * routes to a deep-link target, to the remaining onboarding steps, or to start, login or
 * push-permission screens. setupBottomNavigation builds the tab bar and its badge views;
 * updateTabItemStyles then restyles titles, icons and badges on each selection, so it depends on
 * those badge views being in place. Flags in shared preferences for consent, permission and first
 * run decide which path later launches take.
 */
package com.dorravex.android.ui

import account.AccountViewModel
import binders.TabBinder
import blog.BlogPostFragment
import cache.CachedDataClearer
import callbacks.ActivityCallbacks
import colors.ColorUtils
import config.ShopifyCheckoutHelper
import core.ButtonLinker
import core.VennConfig
import core.VennSharedPreferences
import databinding.MainActivityBinding
import databinding.TabBarBinding
import destinations.ScreenDestination
import help.HelpDialog
import icons.TabIconLoader
import integrations.Constants
import integrations.ZendeskIntegration
import keyboard.KeyboardListenerHolder
import listeners.KeyboardVisibilityListener
import main.BaseVennActivity
import main.CalendarFragment
import main.ConciergeFragment
import main.NavigationListener
import main.OnBoardingNavigation
import main.OnBoardingStep
import main.TabBadgeView
import main.TabType
import main.TabsViewModel
import main.TypefaceProvider
import navigation.FragmentRouter
import occasions.OccasionsFragment
import preferences.LocaleSharedPreferences
import preferences.ShopifySharedPreferences
import routers.MainActivityRouter
import routers.SsoClient
import routing.DeepLinkType
import routing.DeepLinkTypeUtils
import routing.Router
import settings.SettingsViewModel
import start.StartFragment
import startup.AccountLoginFlow
import startup.StartupViewModel
import subscriptions.SubscriptionManagementFragment
import support.FreshchatIntegration
import tabs.TabbedContentHolder
import text.styledTabTitle
import views.updateViewHeight
import widgets.TabBarContainer
import com.dorravex.android.R
import com.dorravex.model.config.OnBoardNavigation
import com.dorravex.model.config.ScreenConfigurations
import com.dorravex.model.theme.VennStyles
import com.dorravex.android.application.PushNotificationTopicSubscriptionWorker
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerLib
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import zendesk.chat.Chat
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

/**
 * Every lateinit collaborator below must be assigned before onCreate's body runs. onCreate reads
 * vennConfig right after super.onCreate, and a lateinit read before assignment throws
 * UninitializedPropertyAccessException.
 */
class MainActivity : BaseVennActivity(), ActivityCallbacks {
    /**
     * Read by onCreate, handleLaunchIntent and the tab-bar methods for appConfig flags and theme
     * values.
     */
    lateinit var vennConfig: VennConfig

    /**
     * Used in handleLaunchIntent for blog posts, login, account, onboarding and push-permission
     * navigation.
     */
    lateinit var mainActivityRouter: MainActivityRouter

    /**
     * General router for deep-link targets. The HELP deep link and clearCachedData cast it to
     * FragmentRouter, so in those paths it must be one or the cast throws.
     */
    lateinit var router: Router

    /**
     * Holds the access token, consent choices, notification flags, customer, custType and
     * first-run markers that steer the launch routing and permission prompts.
     */
    lateinit var vennSharedPreferences: VennSharedPreferences

    lateinit var buttonLinker: ButtonLinker

    lateinit var shopifySharedPreferences: ShopifySharedPreferences

    lateinit var tabBarHelper: ShopifyCheckoutHelper

    lateinit var localeSharedPreferences: LocaleSharedPreferences

    lateinit var cachedDataClearer: CachedDataClearer

    lateinit var typefaces: TypefaceProvider

    lateinit var onBoardingNavigation: OnBoardingNavigation

    lateinit var tabAnimator: TabbedContentHolder

    lateinit var tabIconLoader: TabIconLoader

    lateinit var tabBinder: TabBinder

    /**
     * Created in onCreate; its callback hides the tab bar while the soft keyboard is open and
     * shows it again when the keyboard closes.
     */
    private lateinit var keyboardVisibilityListener: KeyboardListenerHolder

    /**
     * Created in onCreate; a successful appUpdateInfo task is what installs the tab bar's insets
     * listener.
     */
    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Reads the DEEP_LINK_ID extra of the launching intent on first access and caches it, so later
     * calls keep returning that first value for this activity instance.
     */
    private val deepLinkIdLazy = lazy {
        intent?.extras?.getString("DEEP_LINK_ID")
    }

    /**
     * True when a non-empty access token is stored. It is evaluated once and cached, and lets
     * handleLaunchIntent skip the start screen for users who already have a token.
     */
    private val startScreenShownLazy = lazy {
        !vennSharedPreferences.accessToken.isNullOrEmpty()
    }

    /**
     * The three requested* fields are written by openDiscoverTab just before it switches the
     * selected tab; requestedTab starts at defaultTabIndex.
     */
    var requestedTab: Int = defaultTabIndex

    var requestedTabAnimate: Boolean = false

    var requestedTabSkipLoad: Boolean = false

    lateinit var binding: MainActivityBinding

    /**
     * Lets onResume skip reloading on the first resume, because onCreate has already started the
     * same loads.
     */
    private var firstResume: Boolean = true

    /**
     * Registered with the fragment manager in onCreate and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private lateinit var navigationListener: NavigationListener

    /**
     * Activity-scoped view models from the viewModels delegate; each is created on its first
     * access and survives configuration changes.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()

    private val accountViewModel: AccountViewModel by viewModels()

    /**
     * Holds the tab list, tab ids, selected tab and the data loads started in onCreate and
     * onResume.
     */
    val tabsViewModel: TabsViewModel by viewModels()

    private val startupViewModel: StartupViewModel by viewModels()

    override fun screenName(): String {
        return ""
    }

    /**
     * Sets appropriate icon::title color for selected and unselected states
     */

    fun updateTabItemStyles(tabIndex: Int?) {
        // tabIndex is compared with each menu item id, not with a position. Only the first
        // tabs.size ids are visited, so with three tabs and five ids the last two are ignored. Ids
        // with no menu item or no tab entry are skipped.
        tabsViewModel.tabIds
            .take(tabsViewModel.tabs.size)
            .forEach { id ->
                val menuItem = binding.navView.menu.findItem(id)
                val tabItem = tabsViewModel.tabById(id)

                if (menuItem == null || tabItem == null) {
                    return@forEach
                }

                // Tabs flagged keepTitle keep their current title. Every other tab gets a styled
                // title that uses the selected font size, colour and type when its id equals
                // tabIndex, and the unselected ones otherwise.
                if (!tabItem.keepTitle) {
                    menuItem.title =
                        if (tabIndex != id) {
                            styledTabTitle(
                                tabItem.title,
                                vennConfig.theme.tabBarFontSize,
                                ColorUtils.parseColor(Color.BLACK, vennConfig.theme.tabBarFontColor.color),
                                vennConfig.theme.tabBarFontType,
                                typefaces,
                            )
                        } else {
                            styledTabTitle(
                                tabItem.title,
                                vennConfig.theme.tabBarFontSizeSelected,
                                ColorUtils.parseColor(Color.BLACK, vennConfig.theme.tabBarFontColorSelected.color),
                                vennConfig.theme.tabBarFontTypeSelected,
                                typefaces,
                            )
                        }
                }

                // Center Icon when using labelVisibilityMode : LABEL_VISIBILITY_UNLABELED sets label hidden
                binding.navView.setItemIconSizeRes(
                    if (tabItem.title.isEmpty() || vennConfig.theme.removeTabBarItemsText) {
                        // The icon size is set on the whole navigation view, not on this item, so
                        // the last tab visited decides it. An empty title or a theme that removes
                        // tab text selects the no-text size.
                        R.dimen.icon_size_without_text
                    } else {
                        R.dimen.icon_size_with_text
                    },
                )

                // Selected and unselected tabs use their own drawable and tint
                var setIcon: Drawable?

                if (tabIndex == id) {
                    // The selected tab uses selectedIcon with selectedTint, the others icon with
                    // tint. When applyTint is true the matching tint must be non-null or the !!
                    // throws. The colour filter is applied with SRC_ATOP directly on that
                    // drawable.
                    setIcon = tabItem.selectedIcon
                    if (tabItem.applyTint) {
                        val selectedTint = tabItem.selectedTint!!.toInt()
                        setIcon?.setColorFilter(
                            selectedTint,
                            PorterDuff.Mode.SRC_ATOP,
                        )
                    }
                } else {
                    setIcon = tabItem.icon
                    if (tabItem.applyTint) {
                        val tint = tabItem.tint!!.toInt()
                        setIcon?.setColorFilter(
                            tint,
                            PorterDuff.Mode.SRC_ATOP,
                        )
                    }
                }
                menuItem.icon = setIcon

                // Remove New badge when tab is selected
                val badge = binding.navView.findViewById<TabBarContainer>(tabItem.itemId)
                // The red-dot view is the TabBadgeView that setupBottomNavigation adds to each tab
                // container under this id. The safe calls below do nothing when that view or the
                // notification text is not found.
                val badgeRemover = badge.findViewById<TabBadgeView>(R.id.tab_red_dot)

                // Dot and notification text show on every unselected tab and are hidden on the
                // selected one; for example, selecting the second tab hides only that tab's dot
                // and text.
                badgeRemover?.setDotVisibility(tabIndex != id)
                val tabText = badge.findViewById<View?>(R.id.notification_text)
                tabText?.visibility =
                    if (tabIndex != id) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
    }

    companion object {
        /**
         * Initial value of requestedTab, before openDiscoverTab records a request.
         */
        const val defaultTabIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = applicationContext

        // Locale choice: with no enabled languages the system locale is left alone. Otherwise the
        // persisted languageSelected value is used if the enabled list contains it, else the first
        // enabled language. For example, enabled en and fr with a stored fr gives fr, while a
        // stored de or no stored value gives en.
        val vennPreferences =
            context.getSharedPreferences(
                "LOCALE_SHARED_PREFERENCES",
                Context.MODE_PRIVATE,
            )

        val selectedLocale =
            (vennConfig)
                .let { vennConfig ->
                    if (vennConfig.appConfig.enabledLanguages.isEmpty()) {
                        null
                    } else {
                        val persistedLang = vennPreferences.getString("languageSelected", null)

                        val localeLang = if (vennConfig.appConfig.enabledLanguages.contains(persistedLang)) {
                            persistedLang ?: Locale.getDefault().language
                        } else {
                            vennConfig.appConfig.enabledLanguages.first()
                        }
                        Locale(localeLang)
                    }
                }

        // Sets the chosen locale as the JVM default and on the base context's resources before the
        // layout is inflated below, so the inflated views pick it up.
        selectedLocale?.let {
            Locale.setDefault(it)
            val config: Configuration = baseContext.resources.configuration
            config.setLocale(it)
            baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        }

        // Back pops one fragment back-stack entry when there is one and otherwise finishes the
        // activity; the callback is always enabled and bound to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // If there are back-stack entries, leave the FragmentManager
                    // to decide what to do
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    } else {
                        finish()
                    }
                }
            },
        )

        // Create the view models together with the activity
        accountViewModel
        settingsViewModel

        // The callback reads binding, which is assigned further down, so it relies on binding
        // being set before any keyboard change is reported.
        keyboardVisibilityListener =
            KeyboardListenerHolder(this) { isKeyboardOpen: Boolean ->
                binding.navView.isVisible = !isKeyboardOpen
            }

        val decorView = window.decorView
        // The system bars are hidden only when the app config asks for fullscreen, using the older
        // systemUiVisibility flags.
        if (vennConfig.appConfig.isFullscreen) {
            // Hide the status and navigation bars
            decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }

        // The view-binding root is wrapped in a ComposeView through AndroidView, so the Compose
        // host is the content view. binding must be assigned before the factory runs, which
        // happens once the content is composed.
        val rootBinding = MainActivityBinding.inflate(layoutInflater)
        binding = rootBinding
        val contentView = ComposeView(this).apply {
            setContent {
                AndroidView(factory = { binding.root })
            }
        }

        setContentView(contentView)

        startupViewModel.launchScreenRoutingCoroutine()

        // SSO is set up only when both the auth0 domain and client id are non-empty; the values
        // and the SsoClient are stored on Constants for other code to read.
        val shopifyDomain = vennConfig.appConfig.auth0Domain
        val shopifyClientId = vennConfig.appConfig.auth0ClientId

        if (!shopifyDomain.isNullOrEmpty() && !shopifyClientId.isNullOrEmpty()) {
            Constants.CLIENT_ID = shopifyClientId
            Constants.DOMAIN = shopifyDomain
            Constants.ssoClient = SsoClient(shopifyClientId, shopifyDomain)
            Log.d("INTEGRATIONS", "SSO Initialized")
        }

        // Local data loads on the IO dispatcher in its own coroutine, so it runs alongside the
        // load below with no fixed order between them.
        lifecycleScope.launch(Dispatchers.IO) {
            tabsViewModel.loadLocalData()
        }

        // The try only covers starting the coroutine; exceptions thrown inside the launched blocks
        // are not caught by it.
        try {
            // loadData and bag run one after the other. invokeOnCompletion then starts the
            // first-page loads, whether that job completed normally, failed or was cancelled.
            lifecycleScope.launch {
                tabsViewModel.loadData()
                tabsViewModel.bag()
            }.invokeOnCompletion {
                lifecycleScope.launch {
                    // If any screen is configured as Discover, the Discover and Blog first pages
                    // both load; otherwise a Blog screen loads only Blog. Feed, products and
                    // events load in every case.
                    if (vennConfig.appConfig.screenConfigurations.values.any {
                            it == VennStyles.Discover
                        }
                    ) {
                        tabsViewModel.loadFirstPageOfDiscover()
                        tabsViewModel.loadFirstPageOfBlog()
                    } else {
                        if (vennConfig.appConfig.screenConfigurations.values.any {
                                it == VennStyles.Blog
                            }
                        ) {
                            tabsViewModel.loadFirstPageOfBlog()
                        }
                    }
                    accountViewModel.loadFirstPageOfFeed()
                    accountViewModel.loadFirstPageOfProducts()
                    accountViewModel.loadFirstPageOfEvents()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        // checking for updates
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        // Registered with recursive set to false, so only fragments of the activity's own fragment
        // manager are reported, not nested child fragments.
        navigationListener = NavigationListener(binding.navView, supportFragmentManager)
        // A one-time push-topic subscription job is enqueued on every onCreate, including each
        // recreation after a configuration change.
        WorkManager.getInstance(applicationContext).enqueue(
            OneTimeWorkRequest.Builder(PushNotificationTopicSubscriptionWorker::class.java)
                .build(),
        )
        supportFragmentManager.registerFragmentLifecycleCallbacks(navigationListener, false)
        // Only after app update info loads successfully does the tab bar get an insets listener.
        // That listener returns the insets with the bottom system inset replaced by 0 and the
        // other sides unchanged.
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener {
                binding.navView.setOnApplyWindowInsetsListener { _, insets ->
                    insets.replaceSystemWindowInsets(
                        insets.systemWindowInsetLeft,
                        insets.systemWindowInsetTop,
                        insets.systemWindowInsetRight,
                        0,
                    )
                }
            }

        // lifecycleScope runs on the main dispatcher, so handleLaunchIntent can show the consent
        // dialog and fragments from here.
        lifecycleScope.launch {
            handleLaunchIntent()
        }

        // The runtime notification permission exists from API 33. A granted permission is recorded
        // as already asked. If it is not granted, the prompt appears only when it was never asked
        // and neither an onboarding NOTIFICATIONS step nor a PushPermissions screen is configured
        // to ask instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val permissionGranted = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

            if (permissionGranted) {
                vennSharedPreferences.isAskNotificationPermission = true
            }
            if (!permissionGranted) {
                if (!vennSharedPreferences.isAskNotificationPermission) {
                    //if already managed through onboarding or dedicated configuration to be managed by PushPermissions screen
                    var notificationOnboard = vennConfig.appConfig.onBoardNavigation?.contains(
                        OnBoardNavigation.NOTIFICATIONS,
                    ) ?: false
                    val screenConfigurationContainsPushPermissions = vennConfig.appConfig.screenConfigurations.containsKey(ScreenConfigurations.PushPermissions)
                    if (!notificationOnboard && !screenConfigurationContainsPushPermissions) {
                        // This request code must match the one checked in
                        // onRequestPermissionsResult, or the answer will not be stored.
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            1339,
                        )
                    }
                }
            }
        }

        // Each Zendesk value comes from appConfig first and from chatConfig.zendeskConfig only
        // when the top-level value is null. An empty top-level string is therefore kept, and it
        // blocks initialisation below.
        val zendeskURL = vennConfig.appConfig.zendeskUrl
            ?: vennConfig.appConfig.chatConfig?.zendeskConfig?.zendeskUrl

        val appId = vennConfig.appConfig.zendeskAppId
            ?: vennConfig.appConfig.chatConfig?.zendeskConfig?.zendeskAppId

        val clientId = vennConfig.appConfig.zendeskClientId
            ?: vennConfig.appConfig.chatConfig?.zendeskConfig?.zendeskClientId

        val accountKey = vennConfig.appConfig.chatConfig?.zendeskConfig?.zendeskAccountKey

        // Support needs URL, app id and client id all non-empty. The identity is anonymous, and
        // ZendeskIntegration.isInitialized is set after these calls.
        if (zendeskURL != null && zendeskURL.isNotEmpty() && appId != null && appId.isNotEmpty() && clientId != null && clientId.isNotEmpty()) {
            Zendesk.INSTANCE.init(applicationContext, zendeskURL, appId, clientId)
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
            Support.INSTANCE.init(Zendesk.INSTANCE)
            ZendeskIntegration.isInitialized = true

            Log.d("INTEGRATIONS", "Zendesk Initialized")
        }

        // Chat is initialised independently of Support and needs only the account key from
        // chatConfig.
        if (accountKey != null && accountKey.isNotEmpty()) {
            Chat.INSTANCE.init(applicationContext, accountKey)
        }

        val freshChatDomain = vennConfig.appConfig.freshChatDomain

        val freshChatApp = vennConfig.appConfig.freshChatAppID
        val freshChatKey = vennConfig.appConfig.freshChatAppKey

        // Freshchat starts only when domain, app id and key are all non-empty, with camera capture
        // and gallery selection turned off in its config; FreshchatIntegration.isInitialized is
        // set afterwards.
        if (freshChatDomain != null && freshChatDomain.isNotEmpty() && freshChatApp != null && freshChatApp.isNotEmpty() && freshChatKey != null && freshChatKey.isNotEmpty()) {
            val config = FreshchatConfig(freshChatApp, freshChatKey).apply {
                domain = freshChatDomain
                isCameraCaptureEnabled = false
                isGallerySelectionEnabled = false
            }

            Freshchat.getInstance(
                applicationContext,
            ).init(config)

            FreshchatIntegration.isInitialized = true
        }
    }
    override fun onDestroy() {
        // Unregisters the fragment callbacks registered in onCreate before the superclass tears
        // the activity down.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(navigationListener)
        keyboardVisibilityListener.view.viewTreeObserver.removeOnGlobalLayoutListener(
            KeyboardVisibilityListener()
        )

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each POST_NOTIFICATIONS result stores notifications as enabled on a grant and disabled
        // on a denial; other permissions are ignored. The asked flag is set afterwards whatever
        // the answer, even when the arrays are empty because the request was cancelled, so
        // onCreate does not prompt again.
        if (requestCode == 1339) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.POST_NOTIFICATIONS &&
                    grantResults[i] == PackageManager.PERMISSION_GRANTED
                ) {
                    vennSharedPreferences.setNotificationsEnabled(true)
                } else if (permissions[i] == Manifest.permission.POST_NOTIFICATIONS &&
                    grantResults[i] == PackageManager.PERMISSION_DENIED
                ) {
                    vennSharedPreferences.setNotificationsEnabled(false)
                }
            }
            vennSharedPreferences.isAskNotificationPermission = true
        }
    }

    /**
     * Returns the cached DEEP_LINK_ID extra, or null when the launching intent had none.
     */
    fun getDeepLinkId(): String? {
        return deepLinkIdLazy.value
    }

    override fun onResume() {
        super.onResume()

        appUpdateManager.appUpdateInfo.addOnSuccessListener { }
        // The first resume follows onCreate, which already loads. Later resumes reload local data
        // and then bag on IO, unless a fragment tagged lockscreen exists and is visible.
        if (!firstResume) {
            val lockScreen =
                supportFragmentManager.findFragmentByTag("lockscreen")
            if (lockScreen == null || !lockScreen.isVisible) {
                lifecycleScope.launch(Dispatchers.IO) {
                    tabsViewModel.loadLocalData()
                    tabsViewModel.bag()
                }
            }
        }
        firstResume = false
    }

    fun openDiscoverTab(index: Int, animate: Boolean, skipLoad: Boolean) {
        // Stores the requested index and flags, then selects the first tab of type Discover, or
        // R.id.discoverFragment when no tab has that type. Setting selectedItemId fires the item
        // listener from setupBottomNavigation, which restyles the tabs.
        this.requestedTab = index
        this.requestedTabAnimate = animate
        this.requestedTabSkipLoad = skipLoad
        // set tab based on type
        binding
            .navView
            .selectedItemId = (
            tabsViewModel
                .tabs
                .firstOrNull {
                    it.type == TabType.Discover
                }?.itemId ?: R.id.discoverFragment
            )
    }

    fun handleLaunchIntent() {
        // When the stored country, uppercased, is in this list, analytics depend on a GDPR
        // decision. For any other country, AppsFlyer starts with non-GDPR consent and Firebase
        // collection is enabled.
        val countryListForConsentValidations = listOf(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IS", "IT",
            "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", "CH", "GB",
        )

        if (countryListForConsentValidations.contains(localeSharedPreferences.country.uppercase())) {
            // Once isAskForGdprConsent is true, the stored choices are reapplied without asking.
            // AppsFlyer starts only if it is configured, with the same stored flag passed for both
            // consent arguments, and Firebase collection follows the stored value.
            if (vennSharedPreferences.consent.isAskForGdprConsent) {
                if (vennConfig.appConfig.appsFlyerConfig != null) {
                    val consentData = AppsFlyerConsent.forGDPRUser(
                        vennSharedPreferences.consent.appsflyerConsentDataUsage,
                        vennSharedPreferences.consent.appsflyerConsentDataUsage,
                    )
                    AppsFlyerLib.getInstance().setConsentData(consentData)
                    AppsFlyerLib.getInstance().start(this)
                }
                FirebaseAnalytics.getInstance(this).let {
                    it.setAnalyticsCollectionEnabled(vennSharedPreferences.consent.firebaseCollectionEnabled)
                }
            } else {
                // Otherwise a non-cancellable dialog forces a yes or no. Yes stores and applies
                // true, no stores and applies false. In both handlers the AppsFlyer block,
                // including setting the asked flag, runs only when AppsFlyer is configured, while
                // Firebase is always updated.
                val dialogBuilder =
                    AlertDialog.Builder(this)
                dialogBuilder.setCancelable(false)
                dialogBuilder.setTitle(getString(R.string.gdpr_title, getString(R.string.app_name)))
                dialogBuilder.setMessage(R.string.gdpr_message)
                dialogBuilder.setPositiveButton(R.string.yes) { dialog, _ ->
                    dialog.dismiss()
                    if (vennConfig.appConfig.appsFlyerConfig != null) {
                        vennSharedPreferences.consent.isAskForGdprConsent = true
                        vennSharedPreferences.consent.appsflyerConsentDataUsage = true
                        AppsFlyerLib.getInstance().setConsentData(
                            AppsFlyerConsent.forGDPRUser(
                                vennSharedPreferences.consent.appsflyerConsentDataUsage,
                                vennSharedPreferences.consent.appsflyerConsentDataUsage,
                            ),
                        )
                        AppsFlyerLib.getInstance().start(this)
                    }
                    FirebaseAnalytics.getInstance(this)
                        .setAnalyticsCollectionEnabled(true)
                    vennSharedPreferences.consent.firebaseCollectionEnabled = true
                }
                dialogBuilder.setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                    if (vennConfig.appConfig.appsFlyerConfig != null) {
                        vennSharedPreferences.consent.isAskForGdprConsent = true
                        vennSharedPreferences.consent.appsflyerConsentDataUsage = false
                        AppsFlyerLib.getInstance().setConsentData(
                            AppsFlyerConsent.forGDPRUser(
                                vennSharedPreferences.consent.appsflyerConsentDataUsage,
                                vennSharedPreferences.consent.appsflyerConsentDataUsage,
                            ),
                        )
                        AppsFlyerLib.getInstance().start(this)
                    }
                    FirebaseAnalytics.getInstance(this)
                        .setAnalyticsCollectionEnabled(false)
                    vennSharedPreferences.consent.firebaseCollectionEnabled = false
                }
                val dialog: AlertDialog = dialogBuilder.create()
                dialog.show()
            }
        } else {
            AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forNonGDPRUser())
            AppsFlyerLib.getInstance().start(applicationContext)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        }

        // Deep links: when the DEEP_LINK_TYPE extra is a DeepLinkType, only that target is opened
        // and the onboarding and start-screen routing below is skipped.
        if (intent
                .extras
                ?.getSerializable("DEEP_LINK_TYPE") is DeepLinkType
        ) {
            when (
                intent.extras
                    ?.getSerializable("DEEP_LINK_TYPE") as? DeepLinkType?
            ) {
                // A missing id falls back to an empty string for blog, product, account and
                // chat-article links. A chat link without an id does nothing.
                DeepLinkType.BLOG -> {
                    // get blog id
                    val blogFragment = BlogPostFragment()
                    blogFragment.arguments = bundleOf(
                        "BLOG_POST_ID" to (getDeepLinkId() ?: ""),
                    )
                    mainActivityRouter.showFragment(blogFragment, null, true)
                }
                DeepLinkType.CHAT -> {
                    getDeepLinkId()?.let { router.openChat(it) }
                }
                DeepLinkType.PRODUCT -> {
                    router.openProduct(getDeepLinkId() ?: "")
                }
                DeepLinkType.ACCOUNT -> {
                    router.openAccount(getDeepLinkId() ?: "")
                }
                DeepLinkType.SHOP -> {
                    router.openShop()
                }
                DeepLinkType.ORDERS -> {
                    router.showFragment(
                        SubscriptionManagementFragment(),
                        "SubscriptionManagement",
                    )
                }
                DeepLinkType.CALENDAR -> {
                    val calendarFragment = CalendarFragment()
                    router.showFragment(
                        calendarFragment,
                        "Calendar",
                    )
                }
                DeepLinkType.CONCIERGE -> {
                    val concierge = ConciergeFragment()
                    router.showFragment(
                        concierge,
                        "Concierge",
                    )
                }
                // Basket opens the account screen with the basket only when full login is enabled
                // and a customer is stored; otherwise it opens login with the same destination.
                DeepLinkType.BASKET -> {
                    if (shopifySharedPreferences.isFullLoginEnabled && vennSharedPreferences.customer != null) {
                        mainActivityRouter.showAccount(
                            ScreenDestination.WithBasket,
                            false,
                        )
                    } else {
                        mainActivityRouter.showLogin(
                            ScreenDestination.WithBasket,
                        )
                    }
                }
                DeepLinkType.DISCOVER -> {
                    router.openDiscover(false)
                }
                DeepLinkType.OCCASIONS -> {
                    val occasionsFragment = OccasionsFragment()
                    router.showFragment(
                        occasionsFragment,
                        "occasions",
                    )
                }
                DeepLinkType.CONCIERGE_LINK -> {
                    val conciergeLinks = vennConfig.appConfig.conciergeLinks
                    // Uses the first configured concierge link whose requiredTag is among the
                    // customer's tags. With no stored customer or no match the list is empty, and
                    // the start screen is shown instead.
                    val conciergeLink =
                        conciergeLinks
                            .filter { conciergeLink ->
                                vennSharedPreferences.customer?.tags?.contains(conciergeLink.requiredTag) ?: false
                            }

                    if (conciergeLink.isNotEmpty()) {
                        buttonLinker.linkButton(conciergeLink.first())
                    } else {
                        val startFragment = StartFragment()
                        router.showFragment(
                            startFragment,
                            "StartFragment",
                        )
                    }
                }
                DeepLinkType.CHAT_ARTICLE -> {
                    // The deep link id is passed as both arguments.
                    router.openChatArticle(getDeepLinkId() ?: "", getDeepLinkId() ?: "")
                }
                DeepLinkType.HELP -> {
                    // Assumes router is a FragmentRouter, whose activity's fragment manager shows
                    // the dialog; any other router makes this cast throw.
                    HelpDialog().show(
                        (router as FragmentRouter).activity.supportFragmentManager,
                        null,
                    )
                }
                DeepLinkType.TABS -> {
                    try {
                        // The id is parsed as a tab index for selectTabByIndex. A missing id gives
                        // 0. A non-numeric id throws NumberFormatException, which is swallowed, so
                        // the selected tab stays the same.
                        selectTabByIndex(getDeepLinkId()?.toInt() ?: 0)
                    } catch (e: Exception) {
                    }
                }

                else -> {
                }
            }
        } else if (vennConfig.appConfig.onBoardNavigation != null) {
            // Drop onboarding steps that were already handled
            val steps = onBoardingNavigation.steps
            // Remaining steps are the configured steps without NOTIFICATIONS when notifications
            // are already managed, and without START when full login is on. For example, START,
            // NOTIFICATIONS and one other step, with both conditions true, leave only that other
            // step. Null or empty steps give an empty list, and navigation is then asked for NEXT.
            onBoardingNavigation.remainingSteps =
                if (!steps.isNullOrEmpty()) {
                    steps.toMutableList().apply {
                        if (contains(OnBoardNavigation.NOTIFICATIONS) &&
                            onBoardingNavigation.vennSharedPreferences.notificationsManaged
                        ) {
                            remove(OnBoardNavigation.NOTIFICATIONS)
                        }
                        if (contains(OnBoardNavigation.START) &&
                            onBoardingNavigation.shopifySharedPreferences.isFullLoginEnabled
                        ) {
                            remove(OnBoardNavigation.START)
                        }
                    }
                } else {
                    emptyList()
                }
            mainActivityRouter.navigateOnBoarding(OnBoardingStep.NEXT)
        } else {
            (vennConfig)
                .let { vennConfig ->

                    if (vennConfig.appConfig.showSettingsAtStart &&
                        !vennSharedPreferences.firstSettingsShown
                    ) {
                        // When settings must show at start and have not been shown yet, routing
                        // stops here. It only waits for showSettings to become true to mark them
                        // shown, with the observer tied to this activity's lifecycle.
                        settingsViewModel.showSettings.observe(this) {
                            if (it) {
                                vennSharedPreferences.firstSettingsShown = true
                            }
                        }
                    } else {
                        if (vennConfig.appConfig.screenConfigurations.containsKey(
                                ScreenConfigurations.StartScreen,
                            )
                        ) {
                            // With a StartScreen configured and no stored custType, a user without
                            // an access token sees StartFragment unless the start style is Tao and
                            // full login is on. For example, Tao with full login off still shows
                            // it, and any other style always shows it.
                            if (vennSharedPreferences.custType == null) {
                                if (!startScreenShownLazy.value) {
                                    if ((
                                            vennConfig.appConfig.screenConfigurations[
                                            ScreenConfigurations.StartScreen,
                                            ] ==
                                                VennStyles.Tao &&
                                                !shopifySharedPreferences.isFullLoginEnabled
                                        ) ||
                                        vennConfig.appConfig.screenConfigurations[
                                        ScreenConfigurations.StartScreen,
                                        ] != VennStyles.Tao
                                    ) {
                                        val startFragment = StartFragment()
                                        router.showFragment(
                                            startFragment,
                                            "StartFragment",
                                        )
                                    }
                                }
                            } else {
                                // With a stored custType, a required account without full login
                                // forces app login; otherwise the stored custType is passed to
                                // buttonLinker.
                                if (vennConfig.appConfig.accountRequired &&
                                    !shopifySharedPreferences.isFullLoginEnabled
                                ) {
                                    mainActivityRouter.showLogin(
                                        ScreenDestination.NoToolbar,
                                        AccountLoginFlow.AppLogin,
                                    )
                                } else {
                                    vennSharedPreferences.custType?.let { custType ->
                                        buttonLinker.linkButton(
                                            custType,
                                        )
                                    }
                                }
                            }
                        } else {
                            if (vennConfig.appConfig.accountRequired &&
                                !shopifySharedPreferences.isFullLoginEnabled
                            ) {
                                // start login or signup
                                mainActivityRouter.showLogin(
                                    ScreenDestination.NoToolbar,
                                    AccountLoginFlow.AppLogin,
                                )
                            } else {
                                // Push permissions are shown only if the theme has a notifications
                                // theme, notifications are not yet managed and a PushPermissions
                                // screen is configured.
                                val vennStyles = vennConfig.theme
                                if (vennStyles.notificationsTheme != null &&
                                    !vennSharedPreferences.notificationsManaged &&
                                    vennConfig.appConfig
                                        .screenConfigurations[ScreenConfigurations.PushPermissions] != null
                                ) {
                                    mainActivityRouter.showPushPermissions()
                                }
                            }
                        }
                    }
                }

            // The navigateAccount extra is handled only on this path, with no deep link and no
            // onboarding, and after the routing above.
            if (intent.extras?.getBoolean("navigateAccount") == true) {
                mainActivityRouter.showAccount(
                    ScreenDestination.WithBasket,
                    false,
                )
            }
        }
    }

    fun selectTabByIndex(tabIndex: Int) {
        // Maps positions 0 to 4 to fixed menu item ids, regardless of which tabs tabsViewModel
        // holds; any other index is only logged. Setting the id fires the item listener set in
        // setupBottomNavigation.
        val bottomNavigationView: BottomNavigationView = binding.navView
        when (tabIndex) {
            0 -> {
                bottomNavigationView.selectedItemId = R.id.tabCalendarFragment
            }
            1 -> {
                bottomNavigationView.selectedItemId = R.id.discoverFragment
            }
            2 -> {
                bottomNavigationView.selectedItemId = R.id.tabBagFragment
            }
            3 -> {
                bottomNavigationView.selectedItemId = R.id.tabExploreFragment
            }
            4 -> {
                bottomNavigationView.selectedItemId = R.id.tabAccountFragment
            }
            else -> {
                Timber.e("Could not navigate to tab: $tabIndex")
            }
        }
    }

    fun clearCachedData() {
        // Clears cached data before resetting navigation; router must be a FragmentRouter or the
        // cast throws.
        cachedDataClearer.clear()
        (router as FragmentRouter).resetNavigation()
    }

    /**
     * Setup the bottom navigation bar
     */

    fun setupBottomNavigation() {
        binding.navView.let {
            // The listener is set before the menu and the initial selection, so selecting a tab
            // below already restyles the tabs; returning true accepts every selection.
            it.setOnItemSelectedListener { item ->
                updateTabItemStyles(item.itemId)
                true
            }

            it.maxItemCount
            try {
                // The menu resource follows the tab count: three and four tabs have their own
                // menus, and any other count uses the default menu. Inflation errors are
                // swallowed.
                when (tabsViewModel.tabs.size) {
                    3 -> {
                        it.inflateMenu(R.menu.main_menu_three)
                    }
                    4 -> {
                        it.inflateMenu(R.menu.main_menu_four)
                    }
                    else -> {
                        // consistent with default main menu
                        it.inflateMenu(R.menu.main_menu)
                    }
                }
            } catch (e: Exception) {
            }

            // Selecting the initial tab fires the listener, but the badge views do not exist yet,
            // which is why updateTabItemStyles runs again at the end.
            it.selectedItemId = tabsViewModel.selectedTabId()

            // Icon tint: when the design resource allows icon tint, any tab with both icons clears
            // the tint so custom drawables keep their colours, and otherwise the current tint list
            // is kept. When the resource is false, the tint is cleared.
            var tint: ColorStateList? = null
            if (it.resources.getBoolean(R.bool.design_bottom_navigation_apply_icon_tint)) {
                if (
                    tabsViewModel.tabs
                        .any { tab -> tab.icon != null && tab.selectedIcon != null }
                ) {
                    tint = null
                } else {
                    tint = it.itemIconTintList
                }
            }
            it.itemIconTintList = tint
            // Unlabeled mode pairs with updateTabItemStyles choosing the no-text icon size when
            // the theme removes tab text.
            it.labelVisibilityMode =
                if (vennConfig.theme.removeTabBarItemsText) {
                    NavigationBarView.LABEL_VISIBILITY_UNLABELED
                } else {
                    NavigationBarView.LABEL_VISIBILITY_LABELED
                }
            // The background colour is set only when a colour string is configured; otherwise the
            // layout's background stays.
            if (vennConfig.theme.tabBarBackgroundColor.color.isNotEmpty()) {
                it.setBackgroundColor(
                    ColorUtils.parseColor(
                        Color.BLACK,
                        vennConfig.theme.tabBarBackgroundColor.color,
                    ),
                )
            }

            // A configured tab-bar text yOffset becomes a bottom padding of minus that many dp,
            // converted by dpToPx; a yOffset of 4 gives a -4 dp padding. The bar height is then
            // set from the with-text padding dimension.
            if (vennConfig.theme.tabBar?.text != null) {
                vennConfig.theme.tabBar?.text?.yOffset?.let { yOffset ->
                    it.setPadding(0, 0, 0, DeepLinkTypeUtils.dpToPx(-yOffset.toInt()))
                }

                val padding =
                    it.resources.getDimensionPixelSize(
                        R.dimen.bottom_navigation_bar_item_padding_with_text,
                    )
                updateViewHeight(padding, it)
            }

            // Collects the tab stream for as long as the activity's lifecycle scope lives and
            // reloads the tab icons on each emission.
            lifecycleScope.launch {
                tabAnimator.observe(tabsViewModel).collect { tabs ->
                    tabIconLoader.load(
                        tabsViewModel,
                        this@MainActivity,
                        tabs,
                    )
                }
            }

            // Adds one badge view to the TabBarContainer of each visible tab id. Its id
            // tab_red_dot is how updateTabItemStyles finds it. Every id among the first tabs.size
            // must resolve to a tab, since tabItem is asserted non-null.
            for (tabId in tabsViewModel.tabIds.take(tabsViewModel.tabs.size)) {
                val tabItemBadgeView =
                    TabBadgeView(this@MainActivity, null, 0)

                // Inflated with attachToParent set to true, so the tab bar layout becomes a child
                // of the badge view.
                tabItemBadgeView.binding =
                    TabBarBinding.inflate(
                        LayoutInflater.from(this@MainActivity),
                        tabItemBadgeView,
                        true,
                    )
                tabItemBadgeView.id = R.id.tab_red_dot
                tabItemBadgeView.setup(vennConfig.theme.tabBar)

                val tabItem = tabsViewModel.tabById(tabId)

                val containerIndex =
                    binding
                        .navView
                        .findViewById<TabBarContainer>(
                            (tabItem!!.itemId),
                        )
                containerIndex.addView(tabItemBadgeView)
            }

            // Restyles again now that the badge views exist, so the dots match the selected tab.
            updateTabItemStyles(tabsViewModel.selectedTabId())
        }
    }

    fun updateTabBarVisibility(dy: Float) {
        // Does nothing unless hideTabBarOnDownwardsScroll is set. A dy of 0 or more restores the
        // full bar height from its dimension, and a negative dy sets the height to 0; for example,
        // dy 12 shows the bar and dy -3 collapses it. The else-if branch is reached only for
        // negative dy.
        if (vennConfig.appConfig.hideTabBarOnDownwardsScroll) {
            if (dy >= 0) {
                val bottomNavigationBar: BottomNavigationView = binding.navView
                val bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height)
                updateViewHeight(bottomMargin, bottomNavigationBar)
            } else if (dy <= 0) {
                val bottomNavigationBar: BottomNavigationView = binding.navView
                val bottomMargin = 0
                updateViewHeight(bottomMargin, bottomNavigationBar)
            }
        }
    }
}
