/*
 * Exercises the affiliate-program screen opened from home: joining with a code, being refused,
 * showing the time-limited code with its barcode and zoom, leaving, rejoining and being logged out
 * on an expired session. openAffiliate, joined and submit build the common path: sign in, open the
 * screen, wait for the join layout, type a code, then wait for the view-code layout. Each test
 * then checks toasts, which layouts are visible and the server's request log. The join, view-code
 * and my-code layouts are alternatives within one screen, so their visibility is how the test
 * reads its state.
 */
package com.welvalia.redtag.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTCardZoomActivity;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTAffiliateProgramFragmentTest extends RTTestBase {

    private RTContainerActivity openAffiliate(RTHomeActivity home) {
        home.findViewById(R.id.home_affiliate).performClick();
        return launch(nextStarted(home));
    }

    /**
     * Waits for the join layout before typing, so the code goes into a visible form. It then waits
     * for the view-code layout as proof that the join succeeded.
     */
    private RTContainerActivity joined() {
        RTContainerActivity affiliate = openAffiliate(launch(signInAsMember()));
        waitFor(() -> shown(affiliate, R.id.layout_join));
        submit(affiliate, "GULF5");
        waitFor(() -> shown(affiliate, R.id.layout_viewcode));
        return affiliate;
    }

    private static void submit(RTContainerActivity affiliate, String code) {
        ((TextView) affiliate.findViewById(R.id.otp_field)).setText(code);
        affiliate.findViewById(R.id.submit).performClick();
    }

    private static boolean shown(RTContainerActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null until the screen has drawn a barcode into the image, which lets callers wait on
     * it; any drawable that is not a BitmapDrawable would fail the cast.
     */
    private static Bitmap barcode(RTContainerActivity activity) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_barcode)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void joinWithValidCodeShowsTheOffer() {
        RTContainerActivity affiliate = joined();
        assertEquals("Welcome to Gulf Bank staff club!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(affiliate, R.id.layout_join));
        assertEquals("15% off for Gulf Bank staff", text(affiliate, R.id.offer_title));
        assertTrue(text(affiliate, R.id.offer_description).startsWith("Show your discount code at the till"));
    }

    @Test
    public void shortOrInvalidCodeIsRefused() {
        RTContainerActivity affiliate = openAffiliate(launch(signInAsMember()));
        waitFor(() -> shown(affiliate, R.id.layout_join));
        submit(affiliate, "ABCD");
        // ABCD has four letters and ABCDE five. The join call must appear in the log exactly once,
        // so the shorter code is refused without reaching the server, while the longer one is sent
        // and refused by it.
        submit(affiliate, "ABCDE");
        waitFor(() -> "The affiliate code ABCDE is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // Splitting on the call name gives one more piece than there are occurrences when the name
        // is not at the very end. For example, one call in the middle of the log gives two pieces,
        // so 1 is asserted.
        assertEquals(1, server.log().toString().split("join-affiliate-program").length - 1);
        assertTrue(shown(affiliate, R.id.layout_join));
        assertFalse(shown(affiliate, R.id.layout_viewcode));
    }

    @Test
    public void viewCodeShowsBarcodeCountdownAndZoom() throws Exception {
        RTContainerActivity affiliate = joined();
        affiliate.findViewById(R.id.view_code).performClick();
        waitFor(() -> shown(affiliate, R.id.layout_view_my_wcode) && barcode(affiliate) != null);
        assertFalse(shown(affiliate, R.id.layout_viewcode));
        String code = text(affiliate, R.id.unique_code);
        assertTrue(code, code.matches("GB1001-\\d{4}"));
        assertEquals(code, decode(barcode(affiliate)));
        // The pattern accepts 01 : 00 to 01 : 09 left. After 52 simulated seconds, that means the
        // countdown started between 1:52 and 2:01; a two-minute start, for example, shows 01 : 08.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(52));
        String left = text(affiliate, R.id.remaining_time);
        assertTrue(left, left.matches("01 : 0\\d"));
        affiliate.findViewById(R.id.img_barcode).performClick();
        RTCardZoomActivity zoom = launch(nextStarted(affiliate));
        assertEquals(code, text(zoom, R.id.user_card_number));
        affiliate.findViewById(R.id.back_from_mycode).performClick();
        assertTrue(shown(affiliate, R.id.layout_viewcode));
        // Once back on the view-code layout, running the clock well past the countdown must not
        // finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(affiliate.isFinishing());
    }

    @Test
    public void leaveEndsTheMembership() {
        RTContainerActivity affiliate = joined();
        affiliate.findViewById(R.id.leave_program).performClick();
        // Leaving needs confirmation in a dialog. The yes button there sends the request, and the
        // activity finishing marks its end.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(affiliate::isFinishing);
        assertEquals("You have left Gulf Bank staff club.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().toString().contains("leave-affiliate-program -> 10000"));
    }

    @Test
    public void formerMemberRejoins() {
        // This second member's membership has ended, which the screen reports in a toast as soon
        // as it opens, before any code is entered.
        RTContainerActivity affiliate = openAffiliate(launch(signInAs("509876543", "Redtag@789")));
        waitFor(() -> shown(affiliate, R.id.layout_join));
        assertEquals("Your membership of Desert Air crew has ended. Enter your code to rejoin.", ShadowToast.getTextOfLatestToast());
        submit(affiliate, "DAIR7");
        waitFor(() -> shown(affiliate, R.id.layout_viewcode));
        assertEquals("Welcome back to Desert Air crew!", ShadowToast.getTextOfLatestToast());
        assertEquals("10% off for Desert Air crew", text(affiliate, R.id.offer_title));
    }

    @Test
    public void expiredSessionLogsOut() {
        RTHomeActivity home = launch(signInAsMember());
        // The session id is replaced after sign-in but before the screen opens. The screen's first
        // request therefore carries the expired session, and the welcome page is started instead.
        RTPreferenceUtils.setSessionId(home, "expired");
        RTContainerActivity affiliate = openAffiliate(home);
        assertEquals(RTWelcomePageActivity.class.getName(), nextStarted(affiliate).getComponent().getClassName());
    }
}
