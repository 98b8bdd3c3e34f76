/*
 * Checks where the splash screen sends the user. Without a saved mobile number it goes to language
 * selection, and with one it goes home. An installed version code lower than the server's brings
 * up an update dialog whose button opens a web address in a browser.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTSplashScreenActivityTest extends RTTestBase {

    @Test
    public void newUserGoesToLanguageSelection() {
        RTSplashScreenActivity splash = Robolectric.buildActivity(RTSplashScreenActivity.class).setup().get();
        assertEquals(RTLanguageSelectionActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void memberGoesHome() {
        // A saved mobile number is what marks the user as a member.
        RTPreferenceUtils.setMobileNumber(RuntimeEnvironment.getApplication(), "971501234567");
        RTSplashScreenActivity splash = Robolectric.buildActivity(RTSplashScreenActivity.class).setup().get();
        assertEquals(RTHomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void olderVersionShowsUpdateDialogThatOpensTheUrl() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version code is changed on the package info before the activity is built, so its
        // version check reads 38.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 38;
        RTSplashScreenActivity splash = Robolectric.buildActivity(RTSplashScreenActivity.class).setup().get();
        // The dialog appears only after the version reply arrives, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().length() > 0);
        dialog.findViewById(R.id.update).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the http prefix is checked, so any web address given by the server passes.
        assertTrue(browser.getDataString().startsWith("http"));
    }
}
