/*
 * Opens the notifications screen from home for a chosen signed-in user and checks the rows and
 * where each row's click leads. row waits until the RecyclerView has an adapter and enough
 * laid-out children before returning one, because the list fills after an asynchronous load. The
 * first test covers three kinds of link: a container fragment, an image zoom and an external URL.
 * The second uses an account with no notifications.
 */
package com.welvalia.redtag.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTImageZoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTNotificationFragmentTest extends RTTestBase {

    /**
     * Takes the home intent, so each test chooses who is signed in.
     */
    private Activity openNotifications(Intent home) {
        Activity homeActivity = launch(home);
        homeActivity.findViewById(R.id.home_notifications).performClick();
        return launch(nextStarted(homeActivity));
    }

    private View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void notificationsAreListedNewestFirstAndEachRowRoutesItsLink() {
        Activity notifications = openNotifications(signInAsMember());
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notification_list);
        // Waiting for row 1 also guarantees row 0 exists, and row 2 is waited for separately
        // below.
        View feedbackRow = row(list, 1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New winter collection is in store now!", text(row(list, 0), R.id.notification_text));
        assertEquals("Visit our shop online.", text(row(list, 2), R.id.notification_text));

        feedbackRow.performClick();
        Intent feedback = shadowOf(notifications).getNextStartedActivity();
        assertEquals(RTContainerActivity.class.getName(), feedback.getComponent().getClassName());
        // The container chooses its fragment by the FRAGMENT_ID extra and titles it from
        // FRAGMENT_NAME, so the row must send both.
        assertEquals(8, feedback.getIntExtra("FRAGMENT_ID", 0));
        assertEquals(notifications.getString(R.string.dashboard_pager_feedback_title), feedback.getStringExtra("FRAGMENT_NAME"));

        row(list, 0).performClick();
        Intent zoom = shadowOf(notifications).getNextStartedActivity();
        assertEquals(RTImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // Only the path suffix is checked, because the host comes from the test server.
        assertTrue(zoom.getStringExtra("ImageUrl").endsWith("/images/notification-winter.png"));

        row(list, 2).performClick();
        Intent browser = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // An external link is opened as a plain ACTION_VIEW on its URL.
        assertEquals("https://store.example/", browser.getDataString());
    }

    @Test
    public void noNotificationsShowsNoData() {
        // This account has no notifications, so the list gets no adapter and the no-data view
        // shows.
        Activity notifications = openNotifications(signInAs("509876543", "Redtag@789"));
        waitFor(() -> notifications.findViewById(R.id.notification_no_data).getVisibility() == View.VISIBLE);
        assertEquals(null, ((RecyclerView) notifications.findViewById(R.id.notification_list)).getAdapter());
    }
}
