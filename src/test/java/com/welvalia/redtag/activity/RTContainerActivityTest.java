/*
 * Checks that a container screen opened with a session the backend rejects signs the member out.
 * The screen should start the welcome page, show the expiry toast, finish itself, and clear the
 * stored mobile number, user id and session id.
 */
package com.welvalia.redtag.activity;

import android.content.Context;
import android.content.Intent;

import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RTContainerActivityTest extends RTTestBase {

    @Test
    public void expiredSessionOnAContainerScreenSignsOutToTheWelcomePage() {
        Context app = RuntimeEnvironment.getApplication();
        signInAsMember();
        // Overwrites the session from sign-in, so the screen's next request carries a session the
        // backend rejects.
        RTPreferenceUtils.setSessionId(app, "expired");
        RTContainerActivity profile = launch(new Intent(app, RTContainerActivity.class).putExtra("FRAGMENT_ID", 0));
        // The welcome-page start comes from the rejected request, so the test waits for it rather
        // than checking right after launch.
        Intent next = nextStarted(profile);
        assertEquals(RTWelcomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertNull(RTPreferenceUtils.getMobileNumber(app));
        assertNull(RTPreferenceUtils.getUserId(app));
        assertNull(RTPreferenceUtils.getSessionId(app));
    }
}
