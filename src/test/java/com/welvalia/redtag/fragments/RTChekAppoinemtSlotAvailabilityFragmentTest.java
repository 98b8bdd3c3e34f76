/*
 * Tests booking a stylist appointment: choosing occasion, category, city, store and date, checking
 * availability, booking a slot, seeing the detail and map, then finding the slot taken. It also
 * covers refusals, view re-creation and booking after the history failed to load. openBooking
 * reaches the booking form through the history screen. checkDeiraTomorrow fills the form with the
 * first city, the first store and tomorrow's date, and returns the refreshed slot grid. pick
 * selects from a spinner through its label, and bookElsewhere books directly on the server as the
 * same member, outside the screen.
 */
package com.welvalia.redtag.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RTChekAppoinemtSlotAvailabilityFragmentTest extends RTTestBase {

    @Test
    public void bookAFreeSlotThenSeeItTaken() {
        RTContainerActivity stylist = openBooking();
        pick(stylist, R.id.occasion_text, R.id.occasion_spinner, 0);
        pick(stylist, R.id.category_text, R.id.category_spinner, 1);
        RecyclerView slots = checkDeiraTomorrow(stylist);
        // The chosen store lists six slots for the day. The first is booked here and must show as
        // taken when the form is filled again below.
        assertEquals(6, slots.getAdapter().getItemCount());
        slot(slots, 0).performClick();
        stylist.findViewById(R.id.book_now).performClick();

        waitFor(() -> stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast quotes the date in yyyy-MM-dd form from tomorrow() and the time in 24-hour
        // form, while the detail below shows the same slot as 10:00 AM.
        assertEquals("Your appointment at Redtag Deira City Centre on " + tomorrow() + " at 10:00:00 is booked.",
                ShadowToast.getTextOfLatestToast());
        View detail = stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment").getView();
        assertEquals("Redtag Deira City Centre Pending 10:00 AM Wedding Women", text(detail, R.id.storeName)
                + " " + text(detail, R.id.appoinmentStatus) + " " + text(detail, R.id.appoinmentTime)
                + " " + text(detail, R.id.appoinmentOccasion) + " " + text(detail, R.id.appoinmentCategory));
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.locate_store_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = map[0].getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Redtag Deira City Centre 25.2528,55.3306", markers.get(0).getTitle() + " "
                + markers.get(0).getPosition().latitude + "," + markers.get(0).getPosition().longitude);

        // Going back from the detail returns to the history, which must then list the new
        // appointment as its third entry.
        stylist.onBackPressed();
        RecyclerView history = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        waitFor(() -> history.getAdapter().getItemCount() == 3);
        stylist.findViewById(R.id.book_appoinment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((Spinner) stylist.findViewById(R.id.city_spinner)).getAdapter() != null);
        slots = checkDeiraTomorrow(stylist);
        slot(slots, 0).performClick();
        // Tapping the slot booked above leaves the book button hidden, while tapping the next one
        // shows it; this shows that the first slot is now treated as taken.
        assertEquals(View.GONE, stylist.findViewById(R.id.book_now).getVisibility());
        slot(slots, 1).performClick();
        assertEquals(View.VISIBLE, stylist.findViewById(R.id.book_now).getVisibility());
    }

    @Test
    public void aSlotTakenMeanwhileIsRefused() throws Exception {
        RTContainerActivity stylist = openBooking();
        RecyclerView slots = checkDeiraTomorrow(stylist);
        slot(slots, 0).performClick();
        // The slot is selected on screen first and only then booked directly on the server. The
        // screen's own booking request therefore asks for a slot that is no longer free, and no
        // detail fragment may appear.
        bookElsewhere(stylist, "Redtag Deira City Centre", tomorrow());
        stylist.findViewById(R.id.book_now).performClick();

        waitFor(() -> "This slot is already booked. Please choose another one.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment"));
    }

    @Test
    public void checkingWithoutAStoreIsRefused() {
        RTContainerActivity stylist = openBooking();
        pick(stylist, R.id.city_text, R.id.city_spinner, 0);
        // A city is chosen but no store, and the check is refused with a toast.
        stylist.findViewById(R.id.check_availability).performClick();
        assertEquals("Please select a store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewMadeAgainListsEachCityOnce() {
        RTContainerActivity stylist = openBooking();
        Fragment booking = stylist.getSupportFragmentManager().findFragmentByTag("RTChekAppoinemtSlotAvailabilityFragment");
        // Detaching and then attaching the fragment destroys and rebuilds its view while keeping
        // the instance. A city list appended to on each view creation would then show 4 entries
        // instead of 2.
        stylist.getSupportFragmentManager().beginTransaction().detach(booking).commitNow();
        stylist.getSupportFragmentManager().beginTransaction().attach(booking).commitNow();
        waitFor(() -> ((Spinner) stylist.findViewById(R.id.city_spinner)).getAdapter() != null);
        assertEquals(2, ((Spinner) stylist.findViewById(R.id.city_spinner)).getAdapter().getCount());
    }

    @Test
    public void bookingAfterTheHistoryFailedToLoadShowsTheHistory() {
        RTHomeActivity home = launch(signInAsMember());
        waitFor(() -> home.findViewById(R.id.home_appointments).isShown());
        String backend = System.getProperty("redtag.base_url");
        // The history request is sent to an address nothing listens on, so it fails and shows a
        // toast. The property is restored before booking; it must already be set, because
        // setProperty throws on a null value.
        System.setProperty("redtag.base_url", "http://127.0.0.1:1"); // no connection
        ShadowToast.reset();
        home.findViewById(R.id.home_appointments).performClick();
        RTContainerActivity stylist = launch(nextStarted(home));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        System.setProperty("redtag.base_url", backend);
        stylist.findViewById(R.id.book_appoinment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((Spinner) stylist.findViewById(R.id.city_spinner)).getAdapter() != null);
        slot(checkDeiraTomorrow(stylist), 0).performClick();
        stylist.findViewById(R.id.book_now).performClick();
        waitFor(() -> stylist.getSupportFragmentManager().findFragmentByTag("RTSlotDetailFragment") != null);

        stylist.onBackPressed();
        RecyclerView history = (RecyclerView) stylist.findViewById(R.id.appointment_history);
        // After booking, the history must load afresh even though its first load failed, and list
        // three appointments including the new one.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 3);
    }

    /** Home, the appointments entry, then "book an appointment" on the history screen. */
    private RTContainerActivity openBooking() {
        RTHomeActivity home = launch(signInAsMember());
        waitFor(() -> home.findViewById(R.id.home_appointments).isShown());
        home.findViewById(R.id.home_appointments).performClick();
        RTContainerActivity stylist = launch(nextStarted(home));
        waitFor(() -> ((RecyclerView) stylist.findViewById(R.id.appointment_history)).getAdapter() != null);
        stylist.findViewById(R.id.book_appoinment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((Spinner) stylist.findViewById(R.id.city_spinner)).getAdapter() != null);
        return stylist;
    }

    /** Dubai, Redtag Deira City Centre, tomorrow, then "check availability"; returns the slot grid. */
    private RecyclerView checkDeiraTomorrow(Activity stylist) {
        pick(stylist, R.id.city_text, R.id.city_spinner, 0);
        pick(stylist, R.id.store_text, R.id.store_spinner, 0);
        assertEquals("Dubai Redtag Deira City Centre", text(stylist, R.id.city_text) + " " + text(stylist, R.id.store_text));
        stylist.findViewById(R.id.date_container).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over month and year ends; for example, the 31st becomes the 1st of
        // the next month. Calendar.MONTH and updateDate both count months from zero, so the values
        // pass straight through.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView slots = (RecyclerView) stylist.findViewById(R.id.listAvailableSlots);
        // The grid's adapter changes when a result arrives, so comparing against the adapter held
        // before the click tells a fresh result from the previous one. The idle afterwards binds
        // the holders that slot() reads.
        RecyclerView.Adapter<?> before = slots.getAdapter();
        stylist.findViewById(R.id.check_availability).performClick();
        waitFor(() -> slots.getAdapter() != before);
        shadowOf(Looper.getMainLooper()).idle();
        return slots;
    }

    /** Books the store's first slot of the day as this member from somewhere else (another phone). */
    static void bookElsewhere(Activity activity, String store, String date) throws Exception {
        // The request body is built by hand from the stored user and session ids, so both calls
        // run as the signed-in member.
        String member = "\"apiKey\":\"YOUR_API_KEY\",\"language\":\"English\",\"userId\":\"" + RTPreferenceUtils.getUserId(activity)
                + "\",\"sessionId\":\"" + RTPreferenceUtils.getSessionId(activity) + "\"";
        JsonObject slots = post("available-slots", "{" + member + ",\"store\":\"" + store + "\",\"date\":\"" + date + "\"}");
        // Takes the first entry of the Data array, matching the on-screen position 0 that
        // aSlotTakenMeanwhileIsRefused selects, and requires status code 10000 from the booking
        // call.
        String slotId = slots.getAsJsonArray("Data").get(0).getAsJsonObject().get("slotId").getAsString();
        JsonObject booked = post("request-appointment", "{" + member + ",\"slotId\":\"" + slotId + "\"}");
        assertEquals(10000, booked.get("StatusCode").getAsInt());
    }

    static String tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is, so the string
        // matches the date text checked in the toast.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    private static View slot(RecyclerView slots, int position) {
        // Returns the start-time view, which is what selects a slot when clicked. The holder must
        // be laid out, otherwise the lookup returns null and this throws.
        return slots.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.startTime);
    }

    /** Taps the row's label, which opens its drop-down, then the entry at position. */
    private static void pick(Activity activity, int label, int spinner, int position) {
        activity.findViewById(label).performClick();
        Spinner list = (Spinner) activity.findViewById(spinner);
        // The drop-down row built by the adapter is clicked directly, so the selection goes
        // through the row's own click handling rather than Spinner.setSelection. This helper does
        // not wait for the adapter, so callers wait before using it.
        list.getAdapter().getDropDownView(position, null, list).performClick();
    }
}
