/*
 * Walks registration through the OTP screen. Registration submits a new member, the stub server
 * logs the OTP it sends, and the test reads that OTP back from the log to submit it. A correct OTP
 * stores the member and goes home, a wrong one shows the server's status and stores nothing, and
 * resend logs a second OTP.
 */
package com.welvalia.redtag.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RTOTPEnterActivityTest extends RTTestBase {

    /**
     * These are the nine digits typed into registration, with the 971 prefix in front.
     */
    private static final String MOBILE = "971551112233";

    private final Context app = RuntimeEnvironment.getApplication();

    /** The last OTP the server sent to the mobile. */
    static String sentOtp(StubServer server, String mobile) {
        String otp = null;
        for (String line : server.log()) {
            if (line.startsWith("OTP for " + mobile + ": ")) {
                otp = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return otp;
    }

    /** Registers Yusuf Karim with 0551112233 up to the OTP screen. */
    private RTOTPEnterActivity otpScreen() {
        chooseEnglishAndUae();
        RTRegisterActivity register = RTRegisterActivityTest.open(new Intent());
        // The form is filled only after the screen's startup request has finished and its progress
        // dialog has been cleared.
        waitFor(() -> register._progressDialogue == null);
        RTRegisterActivityTest.fillAndSubmit(register, "551112233");
        return launch(nextStarted(register));
    }

    private void submit(RTOTPEnterActivity otp, String code) {
        ((TextView) otp.findViewById(R.id.otp_one)).setText(code);
        otp.findViewById(R.id.otp_submit).performClick();
    }

    @Test
    public void sentOtpRegistersTheMemberAndGoesHome() {
        RTOTPEnterActivity otp = otpScreen();
        submit(otp, sentOtp(server, MOBILE));
        Intent home = nextStarted(otp);
        assertEquals(RTHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MOBILE, RTPreferenceUtils.getMobileNumber(app));
        assertEquals("Yusuf Karim", RTPreferenceUtils.getUserName(app));
        assertNotNull(RTPreferenceUtils.getSessionId(app));
    }

    @Test
    public void wrongOtpShowsTheStatusAndRegistersNobody() {
        RTOTPEnterActivity otp = otpScreen();
        // Submits a code sure to differ from the one sent: 1111, or 2222 when 1111 was sent.
        submit(otp, "1111".equals(sentOtp(server, MOBILE)) ? "2222" : "1111");
        waitFor(() -> "The OTP is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertNull(RTPreferenceUtils.getUserId(app));
    }

    @Test
    public void resendSendsANewOtp() {
        RTOTPEnterActivity otp = otpScreen();
        otp.findViewById(R.id.resend_otp).performClick();
        waitFor(() -> ("An OTP has been sent to " + MOBILE + ".").equals(ShadowToast.getTextOfLatestToast()));
        // There are two log lines, one from registration and one from the resend.
        assertEquals(2, server.log().stream().filter(l -> l.startsWith("OTP for " + MOBILE)).count());
    }
}
