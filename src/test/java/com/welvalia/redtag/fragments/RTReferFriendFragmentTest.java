/*
 * Robolectric tests of the refer-a-friend screen, opened by the home screen's refer button after a
 * member signs in. openReferFriend launches home, taps that button and launches the activity the
 * tap started. refer fills in the name and mobile fields, taps send and returns the message of the
 * alert dialog that answers. The tests check the country code, a referral that is sent and one
 * that is refused, the mobile field being cleared after a send, and the toast shown when no number
 * is given.
 */
package com.welvalia.redtag.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTReferFriendFragmentTest extends RTTestBase {

    private Activity openReferFriend() {
        Activity home = launch(signInAsMember());
        home.findViewById(R.id.home_refer).performClick();
        return launch(nextStarted(home));
    }

    /** Fills the form, sends it and returns the message of the answer dialog. */
    private String refer(Activity refer, String name, String mobile) {
        ((TextView) refer.findViewById(R.id.edit_text_name)).setText(name);
        ((TextView) refer.findViewById(R.id.edit_text_mobile)).setText(mobile);
        // Resetting the shadow's dialog record first means the wait can end only on the dialog
        // from this send, never on one left over from the earlier referral in the same test.
        ShadowAlertDialog.reset();
        refer.findViewById(R.id.refer_friend).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void referralOfANewNumberIsSentAndAMembersNumberRefused() {
        Activity referFriend = openReferFriend();
        assertEquals("+971", text(referFriend, R.id.mobile_number_code));
        assertEquals("Thank you! We have invited Sara to join Redtag.", refer(referFriend, "Sara", "501112233"));
        assertEquals("", text(referFriend, R.id.edit_text_mobile));
        assertEquals("This number already belongs to a Redtag member.", refer(referFriend, "Priya", "509876543"));
    }

    @Test
    public void referralWithoutANumberIsNotSent() {
        Activity referFriend = openReferFriend();
        ((TextView) referFriend.findViewById(R.id.edit_text_name)).setText("Sara");
        referFriend.findViewById(R.id.refer_friend).performClick();
        assertEquals(referFriend.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast());
    }
}
