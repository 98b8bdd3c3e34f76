package com.welvalia.redtag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;

import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTLoginActivity;
import com.welvalia.redtag.analytics.RTAnalyticsTracker;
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

import java.util.concurrent.Callable;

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

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("redtag.base_url", server.baseUrl());
        System.setProperty("redtag.shop_url", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The application object is made again for every test, but statics live on; a real process
        // creates these once.
        forget(RTAnalyticsTracker.class, "sInstance");
        forget(RTLocationManager.class, "sharedLocationManager");
        java.lang.reflect.Field push = WebEngage.class.getDeclaredField("pushCallbacks");
        push.setAccessible(true);
        ((java.util.List<?>) push.get(null)).clear();
    }

    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field shared = owner.getDeclaredField(field);
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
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
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What language and country selection store for a UAE member who chose English. */
    protected void chooseEnglishAndUae() {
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
        chooseEnglishAndUae();
        RTLoginActivity login = Robolectric.buildActivity(RTLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_mobile_number)).setText("501234567");
        ((TextView) login.findViewById(R.id.login_password)).setText("Redtag@123");
        login.findViewById(R.id.login_submit).performClick();
        Intent home = nextStarted(login);
        assertEquals(RTHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Builds and shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
