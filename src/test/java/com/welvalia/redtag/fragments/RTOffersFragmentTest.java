/*
 * Tests the offers screen: the member's coupon list, and the general offers of one store, which is
 * the nearest store when a fix arrives and a default one otherwise. freshDevice runs before each
 * test, enables GPS on the shadowed LocationManager and keeps that shadow in gps, so a test can
 * turn GPS off or simulate a fix. List rows are read by asking the adapter for a fresh view at
 * each position, so rows that are not laid out can be checked too. One test builds an
 * RTGeneralOffersAdapter directly to check image loading when a row is reused.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTCardZoomActivity;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTGeneralOffersAdapter;
import com.welvalia.redtag.api.response.RTGeneralOfferResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class RTOffersFragmentTest extends RTTestBase {

    private ShadowLocationManager gps;

    @Before
    public void freshDevice() throws Exception {
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // GPS starts enabled, so only the location-off test has to turn it off.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private RTContainerActivity openOffers() {
        return openOffers(signInAsMember());
    }

    private RTContainerActivity openOffers(Intent homeIntent) {
        Activity home = launch(homeIntent);
        home.findViewById(R.id.home_offers).performClick();
        return launch(nextStarted(home));
    }

    private ListView list(Activity offers, int id) {
        return (ListView) offers.findViewById(id);
    }

    /**
     * Inflates a new row for the position with no convertView, so the text does not depend on
     * which rows are laid out.
     */
    private String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private String storeLabel(Activity offers) {
        return text(offers, R.id.select_store_offers);
    }

    private void waitForOffers(Activity offers) {
        // The general offer list gets an adapter only after the offers for the chosen store have
        // loaded.
        waitFor(() -> list(offers, R.id.general_offer_list).getAdapter() != null);
    }

    @Test
    public void couponsAreListedNewestFirstAndOpenTheirBarcode() {
        RTContainerActivity offers = openOffers();
        ListView coupons = list(offers, R.id.user_offer_list);
        waitFor(() -> coupons.getAdapter() != null);
        // Three coupons are expected, newest first.
        assertEquals(3, coupons.getAdapter().getCount());
        assertEquals("NOON-15-8HD", text(coupons, 0, R.id.offers_id_text));
        assertEquals("BDAY-7Q2K", text(coupons, 1, R.id.offers_id_text));
        assertEquals("GOLD-50-3XF", text(coupons, 2, R.id.offers_id_text));

        // The click goes to the main_container of a freshly built row 1, which should open the
        // card zoom for that coupon.
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.main_container).performClick();
        Intent zoom = nextStarted(offers);
        assertEquals(RTCardZoomActivity.class.getName(), zoom.getComponent().getClassName());
        Activity card = launch(zoom);
        assertEquals("BDAY-7Q2K", text(card, R.id.user_card_number));
        // The card shows the coupon number and draws a barcode image for it.
        assertNotNull(((ImageView) card.findViewById(R.id.barcode_voucher_image)).getDrawable());
    }

    @Test
    public void aRecycledCouponRowShowsItsNewCoupon() {
        RTContainerActivity offers = openOffers();
        ListView coupons = list(offers, R.id.user_offer_list);
        waitFor(() -> coupons.getAdapter() != null);
        // Row 0's view is passed as the convertView for position 1, so the row must be rebound to
        // the new coupon rather than keep its old text.
        View row = coupons.getAdapter().getView(0, null, coupons);
        assertEquals("BDAY-7Q2K", text(coupons.getAdapter().getView(1, row, coupons), R.id.offers_id_text));
    }

    @Test
    public void aMemberWithoutCouponsSeesNoData() {
        // This account's coupon list is empty, so no adapter is set and the no-data view shows.
        RTContainerActivity offers = openOffers(signInAs("509876543", "Redtag@789"));
        waitFor(() -> offers.findViewById(R.id.offer_no_data).getVisibility() == View.VISIBLE);
        assertNull(list(offers, R.id.user_offer_list).getAdapter());
    }

    @Test
    public void aMemberWithoutACouponRecordSeesNoData() {
        // This account has no coupon record at all, and it must end in the same no-data state as
        // an empty list.
        RTContainerActivity offers = openOffers(signInAs("502223344", "Redtag@321"));
        waitFor(() -> offers.findViewById(R.id.offer_no_data).getVisibility() == View.VISIBLE);
        assertNull(list(offers, R.id.user_offer_list).getAdapter());
    }

    @Test
    public void theNearestStoresOffersShowAndTheSpinnerChangesStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RTContainerActivity offers = openOffers();
        offers.findViewById(R.id.general_offers).performClick();
        // The fix lies near one store and is simulated after the general tab opens, and the store
        // label should name that nearest store.
        gps.simulateLocation(RTFindStoreFragmentTest.at(25.1190, 55.2010));
        waitForOffers(offers);
        assertEquals("Redtag Mall of the Emirates", storeLabel(offers));
        ListView general = list(offers, R.id.general_offer_list);
        assertEquals(1, general.getAdapter().getCount());
        assertEquals("Denim week: AED 79 jeans", text(general, 0, R.id.offers_text));

        Spinner stores = (Spinner) offers.findViewById(R.id.offers_store_spinner);
        assertEquals(3, stores.getAdapter().getCount());
        // Clicking item 1's drop-down view selects another store. The list empties at once, before
        // that store's two offers load.
        stores.getAdapter().getDropDownView(1, null, stores).performClick();
        assertEquals(0, general.getChildCount());
        waitFor(() -> general.getAdapter() != null && general.getAdapter().getCount() == 2);
        assertEquals("Redtag Deira City Centre", storeLabel(offers));
        assertEquals("30% off winter jackets", text(general, 1, R.id.offers_text));
    }

    @Test
    public void refusedLocationStillListsTheStores() {
        RTContainerActivity offers = openOffers();
        offers.findViewById(R.id.general_offers).performClick();
        // Opening general offers without the permission asks for it, and the test answers the
        // request with a denial.
        int request = shadowOf(offers).getLastRequestedPermission().requestCode;
        offers.onRequestPermissionsResult(request, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForOffers(offers);
        // With location refused, the default store is shown, the same as with GPS off, and the
        // spinner still lists all three stores.
        assertEquals("Redtag Deira City Centre", storeLabel(offers));
        assertEquals(3, ((Spinner) offers.findViewById(R.id.offers_store_spinner)).getAdapter().getCount());
    }

    @Test
    public void aRowReusedForAnOfferWithoutImageKeepsItsPlaceholder() {
        RTContainerActivity offers = openOffers();
        ListView general = list(offers, R.id.general_offer_list);
        // Two offers: position 0 has no image, and position 1 has an image on the test server.
        RTGeneralOffersAdapter adapter = new RTGeneralOffersAdapter(offers, Arrays.asList(new Gson().fromJson("[{\"title\":\"None\"},"
                + "{\"title\":\"Late\",\"image\":\"" + server.baseUrl() + "/images/offer-late.png\"}]", RTGeneralOfferResponse.OfferData[].class)));
        // Two laid-out rows of the same size load the picture in one request; the other one keeps it.
        View row = adapter.getView(0, null, general), other = adapter.getView(0, null, general);
        ImageView rowImage = row.findViewById(R.id.offers_image), otherImage = other.findViewById(R.id.offers_image);
        for (View each : new View[]{row, other}) {
            // Each row is laid out exactly 500 wide and up to 500 high, so both image views get
            // the same target size.
            each.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
            each.layout(0, 0, 500, each.getMeasuredHeight());
            adapter.getView(1, each, general);
        }
        // Rebinding row to the offer without an image must drop its pending load and keep the
        // placeholder it shows now.
        adapter.getView(0, row, general);
        Drawable placeholder = rowImage.getDrawable();
        waitFor(() -> otherImage.getDrawable() instanceof GlideDrawable);
        // Once the other row holds the loaded GlideDrawable, the load has finished, and row must
        // still show the very same placeholder instance.
        assertSame(placeholder, rowImage.getDrawable());
    }

    @Test
    public void locationOffStillListsTheStores() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but GPS off, opening general offers shows a dialog. Pressing
        // yes must still list the stores, with the default store selected.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RTContainerActivity offers = openOffers();
        offers.findViewById(R.id.general_offers).performClick();
        Dialog gpsDialog = ShadowDialog.getLatestDialog();
        gpsDialog.findViewById(R.id.dialog_yes).performClick();
        waitForOffers(offers);
        assertEquals("Redtag Deira City Centre", storeLabel(offers));
    }
}
