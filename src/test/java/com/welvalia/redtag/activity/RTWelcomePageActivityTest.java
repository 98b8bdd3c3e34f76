/*
 * Checks that both entry buttons on the welcome screen start country selection, and that only the
 * extra IS_FROM_REGISTER tells the two paths apart. Each click is read back from the shadow's
 * queue of started intents, so the sign-in intent must be taken before the register click queues
 * the next one.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTWelcomePageActivityTest extends RTTestBase {

    @Test
    public void signInAndRegisterEachOpenCountrySelectionWithTheirFlag() {
        RTWelcomePageActivity welcome = Robolectric.buildActivity(RTWelcomePageActivity.class).setup().get();
        welcome.findViewById(R.id.sign_in).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RTSelectCountryActivity.class.getName(), signIn.getComponent().getClassName());
        // The default passed here is the opposite of the expected value, so an intent that lacks
        // the extra fails the check instead of passing by accident.
        assertFalse(signIn.getBooleanExtra("IS_FROM_REGISTER", true));
        welcome.findViewById(R.id.register).performClick();
        Intent register = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RTSelectCountryActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("IS_FROM_REGISTER", false));
    }
}
