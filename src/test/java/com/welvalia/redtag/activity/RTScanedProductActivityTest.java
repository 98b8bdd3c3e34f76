/*
 * Covers the scanned products list. Products are first added for member 1001 directly through the
 * server's addProducts endpoint. The list is then opened from the signed-in member's home screen.
 * Tests check each row's name and prices, deletion through the confirm dialog, the empty notice,
 * rows rebound in another country, the barcode zoom screen, and logout when the saved user id is
 * unknown to the server. getUserProducts is read back afterwards to confirm that a delete reached
 * the server and did not only change the adapter.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.adapter.RTScannedProductAdapter;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTScanedProductActivityTest extends RTTestBase {

    /** What the scan screen sends for the seeded member 1001 (the tests of that screen cover it). */
    private static JsonObject call(String endpoint, String productId) throws Exception {
        // post comes from RTTestBase and returns the parsed reply; getUserProducts uses the same
        // body with an empty productId.
        return post(endpoint, "{\"apiKey\":\"YOUR_API_KEY\",\"language\":\"English\",\"userId\":\"1001\",\"productId\":\""
                + productId + "\"}");
    }

    /**
     * Products are added before sign-in, so the list's first load already holds them in the order
     * given.
     */
    private RTScanedProductActivity openList(String... scannedCodes) throws Exception {
        for (String code : scannedCodes) {
            call("addProducts", code);
        }
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_scanned_products).performClick();
        return launch(nextStarted(home));
    }

    private static RecyclerView rows(RTScanedProductActivity list) {
        return (RecyclerView) list.findViewById(R.id.scanned_product_list);
    }

    private static void delete(RTScanedProductActivity list, int row) {
        // Child views count from the first row shown, which matches the list positions while every
        // row fits on screen.
        rows(list).getChildAt(row).findViewById(R.id.cart_product_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog's title must be the delete message before the test taps yes.
        assertEquals(list.getString(R.string.notification_delete_message), text(dialog.findViewById(android.R.id.content), R.id.dialog_title));
        dialog.findViewById(R.id.dialog_yes).performClick();
    }

    @Test
    public void listShowsScannedProductsAndDeleteRemovesOne() throws Exception {
        RTScanedProductActivity list = openList("RT1000001", "RT1000002");
        waitFor(() -> rows(list).getChildCount() == 2);
        View first = rows(list).getChildAt(0);
        assertEquals("Men's slim fit jeans", text(first, R.id.cart_product_name));
        assertEquals("AED 79", text(first, R.id.cart_product_offer_price));
        assertEquals("AED 99", text(first, R.id.cart_product_price));

        delete(list, 0);
        // Also waits for the dialog to close, because the row count can drop before the dialog is
        // dismissed.
        waitFor(() -> rows(list).getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Women's printed maxi dress", text(rows(list).getChildAt(0), R.id.cart_product_name));
        JsonObject kept = call("getUserProducts", "");
        assertEquals(1, kept.getAsJsonArray("Data").size());
        // Only product 502 remains on the server, so the delete was sent and not merely shown.
        assertEquals("502", kept.getAsJsonArray("Data").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aRowReusedForAProductNotPricedInTheCountryShowsNoPrice() throws Exception {
        RTScanedProductActivity list = openList("RT1000001", "RT1000004");
        waitFor(() -> rows(list).getChildCount() == 2);
        // The country changes after the list has loaded, so only the binds below see country 2,
        // whose currency is SAR.
        RTPreferenceUtils.setCountryId(list, "2");
        RTScannedProductAdapter adapter = (RTScannedProductAdapter) rows(list).getAdapter();
        // One holder bound twice acts like a recycled row: the first bind fills a SAR price, and
        // the second bind, for a product with no price in country 2, must clear both price fields
        // and not keep the earlier text.
        RTScannedProductAdapter.ViewHolder row = adapter.onCreateViewHolder(rows(list), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("SAR 85", text(row.itemView, R.id.cart_product_offer_price));
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.cart_product_offer_price));
        assertEquals("", text(row.itemView, R.id.cart_product_price));
    }

    @Test
    public void deletingTheLastProductShowsTheEmptyNotice() throws Exception {
        RTScanedProductActivity list = openList("RT1000003");
        waitFor(() -> rows(list).getChildCount() == 1);
        delete(list, 0);
        // The empty notice becomes visible only after the last delete's reply has come back.
        waitFor(() -> list.findViewById(R.id.scanned_product_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void rowOpensItsBarcodeInTheZoomScreen() throws Exception {
        RTScanedProductActivity list = openList("RT1000004");
        waitFor(() -> rows(list).getChildCount() == 1);
        rows(list).getChildAt(0).findViewById(R.id.main_container).performClick();
        Intent zoom = nextStarted(list);
        assertEquals(RTCardZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The barcode image travels as a parcelable extra, and decode from RTTestBase reads it
        // back as the item code.
        assertEquals("RT1000004", decode(zoom.getParcelableExtra("CARD_IMAGE")));
        RTCardZoomActivity card = launch(zoom);
        // The zoom screen labels the code with the item_code string, a space and the code.
        assertEquals(card.getString(R.string.item_code) + " RT1000004", text(card, R.id.user_card_number));
    }

    @Test
    public void unknownMemberIsLoggedOut() throws Exception {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_scanned_products).performClick();
        Intent open = nextStarted(home);
        // The id is changed after the intent is built but before launch, so the list's request
        // goes out for 9999.
        RTPreferenceUtils.setUserId(RuntimeEnvironment.getApplication(), "9999");
        RTScanedProductActivity list = launch(open);
        waitFor(list::isFinishing);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Logout may start more than one activity, so the loop drains them until the welcome page;
        // if none comes, next becomes null and the test fails.
        do {
            next = shadowOf(list).getNextStartedActivity();
        } while (!RTWelcomePageActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
