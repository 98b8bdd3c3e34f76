/*
 * Follows the catalogue from home. A category row opens a container of sub-categories, and a
 * sub-category opens the image list. A star toggles the liked flag in the application's image
 * tree, the wishlist shows only liked images, a tapped image opens the zoom screen, and a refused
 * session signs out. Intents between screens pass through delivered(), so each screen works on
 * parcelled copies. row() lays a list out so its view holders exist before a row is tapped.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RTImageListActivityTest extends RTTestBase {

    /** As the system hands an intent over: the extras arrive as copies. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so reading must start again from 0 or
        // createFromParcel would not see the intent.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds rows only during layout. Measuring exactly 1080 by 20000 px makes
        // it tall enough to bind every row of these short lists, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView images(RTImageListActivity list) {
        return list.findViewById(R.id.image_list);
    }

    private RTHomeActivity home() {
        RTHomeActivity home = launch(signInAsMember());
        RecyclerView categories = home.findViewById(R.id.home_category_list);
        // Categories come from a request, and tapping before the adapter exists would find no row.
        waitFor(() -> categories.getAdapter() != null);
        return home;
    }

    /** Home, Women, Dresses: the images of 101 (liked by the member) and 102. */
    private RTImageListActivity dresses() {
        RTHomeActivity home = home();
        row(home.findViewById(R.id.home_category_list), 0).performClick();
        RTContainerActivity container = launch(delivered(nextStarted(home)));
        row(container.findViewById(R.id.sub_category_list), 0).performClick();
        return launch(delivered(nextStarted(container)));
    }

    /**
     * The indexes are category, sub-category and image in the tree held by RTApplication. For
     * example, (0, 0, 1) is the second image of the first sub-category of the first category, the
     * one likeThenUnlike toggles.
     */
    private RTImages inTree(int category, int subCategory, int image) {
        return RTApplication.getInstance().getImages().get(category).getSubcats().get(subCategory).getImages().get(image);
    }

    private void tapStar(RTImageListActivity list, int position, String toast) {
        row(images(list), position).findViewById(R.id.addTofavourite).performClick();
        // The toast appears after the server answers, so waiting for it keeps the asserts that
        // follow after the request.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoryShowsItsSubCategoriesThenImages() {
        RTHomeActivity home = home();
        row(home.findViewById(R.id.home_category_list), 0).performClick();
        RTContainerActivity container = launch(delivered(nextStarted(home)));
        assertEquals("Women", text(container, R.id.header_name));
        RecyclerView subCategories = container.findViewById(R.id.sub_category_list);
        assertEquals(2, subCategories.getAdapter().getItemCount());
        row(subCategories, 0).performClick();
        RTImageListActivity list = launch(delivered(nextStarted(container)));
        assertEquals("Dresses", text(list, R.id.header_name));
        assertEquals(2, images(list).getAdapter().getItemCount());
    }

    @Test
    public void likeThenUnlike() {
        RTImageListActivity list = dresses();
        tapStar(list, 1, "Added to your wishlist.");
        // The tap updates the shared tree, not just the row.
        assertTrue(inTree(0, 0, 1).getLiked());
        tapStar(list, 1, "Removed from your wishlist.");
        assertFalse(inTree(0, 0, 1).getLiked());
        // Unliking in the category list keeps the row, unlike the wishlist below.
        assertEquals(2, images(list).getAdapter().getItemCount());
    }

    @Test
    public void wishlistRemovesAnUnlikedItem() {
        RTHomeActivity home = home();
        home.findViewById(R.id.home_wishlist).performClick();
        RTImageListActivity list = launch(nextStarted(home));
        waitFor(() -> images(list).getAdapter() != null);
        // Only one image in the tree is liked at the start, so the wishlist holds one row.
        assertEquals(1, images(list).getAdapter().getItemCount());
        tapStar(list, 0, "Removed from your wishlist.");
        // Removing from the wishlist drops the row, and with none left the no-data view shows.
        assertEquals(0, images(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        assertFalse(inTree(0, 0, 0).getLiked());
        // Opening the wishlist again with nothing liked gives the empty-wishlist toast.
        home.findViewById(R.id.home_wishlist).performClick();
        launch(nextStarted(home));
        waitFor(() -> "Your wishlist is empty.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappedImageOpensZoomed() {
        RTImageListActivity list = dresses();
        row(images(list), 0).performClick();
        Intent zoom = nextStarted(list);
        // The zoom screen receives the image's full URL, built on the stub server's base address.
        assertEquals(server.baseUrl() + "/images/mag-101.png", zoom.getStringExtra("ImageUrl"));
        RTImageZoomActivity zoomed = launch(zoom);
        SubsamplingScaleImageView image = zoomed.findViewById(R.id.imageView);
        // hasImage turns true once the bitmap has been fetched and decoded, so this waits for the
        // download.
        waitFor(image::hasImage);
    }

    @Test
    public void unreachableZoomImageEndsTheProgressWithAMessage() {
        // The zoom screen is launched directly with an address the server has nothing for.
        RTImageZoomActivity zoomed = launch(new Intent(RuntimeEnvironment.getApplication(), RTImageZoomActivity.class)
                .putExtra("ImageUrl", server.baseUrl() + "/uploads/none.png"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(zoomed.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // When the load fails, the progress dialog must be closed and not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void invalidSessionLogsOut() {
        RTImageListActivity list = dresses();
        // Changing the stored session after the list has opened makes the next request carry a
        // session the server refuses.
        RTPreferenceUtils.setSessionId(RuntimeEnvironment.getApplication(), "expired");
        row(images(list), 1).findViewById(R.id.addTofavourite).performClick();
        assertEquals(RTWelcomePageActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        // Logging out clears the user id as well.
        assertNull(RTPreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
    }
}
