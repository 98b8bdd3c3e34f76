/*
 * Drives the registration screen under Robolectric against the test server from RTTestBase. Each
 * test calls chooseEnglishAndUae before the activity starts, because the screen reads those
 * settings on start. Most tests then wait for the nationality load to clear the progress dialog,
 * fill the form with fillAndSubmit, and check the started intent, a toast or the server log. The
 * OTP flows need a set order. The submit asks the server for an OTP and the server logs the code.
 * RTOTPEnterActivityTest.sentOtp then reads that code back so the test can answer the dialog.
 */
package com.welvalia.redtag.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.api.models.RTFaceBookUserData;
import com.welvalia.redtag.api.request.RTUserDataRequest;
import com.welvalia.redtag.fragments.RTTermsAndConditionFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTRegisterActivityTest extends RTTestBase {

    /**
     * Application context, used to resolve expected strings and to read the preferences the screen
     * saves.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Static so other tests can open the screen too; the SMS permissions are granted before
     * setup() runs create and resume, so the activity sees them already granted.
     */
    static RTRegisterActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        return Robolectric.buildActivity(RTRegisterActivity.class, intent).setup().get();
    }

    private void type(RTRegisterActivity register, int id, String text) {
        ((TextView) register.findViewById(id)).setText(text);
    }

    /** Fills what the user fills (names only when not already there), ticks the terms and taps Next. */
    static void fillAndSubmit(RTRegisterActivity register, String mobile) {
        // A screen opened with Facebook data may already hold names, so personal fields, including
        // the gender tap, are only filled when the first name is empty.
        if (((TextView) register.findViewById(R.id.register_first_name)).getText().length() == 0) {
            ((TextView) register.findViewById(R.id.register_first_name)).setText("Yusuf");
            ((TextView) register.findViewById(R.id.register_last_name)).setText("Karim");
            ((TextView) register.findViewById(R.id.register_email)).setText("yusuf@example.com");
            register.findViewById(R.id.male_layout).performClick();
        }
        // Tapping nationality opens a dialog holding the country list, and the latest dialog is
        // the one just shown.
        register.findViewById(R.id.register_nationality).performClick();
        ListView nationalities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.countryListView);
        // List position 2 is the nationality whose id the first test expects to be "3".
        nationalities.performItemClick(null, 2, 0);
        register.findViewById(R.id.register_date_of_birth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 comes back as the fifth month, the
        // "-05-" in the expected dob.
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted to the main looper, so the picked date is applied
        // before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) register.findViewById(R.id.register_mobile_number)).setText(mobile);
        ((TextView) register.findViewById(R.id.register_password)).setText("Secret@1");
        ((TextView) register.findViewById(R.id.register_confirm_password)).setText("Secret@1");
        // The terms box must be ticked, or the Next tap would not get as far as the request.
        register.findViewById(R.id.register_terms_check).performClick();
        register.findViewById(R.id.register_next).performClick();
    }

    private RTRegisterActivity openWithNationalities(Intent intent) {
        chooseEnglishAndUae();
        RTRegisterActivity register = open(intent);
        // Waits until the screen drops its progress dialog field, which the callers take to mean
        // the nationality list has arrived; filling earlier would leave no list to pick from.
        waitFor(() -> register._progressDialogue == null);
        return register;
    }

    @Test
    public void validFormRequestsAnOtpAndOpensTheOtpScreen() {
        RTRegisterActivity register = openWithNationalities(new Intent());
        fillAndSubmit(register, "551112233");
        Intent otp = nextStarted(register);
        assertEquals(RTOTPEnterActivity.class.getName(), otp.getComponent().getClassName());
        RTUserDataRequest data = (RTUserDataRequest) otp.getSerializableExtra("USER_DATA");
        // The nine typed digits are sent with the UAE calling code 971 in front.
        assertEquals("971551112233", data.getMobile());
        assertEquals("Indian", data.getNationality());
        assertEquals("3", data.getNationalityId());
        assertEquals("1995-05-20", data.getDob());
        assertEquals("Male", data.getGender());
        // The server logs the OTP it issues for the full number, which proves the getOtp request
        // really went out.
        assertTrue(server.log().toString().contains("OTP for 971551112233: "));
    }

    @Test
    public void arabicDigitsAreSentAsTheNumberTheOtpScreenChecks() {
        chooseEnglishAndUae();
        // Set after chooseEnglishAndUae, so Arabic replaces the language it chose.
        RTPreferenceUtils.setLanguage(app, "Arabic");
        RTRegisterActivity register = open(new Intent());
        waitFor(() -> register._progressDialogue == null);
        // The number is typed in Arabic digits, and the assertions below expect the same Latin
        // number as in the first test.
        fillAndSubmit(register, "\u0665\u0665\u0661\u0661\u0661\u0662\u0662\u0663\u0663");
        Intent otp = nextStarted(register);
        assertEquals("971551112233", ((RTUserDataRequest) otp.getSerializableExtra("USER_DATA")).getMobile());
        assertTrue(server.log().toString().contains("OTP for 971551112233: "));
    }

    @Test
    public void formChecksStopBeforeAnyRequest() {
        RTRegisterActivity register = openWithNationalities(new Intent());
        // On an empty form the first check that fails is the first name, and its toast is the one
        // shown.
        register.findViewById(R.id.register_next).performClick();
        assertEquals(app.getString(R.string.please_enter_first_name), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_first_name, "Yusuf");
        type(register, R.id.register_last_name, "Karim");
        // With the names filled, the nationality check fails next, so the checks run in order and
        // stop at the first failure.
        register.findViewById(R.id.register_next).performClick();
        assertEquals(app.getString(R.string.select_nationality), ShadowToast.getTextOfLatestToast());
        // No OTP request reached the server, because every failed check returns before any network
        // call.
        assertTrue(!server.log().toString().contains("user/getOtp"));
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        // No wait for nationalities, since this test never submits the form.
        chooseEnglishAndUae();
        RTRegisterActivity register = open(new Intent());
        register.findViewById(R.id.terms_text).performClick();
        Intent terms = nextStarted(register);
        // The container activity picks its fragment from FRAGMENT_ID; 16 is the terms page.
        assertEquals(16, terms.getIntExtra("FRAGMENT_ID", 0));
        RTContainerActivity container = launch(terms);
        RTTermsAndConditionFragment fragment = (RTTermsAndConditionFragment) container.getSupportFragmentManager().findFragmentByTag("termsAndConditionFragment");
        WebView web = (WebView) fragment.getView().findViewById(R.id.terms_web_view);
        // The loaded URL follows the English language chosen at the start.
        assertEquals("https://loyalty.example/en/webviews/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.about_us_terms_conditions), text(container, R.id.header_name));
    }

    @Test
    public void numberOfAMemberLinksTheFacebookAccountWithTheOtp() {
        // The profile goes in as the RegisterFacebook extra, which prefills the names, so
        // fillAndSubmit only fills the remaining fields.
        RTFaceBookUserData facebook = new Gson().fromJson(
                "{\"id\":\"100000000000099\",\"name\":\"Amal Haddad\",\"email\":\"amal@example.com\",\"gender\":\"female\"}", RTFaceBookUserData.class);
        RTRegisterActivity register = openWithNationalities(new Intent().putExtra("RegisterFacebook", facebook));
        fillAndSubmit(register, "501234567");
        // For a number that already belongs to a member, the screen opens an OTP dialog in place
        // of the OTP screen; the wait covers the server round trip.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.otp_view)).setText("0");
        dialog.findViewById(R.id.dialog_yes).performClick();
        waitFor(() -> "The OTP is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.otp_view)).setText(RTOTPEnterActivityTest.sentOtp(server, "971501234567"));
        dialog.findViewById(R.id.dialog_yes).performClick();
        Intent home = nextStarted(register);
        assertEquals(RTHomeActivity.class.getName(), home.getComponent().getClassName());
        // These flags clear the task, so Back from home cannot return to registration.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Linking signs in as the existing member and saves that member's id.
        assertEquals("1001", RTPreferenceUtils.getUserId(app));
    }

    @Test
    public void plainSignUpWithANumberLinkedToFacebookSignsTheMemberInAfterTheOtp() {
        // No Facebook extra here, yet the number belongs to a member, so the same OTP dialog
        // appears and signs that member in.
        RTRegisterActivity register = openWithNationalities(new Intent());
        fillAndSubmit(register, "509876543");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.otp_view)).setText(RTOTPEnterActivityTest.sentOtp(server, "971509876543"));
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertEquals(RTHomeActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("1003", RTPreferenceUtils.getUserId(app));
    }
}
