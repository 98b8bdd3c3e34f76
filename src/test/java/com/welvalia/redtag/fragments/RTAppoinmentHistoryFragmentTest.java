/*
 * Tests the stylist appointment-history screen: the list cards, the review pager, the
 * full-description view, rating an appointment, a read-only review, the empty case and an expired
 * session. openHistory signs in or takes a given home, optionally swaps the session id, taps the
 * appointments entry and launches the resulting container activity. It waits for the list only
 * when the session was left alone. item, card and text read one card's views by first scrolling to
 * it and letting the main looper run, because RecyclerView only binds holders for laid-out
 * positions.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kikt.view.CustomRatingBar;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.adapter.RTAppointmentHistoryAdapter;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real text measuring, so the description wraps as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTAppoinmentHistoryFragmentTest extends RTTestBase {

    @Test
    public void historyListsAppointmentsReviewsAndTheFullDescription() {
        RTContainerActivity stylist = openHistory(null);
        RecyclerView list = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each card is read as store, status, date and time joined by spaces, so one comparison
        // checks all four fields and their formatting.
        assertEquals("Redtag Mall of the Emirates Completed 23-11-2024 01:00 PM", card(list, 0));
        assertEquals("Redtag Deira City Centre Completed 12-10-2024 11:00 AM", card(list, 1));
        assertEquals(3, ((ViewPager) stylist.findViewById(R.id.review_pager)).getAdapter().getCount());

        assertTrue(stylist.findViewById(R.id.vieAll).isShown());
        stylist.findViewById(R.id.vieAll).performClick();
        // Lets the fragment transaction started by the view-all click commit, so the tagged
        // fragment and its view exist when looked up.
        shadowOf(Looper.getMainLooper()).idle();
        String full = text(stylist.getSupportFragmentManager().findFragmentByTag("RTViewFSDescriptionFragment")
                .getView(), R.id.fs_description);
        assertTrue(full.endsWith("Rate your session afterwards to help other members."));
    }

    @Test
    public void rateACompletedAppointment() {
        RTContainerActivity stylist = openHistory(null);
        RecyclerView list = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        assertEquals("Write a review", text(list, 0, R.id.rateAction));
        item(list, 0, R.id.rateAction).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        CustomRatingBar stars = (CustomRatingBar) rate.findViewById(R.id.rating);
        float dp = stars.getResources().getDisplayMetrics().density;
        // A single ACTION_UP at 90 dp from the left picks the rating. Multiplying by density turns
        // dp into pixels (180 px at density 2, for example), so the touch lands at the same place
        // at any screen density; 4 stars are expected below.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 90 * dp, 10 * dp, 0));
        ((TextView) rate.findViewById(R.id.user_msg)).setText("Lovely outfits");
        rate.findViewById(R.id.dialog_yes).performClick();

        // The action label switching to View review marks the round trip as done; the stars and
        // the review count are checked only after it.
        waitFor(() -> "View review".equals(text(list, 0, R.id.rateAction)));
        assertEquals("Thank you for your review!", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, ((CustomRatingBar) item(list, 0, R.id.rating)).getStars(), 0f);
        ViewPager reviews = (ViewPager) stylist.findViewById(R.id.review_pager);
        // The pager held three reviews before, so the new one makes four. Three taps on the right
        // arrow from the first page reach index 3, the last page.
        assertEquals(4, reviews.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            stylist.findViewById(R.id.right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, reviews.getCurrentItem());
    }

    @Test
    public void aReviewedAppointmentShowsItsRatingReadOnly() {
        RecyclerView list = (RecyclerView) openHistory(null).findViewById(R.id.appointment_history);
        item(list, 1, R.id.rateAction).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(5f, ((CustomRatingBar) review.findViewById(R.id.rating)).getStars(), 0f);
        assertEquals("Great advice, thank you!", ((TextView) review.findViewById(R.id.user_msg)).getText().toString());
        // For an appointment already reviewed, the dialog shows the stored values with the message
        // disabled and the submit button gone, so nothing can be sent again.
        assertFalse(review.findViewById(R.id.user_msg).isEnabled());
        assertEquals(View.GONE, review.findViewById(R.id.dialog_yes).getVisibility());
    }

    @Test
    public void aMemberWithoutAppointmentsSeesTheNotice() {
        // This member has no appointments: the list is empty and the notice shows, while the
        // review section stays visible.
        RTContainerActivity stylist = openHistory(launch(signInAs("509876543", "Redtag@789")), null);
        assertEquals(0, ((RecyclerView) stylist.findViewById(R.id.appointment_history)).getAdapter().getItemCount());
        assertTrue(stylist.findViewById(R.id.something_went_wrong_layout).isShown());
        assertTrue(stylist.findViewById(R.id.review_container).isShown());
    }

    @Test
    public void expiredSessionLogsOut() {
        // Passing a session makes openHistory skip waiting for the list, because with an expired
        // session the screen starts the welcome page instead.
        RTContainerActivity stylist = openHistory("expired");
        assertEquals(RTWelcomePageActivity.class.getName(), nextStarted(stylist).getComponent().getClassName());
    }

    @Test
    public void aCardReusedAfterAPastPendingOneShowsItsStatusMessage() {
        RecyclerView list = (RecyclerView) openHistory(null).findViewById(R.id.appointment_history);
        RTAppointmentHistoryAdapter adapter = (RTAppointmentHistoryAdapter) list.getAdapter();
        // Two entries are added. Positions 0 and 1 are then bound one after the other into a
        // single new holder, as happens when RecyclerView reuses a card. The status message must
        // go from hidden to visible, so its visibility has to be set on every bind rather than
        // left from the previous one.
        adapter.addDataAndNotify(Arrays.asList(new Gson().fromJson("[{\"status\":1,\"date\":\"2024-10-12\"},"
                + "{\"status\":2,\"date\":\"2024-10-12\"}]", RTAppointmentHistoryResponse.Appointments[].class)));
        RTAppointmentHistoryAdapter.ViewHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.statusMsg).getVisibility());
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.statusMsg).getVisibility());
    }

    /** Signs in, waits for home's points and settings, and taps the appointments entry. */
    private RTContainerActivity openHistory(String session) {
        return openHistory(launch(signInAsMember()), session);
    }

    private RTContainerActivity openHistory(RTHomeActivity home, String session) {
        waitFor(() -> home.findViewById(R.id.home_appointments).isShown()
                && RTPreferenceUtils.getFashionOfferDescriptionEnglish(home) != null);
        // The session is swapped before the tap, so the history screen's first request already
        // carries it.
        if (session != null) RTPreferenceUtils.setSessionId(home, session);
        home.findViewById(R.id.home_appointments).performClick();
        RTContainerActivity stylist = launch(nextStarted(home));
        if (session == null) {
            // Waiting for an adapter and then idling lets the list lay out its first cards before
            // callers read them.
            waitFor(() -> ((RecyclerView) stylist.findViewById(R.id.appointment_history)).getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return stylist;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V item(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and the looper idled first. The unchecked cast relies on the
        // caller naming the right view type.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (V) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String card(RecyclerView list, int position) {
        return text(list, position, R.id.storeName) + " " + text(list, position, R.id.status)
                + " " + text(list, position, R.id.visit_date) + " " + text(list, position, R.id.visit_time);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) item(list, position, id)).getText().toString();
    }
}
