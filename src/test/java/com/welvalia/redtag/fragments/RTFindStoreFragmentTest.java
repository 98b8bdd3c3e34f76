/*
 * Drives the store finder and store view screens from home under Robolectric and checks the text
 * of their rows and the maps intent that a row click starts. Location comes from the shadowed
 * LocationManager. One test seeds a last known GPS fix before the screen opens, another opens with
 * no fix and then simulates one, and the store view test grants no location at all. Rows are read
 * by joining each child's name and distance text, so a row without a distance reads as the name
 * alone. allowLocation and at are package-visible statics that the offers test reuses.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTFindStoreFragmentTest extends RTTestBase {

    @Test
    public void storesNearestFirstWithDistanceAndRowOpensMaps() {
        LocationManager locationManager = allowLocation();
        // The fix is in place before the screen opens, so the list can be sorted from the last
        // known location without waiting for an update.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(24.45, 54.38));

        Activity stores = openFromHome(R.id.home_find_store);
        ListView list = (ListView) stores.findViewById(R.id.find_store_list);
        // Three children alone could still be rows without distances, so this also waits for the
        // first row to end in "km", which means the distance-sorted list is shown.
        waitFor(() -> list.getChildCount() == 3 && rows(list).get(0).endsWith("km"));
        // The expected order runs from the nearest store to the seeded fix outward, each name
        // followed by a whole number of kilometres.
        assertEquals("[Redtag Marina Mall Abu Dhabi 6 km, Redtag Mall of the Emirates 111 km, Redtag Deira City Centre 131 km]", rows(list).toString());

        // The first row is the nearest store, and clicking it should start a view intent for maps.
        list.getChildAt(0).performClick();
        Intent maps = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI carries the store's coordinates to four decimals, repeats them as the query,
        // and puts the URL-encoded store name in parentheses as the label.
        assertEquals("geo:24.4760,54.3217?q=24.4760,54.3217(Redtag%20Marina%20Mall%20Abu%20Dhabi)", maps.getDataString());
    }

    @Test
    public void storesWithoutDistanceUntilALocationArrivesThenNearestFirst() {
        LocationManager locationManager = allowLocation();
        Activity stores = openFromHome(R.id.home_find_store);
        ListView list = (ListView) stores.findViewById(R.id.find_store_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // With no fix, each row is only the store name, because the empty distance and its
        // separator are trimmed away.
        assertEquals("[Redtag Deira City Centre, Redtag Mall of the Emirates, Redtag Marina Mall Abu Dhabi]", rows(list).toString());

        // simulateLocation delivers the fix to any registered listener, so the open list must
        // refill with distances and reorder without being reopened.
        shadowOf(locationManager).simulateLocation(at(24.45, 54.38));
        waitFor(() -> rows(list).get(0).equals("Redtag Marina Mall Abu Dhabi 6 km"));
    }

    @Test
    public void storeViewListsTheCountryStoresAndOpensMaps() {
        // This test grants no location permission, and the store view still lists the stores,
        // without distances.
        Activity stores = openFromHome(R.id.home_store_view);
        ListView list = (ListView) stores.findViewById(R.id.store_view_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("[Redtag Deira City Centre, Redtag Mall of the Emirates, Redtag Marina Mall Abu Dhabi]", rows(list).toString());
        list.getChildAt(1).performClick();
        // The second row's click sends that store's coordinates and encoded name in the same geo
        // format as the finder.
        assertEquals("geo:25.1181,55.2006?q=25.1181,55.2006(Redtag%20Mall%20of%20the%20Emirates)",
                shadowOf(stores).getNextStartedActivity().getDataString());
    }

    /** Grants the location permission and turns GPS on. */
    static LocationManager allowLocation() {
        // Granting the permission on the application's shadow makes permission checks pass, so no
        // runtime prompt is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned on so that location requests find an enabled provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A new Location has time zero until it is set, so the fix gets the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Signs in as the member, launches home, clicks the given entry, and then launches and returns
     * the activity that the click started.
     */
    private Activity openFromHome(int entry) {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(entry).performClick();
        return launch(nextStarted(home));
    }

    /**
     * Reads only the children that are laid out, not every item in the adapter.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // trim removes the joining space when the distance text is empty, so a row without a
            // distance compares equal to the bare name.
            rows.add((((TextView) list.getChildAt(i).findViewById(R.id.name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.distance)).getText()).trim());
        }
        return rows;
    }
}
