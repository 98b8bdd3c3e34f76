/*
 * Robolectric tests of the appointment detail screen. openStylist taps the home screen's
 * appointments button once it shows and launches the container activity it started; after the
 * history list gets its adapter, it idles the main looper. openAppointment taps one history card
 * and returns the view of the fragment tagged RTSlotDetailFragment. The tests cover cancelling a
 * pending appointment (first refused, then accepted), a completed appointment's details and call
 * button, navigating without a maps app, and the store marker's map link.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RTSlotDetailFragmentTest extends RTTestBase {

    @Test
    public void cancelAPendingAppointmentBookedWithoutOccasionOrCategory() throws Exception {
        RTHomeActivity home = launch(signInAsMember());
        // The booking made here for tomorrow, through the slot availability test's helper, is
        // expected at history position 0 as Pending, with its category row gone.
        RTChekAppoinemtSlotAvailabilityFragmentTest.bookElsewhere(home, "Redtag Deira City Centre",
                RTChekAppoinemtSlotAvailabilityFragmentTest.tomorrow());
        RTContainerActivity stylist = openStylist(home);
        View detail = openAppointment(stylist, 0);
        assertEquals("Pending", text(detail, R.id.appoinmentStatus));
        assertEquals(View.GONE, detail.findViewById(R.id.category_container).getVisibility());

        // A refused cancel shows the backend's text and leaves the appointment pending.
        String session = RTPreferenceUtils.getSessionId(stylist);
        // Swapping in another session id makes this cancel fail. The real id is kept in session so
        // that the second attempt can put it back.
        RTPreferenceUtils.setSessionId(stylist, "expired");
        detail.findViewById(R.id.cancel_appointment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(() -> "Your session has expired. Please sign in again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", text(detail, R.id.appoinmentStatus));

        RTPreferenceUtils.setSessionId(stylist, session);
        detail.findViewById(R.id.cancel_appointment).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_yes).performClick();
        // The status turns Cancelled only when the answer arrives. The check therefore waits on
        // the status text instead of reading it right after the tap.
        waitFor(() -> "Cancelled".equals(text(detail, R.id.appoinmentStatus)));
        assertEquals("Your appointment has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_appointment).getVisibility());

        stylist.onBackPressed();
        RecyclerView history = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null
                && "Cancelled".equals(text(history.findViewHolderForAdapterPosition(0).itemView, R.id.status)));
    }

    @Test
    public void completedAppointmentShowsStoreOffersAndCalls() {
        RTContainerActivity stylist = openStylist(launch(signInAsMember()));
        View detail = openAppointment(stylist, 0);
        assertEquals("Redtag Mall of the Emirates Completed Work Women", text(detail, R.id.storeName) + " "
                + text(detail, R.id.appoinmentStatus) + " " + text(detail, R.id.appoinmentOccasion)
                + " " + text(detail, R.id.appoinmentCategory));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_appointment).getVisibility());
        // The pager's adapter is set only after a later load, hence the wait before its single
        // page is counted.
        waitFor(() -> ((ViewPager) detail.findViewById(R.id.history_pager)).getAdapter() != null);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.history_pager)).getAdapter().getCount());

        detail.findViewById(R.id.contact_us).performClick();
        // The tap must start a dial intent, which opens the dialer without placing a call. The
        // action and the number are compared as one string.
        Intent dial = shadowOf(stylist).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+97143410002", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void navigateWithoutTheMapsAppDoesNothing() {
        RTContainerActivity stylist = openStylist(launch(signInAsMember()));
        View detail = openAppointment(stylist, 0);
        // With checkActivities(true), Robolectric refuses to start an intent that no installed
        // activity resolves, as on a device without a maps app. A null next intent shows the tap
        // started nothing and did not crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        detail.findViewById(R.id.navigate).performClick();
        assertNull(shadowOf(stylist).getNextStartedActivity());
    }

    @Test
    public void theStoreMarkerOpensAMapAppAtTheStore() {
        RTContainerActivity stylist = openStylist(launch(signInAsMember()));
        openAppointment(stylist, 0);
        RTSlotDetailFragment detail = (RTSlotDetailFragment) stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment");
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.getView().findViewById(R.id.locate_store_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in draws no info window; tapping one hands its marker to showInGoogleMap.
        Marker store = map[0].getMarkers().get(0);
        detail.showInGoogleMap(store.getPosition().latitude, store.getPosition().longitude, store.getTitle());
        // The expected geo URI repeats the coordinates in its q part, followed by the marker title
        // in brackets with spaces encoded as %20.
        assertEquals("geo:25.1181,55.2006?q=25.1181,55.2006(Redtag%20Mall%20of%20the%20Emirates)",
                shadowOf(stylist).getNextStartedActivity().getDataString());
    }

    private RTContainerActivity openStylist(RTHomeActivity home) {
        waitFor(() -> home.findViewById(R.id.home_appointments).isShown());
        home.findViewById(R.id.home_appointments).performClick();
        RTContainerActivity stylist = launch(nextStarted(home));
        // Idling after the adapter appears lets the list lay out its rows, so openAppointment
        // finds a view holder at the position it asks for.
        waitFor(() -> ((RecyclerView) stylist.findViewById(R.id.appointment_history)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return stylist;
    }

    /** Taps the history card; returns the detail screen's view. */
    private View openAppointment(RTContainerActivity stylist, int position) {
        RecyclerView history = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        history.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_container).performClick();
        // Idling runs the pending fragment transaction, so findFragmentByTag finds the detail
        // fragment with its view already created.
        shadowOf(Looper.getMainLooper()).idle();
        return stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment").getView();
    }
}
