/*
 * Base for the app's Robolectric tests: each test gets its own stub backend, and the helpers drive
 * the app through its real screens. startServer and stopServer bracket every test. stopServer also
 * lets in-flight requests finish and clears static singletons, so state from one test never
 * reaches the next. waitFor is the single synchronisation point: nextStarted, signInAs and
 * tapBanner all poll through it while pumping the main looper. submitSignIn stores the language
 * and country choices before building the sign-in screen, and post lets a test act as another
 * phone against the same backend.
 */
package com.welvalia.redtag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpClient;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTLoginActivity;
import com.welvalia.redtag.adapter.RTHomeImageAdapter;
import com.welvalia.redtag.analytics.RTAnalyticsTracker;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.managers.RTLocationManager;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.webengage.sdk.android.WebEngage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh replacement backend for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class RTTestBase {

    /**
     * Replaced by a new server for every test, usually on a different port.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port, so tests never clash over one.
        server = StubServer.start(0);
        // The app reads both URLs from these system properties, and the stub serves both.
        System.setProperty("redtag.base_url", server.baseUrl());
        System.setProperty("redtag.shop_url", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // Requests still under way get their answer first: refused, the app's HTTP client retries
        // them after SystemClock.sleep, which here moves the clock of the tests that follow.
        AsyncHttpClient client = ReflectionHelpers.getStaticField(RTNetworkManager.class, "client");
        ThreadPoolExecutor requests = (ThreadPoolExecutor) client.getThreadPool();
        // Polls every 10 ms for at most 5000 ms for active request threads; after that the server
        // stops regardless.
        long end = System.currentTimeMillis() + 5000;
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        server.stop();
        // The application object is made again for every test, but statics live on; a real process
        // creates these once.
        forget(RTAnalyticsTracker.class, "sInstance");
        forget(RTLocationManager.class, "sharedLocationManager");
        // The static callback list is emptied in place rather than nulled, so the field still
        // holds a list for the next test.
        java.lang.reflect.Field push = WebEngage.class.getDeclaredField("pushCallbacks");
        push.setAccessible(true);
        ((java.util.List<?>) push.get(null)).clear();
    }

    /**
     * Nulls a static field through reflection. setAccessible reaches private fields, and the null
     * target selects the static field.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field shared = owner.getDeclaredField(field);
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    protected void waitFor(Callable<Boolean> condition) {
        // The cap is 30 seconds; on timeout, fail throws an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                // Idling runs callbacks that other threads posted to the main looper, and the
                // sleep gives those threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected Intent nextStarted(final Activity activity) {
        // A one-element array lets the lambda keep the intent, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // condition both tests the intent and keeps it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What language and country selection store for a UAE member who chose English. */
    protected void chooseEnglishAndUae() {
        // These values go into the app's preferences before any screen is built, so screens find a
        // language and country already chosen.
        Context app = RuntimeEnvironment.getApplication();
        RTPreferenceUtils.setLanguage(app, "English");
        RTPreferenceUtils.setCountryId(app, "1");
        RTPreferenceUtils.setCountryCode(app, "971");
        RTPreferenceUtils.setCountrySlug(app, "Redtag UAE");
        RTPreferenceUtils.setOrgId(app, "101");
        RTPreferenceUtils.setPhone(app, "80073382");
    }

    /** Signs the seeded member 971501234567 in through the sign-in screen; returns the home intent. */
    protected Intent signInAsMember() {
        return signInAs("501234567", "Redtag@123");
    }

    /** Signs a seeded UAE member (mobile without 971) in through the sign-in screen; returns the home intent. */
    protected Intent signInAs(String mobile, String password) {
        // The home intent is whatever the sign-in screen starts next; a failed sign-in fails the
        // class-name check or times out in waitFor.
        Intent home = nextStarted(submitSignIn(mobile, password));
        assertEquals(RTHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Fills the sign-in screen in English for the UAE and submits it; returns the screen. */
    protected RTLoginActivity submitSignIn(String mobile, String password) {
        chooseEnglishAndUae();
        // setup runs the full lifecycle so the views exist before findViewById.
        RTLoginActivity login = Robolectric.buildActivity(RTLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_mobile_number)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // performClick runs the submit handler at once, and callers wait for the result through
        // nextStarted.
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    /** Taps the home banner at the position; returns what it opened. */
    protected Intent tapBanner(Activity home, int position) {
        ViewPager banners = home.findViewById(R.id.home_banner_pager);
        // The adapter can be set later than setup, so this waits for it.
        waitFor(() -> banners.getAdapter() != null);
        // Passing false skips the scroll animation so the page is current at once.
        banners.setCurrentItem(position, false);
        Fragment page = ((RTHomeImageAdapter) banners.getAdapter()).getItem(position);
        // Waits until the fragment at that position has a view to click.
        waitFor(() -> page.getView() != null);
        page.getView().findViewById(R.id.home_pager_image).performClick();
        return nextStarted(home);
    }

    protected static String text(View root, int id) {
        // Precondition: id names a TextView under root; otherwise this throws a
        // NullPointerException or ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // The decor view holds the whole window, so ids anywhere in the layout are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the barcode in the picture. */
    protected static String decode(Bitmap bitmap) throws Exception {
        // One ARGB int per pixel, row by row with a stride equal to the width; a 200x100 bitmap
        // gives 20000 values.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries each
        // format it supports; it throws NotFoundException when it finds no code.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Posts a JSON body to the backend as another phone would; returns the answer. */
    protected static JsonObject post(String endpoint, String body) throws Exception {
        // Uses the base URL that startServer set, so it only works inside a test; an endpoint
        // "a/b" becomes the base URL plus "/api/a/b".
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("redtag.base_url") + "/api/" + endpoint).openConnection();
        // setDoOutput makes the request a POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a 4xx or 5xx answer fails the
        // test instead of returning.
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // The answer has to be a JSON object; anything else throws.
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Builds and shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        // Gives a clear failure when the intent passed in is null.
        assertNotNull(intent);
        try {
            // The unchecked cast relies on the caller's target type; a mismatch shows up as a
            // ClassCastException where the result is assigned.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
