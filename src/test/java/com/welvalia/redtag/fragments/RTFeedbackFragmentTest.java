/*
 * Tests the feedback form reached from home: choosing category, subcategory and store, sending a
 * comment, the reply dialog, and what the server stored. It also covers the checks that refuse
 * incomplete forms, the location rationale and an expired session. openFeedback signs in,
 * optionally replaces the session id, and launches the screen started from home. pick waits for a
 * spinner to have an adapter before choosing from it, since the form's lists are filled after the
 * screen opens.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTFeedbackFragmentTest extends RTTestBase {

    @Test
    public void feedbackIsSentStoredAndItsAnswerShown() {
        // The last known GPS position is set before the screen opens, so the screen starts from a
        // known location.
        shadowOf(RTFindStoreFragmentTest.allowLocation()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                RTFindStoreFragmentTest.at(24.47, 54.32));

        Activity feedback = openFeedback();
        pick(feedback, R.id.category_container, R.id.feedback_category_spinner, 0);
        pick(feedback, R.id.feedback_sub_category_container, R.id.feedback_sub_category_spinner, 0);
        pick(feedback, R.id.store_container, R.id.feedback_select_store_spinner, 0);
        assertEquals("Staff", text(feedback, R.id.feedback_sub_category));
        assertEquals("Redtag Marina Mall Abu Dhabi", text(feedback, R.id.feedback_select_store));
        ((TextView) feedback.findViewById(R.id.feedback_edit_text_comments)).setText("Very helpful staff");
        feedback.findViewById(R.id.feedback_button).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your feedback, Amal. We will get back to you soon.",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // The server log must show the stored record with the ids of the chosen category and
        // subcategory, the store sent by name, and the comment.
        assertTrue(server.log().toString().contains("Feedback stored: {\"userId\":\"1001\",\"countryId\":\"1\","
                + "\"storeId\":\"Redtag Marina Mall Abu Dhabi\",\"catId\":\"1\",\"subCatId\":\"11\",\"comments\":\"Very helpful staff\""));
        // After a successful send the category is cleared, so sending the same form again is
        // refused for lack of a category.
        assertEquals("", text(feedback, R.id.feedback_category));

        ((TextView) feedback.findViewById(R.id.feedback_edit_text_comments)).setText("Another comment");
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherCategoryNeedsItsOwnSubCategory() {
        Activity feedback = openFeedback();
        pick(feedback, R.id.category_container, R.id.feedback_category_spinner, 0);
        pick(feedback, R.id.feedback_sub_category_container, R.id.feedback_sub_category_spinner, 0);
        // Picking a different category clears the subcategory chosen for the first one, so the
        // send is refused even though a subcategory was set earlier.
        pick(feedback, R.id.category_container, R.id.feedback_category_spinner, 1);
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("Please select a subcategory", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledLocationRationaleStillLoadsTheStores() {
        ShadowApplicationPackageManager packages = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        // Telling the package manager to show a rationale makes the screen open its own
        // explanation dialog. Tapping no there must still let the store list load.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity feedback = openFeedback();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
        Spinner stores = (Spinner) feedback.findViewById(R.id.feedback_select_store_spinner);
        waitFor(() -> stores.getAdapter() != null);
    }

    @Test
    public void feedbackWithoutCategoryIsRefused() {
        Activity feedback = openFeedback();
        waitFor(() -> feedback.findViewById(R.id.feedback_layout).getVisibility() == View.VISIBLE);
        ((TextView) feedback.findViewById(R.id.feedback_edit_text_comments)).setText("No category");
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request is made, so the log contains no feedback call.
        assertFalse(server.log().toString().contains("addfeedback"));
    }

    @Test
    public void expiredSessionLogsOut() {
        Activity feedback = openFeedback("expired");
        // The screen may ask for the location permission first.
        waitFor(() -> {
            // Each call removes one started intent. Any intent queued before the welcome page is
            // discarded, and the next one is checked on the following round.
            Intent next = shadowOf(feedback).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && RTWelcomePageActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }

    private Activity openFeedback() {
        return openFeedback(null);
    }

    private Activity openFeedback(String session) {
        RTHomeActivity home = launch(signInAsMember());
        // The session is replaced before the tap, so the feedback screen's first request carries
        // it.
        if (session != null) RTPreferenceUtils.setSessionId(home, session);
        home.findViewById(R.id.home_feedback).performClick();
        return launch(nextStarted(home));
    }

    /** Once the drop-down has its entries, taps the row's label, which opens it, then the entry at position. */
    private void pick(Activity activity, int container, int spinner, int position) {
        Spinner list = (Spinner) activity.findViewById(spinner);
        waitFor(() -> list.getAdapter() != null);
        activity.findViewById(container).performClick();
        list.getAdapter().getDropDownView(position, null, list).performClick();
    }
}
