/*
 * Runs the app's splash screen: it shows a loading animation or a static image, may play a splash
 * video, runs clone store detection, then starts up the app and opens the first screen. Two
 * conditions gate navigation. The first is a CountDownLatch of two: one slot is released when the
 * video finishes or is skipped, and the other when doStartup has a store config or fails to get
 * one. The second is loadingState, which must be true, so a playing loading animation must reach
 * its end. Control always goes from onCreate to doCloneStoreCheck, then doStartup, then
 * launchMainScreen.
 */
package com.dorravex.android.ui

import analytics.AnalyticsRepository
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import clonestore.CloneStoreDetectAndSwitchService
import com.klaviyo.analytics.Klaviyo
import com.dorravex.model.config.InfoConfig
import com.dorravex.model.config.ScreenConfigurations
import com.dorravex.model.shared.defaultJson
import core.LocalePreferences
import core.VennConfig
import core.VennSharedPreferences
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivitySplashBinding
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.CountDownLatch
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import navigation.FragmentRouter
import prefs.VennPreferences
import provider.ContextResourceProvider
import push.KlaviyoConfig
import rx.applySchedulers
import splash.SplashHelper
import startup.Startup
import startup.VennAppConfig
import timber.log.Timber
import tracking.SplashAnalytics
import util.ColorUtils

@AndroidEntryPoint
class SplashActivity : BaseActivity() {

    @Inject
    lateinit var router: FragmentRouter

    @Inject
    lateinit var vennConfig: VennConfig

    @Inject
    lateinit var cloneStoreDetectAndSwitchService: CloneStoreDetectAndSwitchService

    @Inject
    lateinit var splashAnalyticsA: SplashAnalytics

    @Inject
    lateinit var splashAnalyticsB: SplashAnalytics

    @Inject
    lateinit var analyticsRepository: AnalyticsRepository

    @Inject
    lateinit var vennSharedPreferences: VennSharedPreferences

    @Inject
    lateinit var splashHelper: SplashHelper

    @Inject
    lateinit var startup: Startup

    @Inject
    lateinit var localeSharedPreferences: LocalePreferences

    // Latch to track critical startup tasks
    private val startupLatch = CountDownLatch(2) // splash video and startup

    /**
     * True means nothing is holding navigation back. It is set false only while the loading
     * animation plays, and the animation's end listener sets it back to true.
     */
    private val loadingState = MutableStateFlow(true)
    private var splashBinding: ActivitySplashBinding? = null

    /**
     * Injected fields are only usable after super.onCreate, so every use of them comes after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splashBinding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(splashBinding!!.root)
        // The animation is used only if this file sits in the root of the assets folder; otherwise
        // the static image is shown and loadingState stays true.
        val foundFile = assets.list("")?.find { it == "splash_fragment_loading.json" }
        splashBinding?.splashAnimation?.visibility = if (foundFile != null) View.VISIBLE else View.GONE
        splashBinding?.splashImage?.visibility = if (foundFile != null) View.GONE else View.VISIBLE
        if (foundFile != null) {
            // Set before playback starts, so a launchMainScreen call that comes early still waits
            // for the animation's end.
            loadingState.value = false
            splashBinding?.splashAnimation?.setAnimation(foundFile)
            splashBinding?.splashAnimation?.playAnimation()
            splashBinding?.splashAnimation?.addAnimatorListener(createAnimationListener())
        }

        // Without a loaded or cached info config there is no splash video to check
        val appConfig = vennConfig as VennAppConfig
        // With no config in memory and none cached on disk, the video slot is released straight
        // away and the method returns. On this path the locale is never passed to analytics.
        if (appConfig.loadedInfoConfig == null && !appConfig.infoConfigCache.context.fileList().contains("infoConfig.json")) {
            startupLatch.countDown()
            doCloneStoreCheck()
            return
        }

        val splashVideo = vennConfig.theme.splashVideo
        // Detection runs on both paths, and its subscribers always go on to doStartup, which
        // releases the second latch slot.
        doCloneStoreCheck()

        // Check if splash video or start screen is enabled, it shows on every launch or onboarding is not done yet, and no override URL is set
        if ((splashVideo?.isDefault == false || vennConfig.infoConfig.screenConfigurations[ScreenConfigurations.StartScreen] != null)
            && (splashVideo?.displayOnlyOnFirstInstall == false
                    || !(vennSharedPreferences as VennPreferences).preferences.getBoolean("onboardingDone", false))
            && vennSharedPreferences.getOverrideURL() == null
        ) {

            val video = splashVideo?.video
            val videoLink = video?.url

            // The video slot must be released on every branch, or launchMainScreen would wait on
            // the latch forever.
            if (splashVideo != null && video != null && videoLink != null) {
                // The completion callback releases the video slot only after playback ends.
                splashBinding?.splashPlayer?.play(videoLink, false) { startupLatch.countDown() }
                splashBinding?.splashPlayer?.visibility = View.VISIBLE
            } else {
                startupLatch.countDown()
            }
        } else {
            startupLatch.countDown()
        }

        localeSharedPreferences.getLocale()?.let { analyticsRepository.setLocale(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Push intents are passed to Klaviyo only when an API key is configured.
        if (KlaviyoConfig.apiKey.isNotEmpty()) {
            Klaviyo.handlePush(intent)
        }
    }

    private fun createAnimationListener(): Animator.AnimatorListener {
        return object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                loadingState.value = true
            }
        }
    }

    /**
     * Decides whether to look up the store and region, then always hands control to doStartup on
     * this activity.
     */
    private fun doCloneStoreCheck() {
        val service = cloneStoreDetectAndSwitchService
        val isCloneStoreDetectionEnabled =
            (service.resourceProvider as ContextResourceProvider).context.resources.getBoolean(2131034122)
        val detection: Observable<Unit> =
            if (isCloneStoreDetectionEnabled && service.localePreferences.getRegion().isEmpty()) {
                Timber.i("Doing clone store detection")
                service.cloneStoreRepository.api.fetchStore("kxlGNaQKXTVl5xv")
                    .map { store -> store.publicDomain }
                    .doOnNext { publicDomain -> service.savePublicDomain(publicDomain) }
                    // a failed lookup continues with an empty domain
                    .onErrorReturnItem("")
                    .flatMap(
                        { publicDomain -> service.getSupportedRegions(publicDomain) },
                        { publicDomain, regions -> service.setRegion(publicDomain, regions) }
                    )
            } else {
                Timber.i("Skipping clone store detection")
                Observable.just(Unit)
            }
        // Startup runs on both success and error, so a failed detection never leaves the user
        // stuck on the splash screen.
        val disposable = detection.applySchedulers().subscribe(
            { doStartup(this) },
            { throwable ->
                Timber.e(throwable)
                doStartup(this)
            }
        )
        ColorUtils.addTo(disposable, disposables)
    }

    /**
     * Can be called more than once, once per config emission. Each call starts a coroutine that
     * waits for both gates before opening the start screen.
     */
    fun launchMainScreen() {
        lifecycleScope.launch {
            // The blocking await runs on the IO dispatcher, so the main thread stays free while
            // the video plays.
            withContext(Dispatchers.IO) { startupLatch.await() }
            // Suspends until the loading animation has ended, or returns at once if there was
            // none.
            loadingState.first { it }
            // The intent's data string, or an empty string when there is none, is passed as the
            // link for the router to open.
            openStartScreen(intent.dataString.orEmpty())
        }
    }

    /**
     * Launches navigation as a child of the calling coroutine, so it is cancelled with the
     * activity's lifecycle scope.
     */
    private fun CoroutineScope.openStartScreen(link: String): Job =
        launch {
            router.navigateFromSplash(this@SplashActivity, link)
        }

    companion object {
        /**
         * Starts the user observer, signs in again if credentials are stored, and loads the store
         * config. When the config succeeds or fails, it releases the startup latch slot and calls
         * launchMainScreen.
         */
        private fun doStartup(activity: SplashActivity) {
            val activityStartup = activity.startup
            val ignoreCacheArg = activity.intent.getBooleanExtra(
                "IGNORE_CACHE_ARG",
                false
            )

            Timber.i("Doing start up")
            // Every user change is forwarded to Startup for as long as its disposables live.
            val userDisposable = activityStartup.userProvider.userRepository.observeUser()
                .applySchedulers()
                .subscribe({ user -> activityStartup.onUserChanged(user) }, { Timber.e(it) })
            ColorUtils.addTo(userDisposable, activityStartup.disposables)

            // Sign in again with the stored credentials
            val credentials = activityStartup.credentialsPreferences
            val email = credentials.getEmail()
            val password = credentials.preferences.getString("password", null)
            // Re-sign-in is tried only when both the email and the password are non-empty.
            if (!email.isNullOrEmpty() && !password.isNullOrEmpty()) {
                val authRepository = activityStartup.authRepository
                // LATEST keeps only the newest sign-in result if the subscriber falls behind.
                val signInDisposable = Flowable.create(
                    { emitter -> authRepository.signIn(email, password, emitter) },
                    BackpressureStrategy.LATEST
                )
                    .toObservable()
                    .applySchedulers()
                    .subscribe({ activityStartup.onSignedIn(it) }, { Timber.e(it) })
                activityStartup.disposables.add(signInDisposable)
            }

            Timber.i("Fetching store config")
            val infoConfigRepository = activityStartup.infoConfigRepository
            val infoConfigCache = infoConfigRepository.cache
            val infoConfigSource: Observable<InfoConfig> =
                if (infoConfigCache.context.fileList().contains("infoConfig.json") && !ignoreCacheArg) {
                    try {
                        var json: String? = null
                        // A read failure leaves json null, and the branch below then fetches from
                        // the server.
                        try {
                            json = infoConfigCache.read()
                        } catch (e: Exception) {
                            // an unreadable cache falls back to the server below
                        }
                        Timber.i("Loaded info config from cache")
                        if (json != null) {
                            infoConfigRepository.fromJson(defaultJson.parseToJsonElement(json).jsonObject)
                        } else {
                            infoConfigRepository.fetchFromServer()
                        }
                    } catch (e: Throwable) {
                        Timber.i("Exception occurred while loading info config from cache - fetching from server")
                        Timber.e(e)
                        infoConfigRepository.fetchFromServer()
                    }
                } else {
                    Timber.i("Info config isn't cached - fetching from server")
                    // Only configs fetched from the server are written to the cache, so cached
                    // loads are not saved again.
                    infoConfigRepository.fetchFromServer()
                        .doOnNext { infoConfigRepository.saveToCache(it) }
                }

            // The config is applied before subscribers run, so the router sees it when the start
            // screen opens.
            val infoConfigDisposable = infoConfigSource
                .doOnNext { infoConfigRepository.updateInfoConfig(it) }
                .applySchedulers()
                .subscribe(
                    {
                        // Runs for each emitted config, releasing the startup slot and asking for
                        // navigation.
                        activity.startupLatch.countDown()
                        activity.launchMainScreen()
                    },
                    {
                        // A failed fetch still releases the latch, so the app leaves the splash.
                        Timber.e(it)
                        activity.startupLatch.countDown()
                        activity.launchMainScreen()
                    }
                )
            ColorUtils.addTo(infoConfigDisposable, activity.disposables)
        }
    }

    override fun screenName(): String = ""

}
