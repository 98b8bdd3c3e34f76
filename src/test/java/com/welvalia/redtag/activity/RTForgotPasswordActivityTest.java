/*
 * Drives password reset end to end: the login screen's forgot link, the reset screen, one filled
 * field and submit. It then checks the toast and, for a known mobile, the new-password line in the
 * stub server's log.
 */
package com.welvalia.redtag.activity;

import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

public class RTForgotPasswordActivityTest extends RTTestBase {

    /**
     * Only the field named by id is filled and the other stays empty, so each test covers a single
     * lookup.
     */
    private void reset(int field, String value) {
        chooseEnglishAndUae();
        RTLoginActivity login = Robolectric.buildActivity(RTLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        RTForgotPasswordActivity forgot = launch(nextStarted(login));
        ((TextView) forgot.findViewById(field)).setText(value);
        forgot.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void memberResetsByMobile() {
        reset(R.id.edit_text_mobile, "501234567");
        waitFor(() -> "A new password has been sent to your registered mobile number and e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        // The nine digits typed are logged with the 971 prefix ahead of them.
        assertTrue(server.log().toString().contains("New password for 971501234567: "));
    }

    @Test
    public void unknownEmailShowsTheServerStatus() {
        reset(R.id.edit_text_email, "nobody@example.com");
        waitFor(() -> "No member is registered with this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
