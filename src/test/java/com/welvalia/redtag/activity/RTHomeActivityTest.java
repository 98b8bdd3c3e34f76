/*
 * Covers the signed-in home screen. It loads banners and points, keeps the member's points and
 * tier in preferences, routes each banner and each push deep link to its screen, pages banners on
 * a timer, and signs out when the session is rejected. openHome signs in and waits until both
 * pagers are filled, since their data arrives asynchronously. screen() reduces any started intent
 * to one comparable string.
 */
package com.welvalia.redtag.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.actions.render.CallToAction;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTHomeActivityTest extends RTTestBase {

    private RTHomeActivity openHome() {
        RTHomeActivity home = launch(signInAsMember());
        waitFor(() -> ((ViewPager) home.findViewById(R.id.home_points_pager)).getChildCount() > 0
                && ((ViewPager) home.findViewById(R.id.home_banner_pager)).getAdapter() != null);
        return home;
    }

    /**
     * Returns the short class name, a space and FRAGMENT_ID, using -1 when the extra is absent.
     * For example, a container opened for fragment 7 gives ".activity.RTContainerActivity 7" and a
     * scan screen gives ".activity.RTScanActivity -1".
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("FRAGMENT_ID", -1);
    }

    @Test
    public void homeAfterSignInShowsBannersAndPoints() {
        RTHomeActivity home = openHome();
        Context app = RuntimeEnvironment.getApplication();
        // Twelve banners are expected, one per entry of the expected array in the next test.
        assertEquals(12, ((ViewPager) home.findViewById(R.id.home_banner_pager)).getAdapter().getCount());
        assertEquals("1250", text(home, R.id.my_points));
        assertEquals("1250", RTPreferenceUtils.getPoint(app));
        assertEquals("Gold", RTPreferenceUtils.getUserSlab(app));
        assertTrue(home.findViewById(R.id.home_appointments).isShown());
        // The fashion offer text and the three-category image tree come from later requests, so
        // the test waits for them instead of asserting at once.
        waitFor(() -> RTPreferenceUtils.getFashionOfferDescriptionEnglish(app) != null
                && RTApplication.getInstance().getImages().size() == 3);
    }

    @Test
    public void everyBannerTypeOpensItsScreen() {
        // External (10) is RTWebActivityTest's.
        RTHomeActivity home = openHome();
        // The array is indexed by banner position. A null entry is skipped; every other entry is
        // the screen() string that tapping that banner must start.
        String[] expected = {null, "RTContainerActivity 13", "RTContainerActivity 8", "RTContainerActivity 3",
                "RTContainerActivity 1", "RTContainerActivity 5", "RTScanActivity -1", "RTContainerActivity 12",
                "RTContainerActivity 6", "RTScanedProductActivity -1", null, "RTImageZoomActivity -1"};
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] == null) continue;
            Intent opened = tapBanner(home, i);
            assertEquals(".activity." + expected[i], screen(opened));
            // Banner 2 also names its fragment, so the title extra is checked as well as the id.
            if (i == 2) assertEquals("Share Your Feedback", opened.getStringExtra("FRAGMENT_NAME"));
        }
    }

    @Test
    public void bannersMoveOnByThemselves() {
        RTHomeActivity home = openHome();
        ViewPager banners = (ViewPager) home.findViewById(R.id.home_banner_pager);
        VideoView video = (VideoView) banners.findViewById(R.id.banner_video);
        assertEquals("https://media.loyalty.example/videos/winter.mp4", shadowOf(video).getVideoURIString());
        // Two idle seconds on the main looper move the pager from the video banner to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, banners.getCurrentItem());
        // A picture moves on after its duration once it has loaded.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return banners.getCurrentItem() == 2;
        });
    }

    /** A tapped push; the home it opens. */
    private Intent push(String link, CallToAction.TYPE type) {
        // deliverPushClick must report the click as handled. The activity it starts is the home,
        // carrying the link unchanged in DEEP_LINK_ACTION.
        assertTrue(WebEngage.deliverPushClick(RuntimeEnvironment.getApplication(), new PushNotificationData(link, type, true)));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(link, home.getStringExtra("DEEP_LINK_ACTION"));
        return home;
    }

    @Test
    public void pushDeepLinkOpensItsScreen() {
        signInAsMember();
        // The pushed intent becomes the home's launch intent, so the deep link is handled during
        // setup.
        ActivityController<RTHomeActivity> home = Robolectric.buildActivity(RTHomeActivity.class,
                push("redtag://screen/faq", CallToAction.TYPE.LINK)).setup();
        assertEquals(".activity.RTContainerActivity 7", screen(nextStarted(home.get())));
        // A push while home is open reaches the same home.
        home.newIntent(push("redtag://screen/storeview", CallToAction.TYPE.LAUNCH_ACTIVITY));
        // The second push reaches the running controller through newIntent, not a new home, and
        // its link opens its own container fragment.
        assertEquals(".activity.RTContainerActivity 17", screen(nextStarted(home.get())));
    }

    @Test
    public void expiredSessionSignsOut() {
        chooseEnglishAndUae();
        Context app = RuntimeEnvironment.getApplication();
        // Preferences are set directly, without signing in, so home starts with this session id
        // and must handle the server refusing it.
        RTPreferenceUtils.setUserId(app, "1001");
        RTPreferenceUtils.setSessionId(app, "expired");
        RTHomeActivity home = Robolectric.buildActivity(RTHomeActivity.class).setup().get();
        assertEquals(".activity.RTWelcomePageActivity -1", screen(nextStarted(home)));
        assertTrue(home.isFinishing());
        // Signing out also clears the stored session.
        assertNull(RTPreferenceUtils.getSessionId(app));
    }
}
