/*
 * Checks the intro pager: each press of the bottom button moves one page on, and each page
 * fragment shows its own header. The last press, labelled Close, starts the welcome page and
 * finishes the intro.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTDashBoardActivityTest extends RTTestBase {

    @Test
    public void nextWalksTheFivePagesAndCloseOpensTheWelcomePage() {
        RTDashBoardActivity intro = Robolectric.buildActivity(RTDashBoardActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.dashboard_pager);
        TextView next = intro.findViewById(R.id.dash_board_next);
        String[] titles = {"Augmented Reality", "Refer a Friend", "Earn Rewards", "Shake and Win", "Share Your Feedback"};
        // There are five presses in all. Pages 0 to 3 show Next and move on; page 4 shows Close,
        // so the fifth press leaves the pager and starts the next activity.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            TextView header = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.dashboard_header);
            assertEquals(titles[page], header.getText().toString());
            assertEquals(page == 4 ? "Close" : "Next", next.getText().toString());
            next.performClick();
        }
        // After the loop no page is left, so the one started intent must be the welcome page.
        Intent welcome = shadowOf(intro).getNextStartedActivity();
        assertEquals(RTWelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
