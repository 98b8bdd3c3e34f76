/*
 * Covers the loyalty card screen opened from home. It checks the barcode of the member's mobile,
 * the points and their money value, the tier and its limits, the tier video, and a two-minute
 * lifetime that the zoomed card inherits. Other tests check that the media player is released with
 * its surface and that tier pages load in a dialog. They also check that an affiliate barcode
 * leaves the card's barcode alone and that the card fragment draws a barcode in a bare host.
 * openCard is the shared entry point: it waits for home's data and then for the barcode bitmap.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.fragments.RTMyCardFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTMyCardActivityTest extends RTTestBase {

    /** Waits for home's user/points and opens the card from home. */
    private RTMyCardActivity openCard(final RTHomeActivity home) {
        // The card reads the points home stored, so home's user request must have answered before
        // the click.
        waitFor(() -> RTPreferenceUtils.getPoint(home) != null);
        home.findViewById(R.id.home_my_card).performClick();
        final RTMyCardActivity card = launch(nextStarted(home));
        // The barcode is drawn after the card opens, and until then the image has no drawable.
        waitFor(() -> barcode(card, R.id.barcode_image) != null);
        return card;
    }

    private static Bitmap barcode(android.app.Activity activity, int id) {
        // A missing drawable gives null so that waitFor can keep polling; a present one must be a
        // BitmapDrawable for the cast.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void goldMemberSeesBarcodePointsTiersAndVideo() throws Exception {
        RTMyCardActivity card = openCard(launch(signInAsMember()));
        // decode reads the bitmap back; the barcode holds the full mobile number with the 971
        // prefix.
        assertEquals("971501234567", decode(barcode(card, R.id.barcode_image)));
        assertEquals("GOLD", text(card, R.id.user_tier));
        assertEquals("1250", text(card, R.id.my_points));
        // 1250 points are shown as worth 125, one tenth of the points.
        assertEquals("125", text(card, R.id.point_equivalent));
        assertEquals("AED", text(card, R.id.currency));
        assertEquals("1000 to 4999", text(card, R.id.gold_limit));
        assertEquals("5000+", text(card, R.id.platinum_limit));
        assertEquals("Spend 1800 AED more to reach the Platinum tier", text(card, R.id.next_tier_info));
        String video = shadowOf((VideoView) card.findViewById(R.id.card_video)).getVideoURIString();
        // The video URI ends in a raw resource id, and its entry name shows that the gold English
        // clip was chosen.
        assertEquals("gold_en", card.getResources().getResourceEntryName(
                Integer.parseInt(Uri.parse(video).getLastPathSegment())));
    }

    @Test
    public void memberWithoutTierSeesPointsAndNoTier() {
        // This member has 50 points and no tier, so the tier label stays empty.
        RTMyCardActivity card = openCard(launch(signInAs("502223344", "Redtag@321")));
        assertEquals("50", text(card, R.id.my_points));
        assertEquals("", text(card, R.id.user_tier));
    }

    @Test
    public void platinumMemberHasNoNextTier() {
        RTMyCardActivity card = openCard(launch(signInAs("509876543", "Redtag@789")));
        assertEquals("PLATINUM", text(card, R.id.user_tier));
        // At the top tier the next-tier line shows the fixed message instead of an amount.
        assertEquals(card.getString(R.string.you_are_inplatinum_msg), text(card, R.id.next_tier_info));
    }

    @Test
    public void playerOfAGoneSurfaceIsReleased() {
        RTMyCardActivity card = openCard(launch(signInAsMember()));
        // Every source gets empty media info, so players can be prepared without a real file. The
        // create listener collects each player the card makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Calling the callbacks directly creates one player and then destroys the surface it was
        // playing on.
        card.surfaceCreated(card.surfaceView.getHolder());
        card.surfaceDestroyed(card.surfaceView.getHolder());
        // END is the player state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void cardClosesAfterTwoMinutes() {
        RTMyCardActivity card = openCard(launch(signInAsMember()));
        // Half of the lifetime passes, and the card stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The countdown started with the barcode, so its latest tick may fall on either side of the minute.
        assertTrue(text(card, R.id.remaining_time).matches("00 : 59|01 : 00"));
        assertFalse(card.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Another minute completes 120 s, and the card finishes itself.
        assertTrue(card.isFinishing());
    }

    @Test
    public void zoomShowsTheCardAndClosesWhenItsTimeIsOver() throws Exception {
        RTMyCardActivity card = openCard(launch(signInAsMember()));
        // After 100 of the 120 s, about 20 000 ms remain, and the zoom is handed that remainder.
        // The 19 000 to 21 000 window allows for where the last tick falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        card.findViewById(R.id.card_layout).performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        long handed = intent.getLongExtra("TIME_EXTRA", 0);
        assertTrue(handed > 19000 && handed <= 21000);
        RTCardZoomActivity zoom = launch(intent);
        assertEquals("971501234567", decode(barcode(zoom, R.id.barcode_voucher_image)));
        assertEquals("971501234567", text(zoom, R.id.user_card_number));
        // Idling one second short of the handed time keeps the zoom open, and two more seconds
        // pass its end. For example, if handed 20 000 ms, it is still open at 19 000 ms and closed
        // at 21 000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(handed - 1000));
        assertFalse(zoom.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void tierPagesOpenInTheInfoDialog() {
        RTMyCardActivity card = openCard(launch(signInAsMember()));
        // Each tap opens the info dialog with its tier's page, so the latest dialog is read each
        // time.
        card.findViewById(R.id.card_silver).performClick();
        assertEquals("https://www.loyalty.example/en/tier/silver/1", shadowOf((WebView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.card_info_web_view)).getLastLoadedUrl());
        // The info container opens the member's own tier page, which is gold here.
        card.findViewById(R.id.info_container).performClick();
        assertEquals("https://www.loyalty.example/en/tier/gold/1", shadowOf((WebView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.card_info_web_view)).getLastLoadedUrl());
    }

    @Test
    public void affiliateCodeDoesNotTakeTheCardsBarcode() throws Exception {
        final RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_affiliate).performClick();
        final RTContainerActivity container = launch(nextStarted(home));
        waitFor(() -> container.findViewById(R.id.layout_join).isShown());
        ((TextView) container.findViewById(R.id.otp_field)).setText("GULF5");
        // The code typed into the OTP field is submitted to join.
        container.findViewById(R.id.submit).performClick();
        waitFor(() -> container.findViewById(R.id.layout_viewcode).isShown());
        container.findViewById(R.id.view_code).performClick();
        waitFor(() -> barcode(container, R.id.img_barcode) != null);
        // The affiliate barcode carries its own code, prefixed with the member id.
        assertTrue(decode(barcode(container, R.id.img_barcode)).startsWith("GB1001-"));

        // Opening the card afterwards must still draw the mobile number.
        assertEquals("971501234567", decode(barcode(openCard(home), R.id.barcode_image)));
    }

    @Test
    public void cardFragmentShowsItsBarcode() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its barcode exists right afterwards; no
        // sign-in happens in this test.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RTMyCardFragment()).commitNow();
        assertEquals("123456789", decode(barcode(host, R.id.barcode_image)));
    }
}
