/*
 * Checks sign-in by password and by Facebook. A good password stores the member's id, mobile,
 * name, referral code and session, while a wrong password or an empty field stores nothing. A
 * Facebook account already linked goes home, and an unknown one opens registration with the form
 * filled. The Facebook user is handed in as JSON through a system property.
 */
package com.welvalia.redtag.activity;

import android.content.Context;
import android.content.Intent;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.api.models.RTFaceBookUserData;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTLoginActivityTest extends RTTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetFacebookUser() {
        // The property is process-wide, so it is cleared after each test or the next test would
        // sign in with this user.
        System.clearProperty("redtag.facebook_user");
    }

    private RTLoginActivity signInWithFacebook(String user) {
        // The property is set before the activity is built and the button clicked, so the Facebook
        // sign-in reads this JSON.
        System.setProperty("redtag.facebook_user", user);
        chooseEnglishAndUae();
        RTLoginActivity login = Robolectric.buildActivity(RTLoginActivity.class).setup().get();
        login.findViewById(R.id.login_submit_facebook).performClick();
        return login;
    }

    @Test
    public void memberSignsInWithPassword() {
        signInAsMember();
        assertEquals("1001", RTPreferenceUtils.getUserId(app));
        assertEquals("971501234567", RTPreferenceUtils.getMobileNumber(app));
        assertEquals("Amal Haddad", RTPreferenceUtils.getUserName(app));
        assertEquals("AMAL1001", RTPreferenceUtils.getReferralCode(app));
        // The session value is made by the server, so only its presence is checked.
        assertTrue(RTPreferenceUtils.getSessionId(app).length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServerStatus() {
        RTLoginActivity login = submitSignIn("501234567", "wrong");
        waitFor(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password neither navigates nor stores a user id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(RTPreferenceUtils.getUserId(app));
    }

    @Test
    public void emptyFieldsShowTheScreensMessages() {
        // Each empty field is caught on the screen itself: an empty mobile first, then an empty
        // password with a mobile given.
        submitSignIn("", "x");
        assertEquals(app.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast());
        submitSignIn("501234567", "");
        assertEquals(app.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        // Neither attempt reaches the server.
        assertFalse(server.log().toString().contains("user/login"));
    }

    @Test
    public void linkedFacebookMemberGoesHome() {
        RTLoginActivity login = signInWithFacebook(
                "{\"id\":\"100000000000003\",\"name\":\"Priya Nair\",\"email\":\"priya@example.com\",\"gender\":\"female\"}");
        assertEquals(RTHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1003", RTPreferenceUtils.getUserId(app));
        assertEquals("Priya Nair", RTPreferenceUtils.getUserName(app));
    }

    @Test
    public void unknownFacebookUserIsSentToRegisterWithTheFormFilled() {
        RTLoginActivity login = signInWithFacebook(
                "{\"id\":\"100000000000099\",\"name\":\"Sara Ali\",\"email\":\"sara@example.com\",\"gender\":\"female\"}");
        Intent next = nextStarted(login);
        assertEquals(RTRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The Facebook data travels to registration as a serializable extra.
        assertEquals("100000000000099", ((RTFaceBookUserData) next.getSerializableExtra("RegisterFacebook")).getId());
        RTRegisterActivity register = launch(next);
        // A two-word name is split at the space, filling the first and last name fields with one
        // word each.
        assertEquals("Sara", text(register, R.id.register_first_name));
        assertEquals("Ali", text(register, R.id.register_last_name));
        assertEquals("sara@example.com", text(register, R.id.register_email));
    }
}
