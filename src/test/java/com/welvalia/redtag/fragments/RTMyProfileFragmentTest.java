/*
 * Tests the profile screen opened from home and the edit profile screen it leads to, against the
 * backend that the base class exposes as server. The helpers build on each other: openProfile
 * launches the container, openEditProfile waits for the profile name before clicking edit and then
 * waits for the edit layout to be visible, and fillPasswordDialog drives the change-password
 * dialog. Three nested camera shadows are swapped in per test through @Config: one hands over a
 * JPEG frame, one refuses every open, and one has only camera 0. Most toast checks poll the latest
 * toast text, because the toast follows a server reply.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTCameraPickActivity;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile (container id 0) and the edit profile screen it opens. */
public class RTMyProfileFragmentTest extends RTTestBase {

    /** The camera hands over a 40x30 JPEG frame (the plain shadow hands over no bytes). */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is called. The shutter and raw callbacks are ignored, and the
         * frame is a blank bitmap compressed at quality 90, passed along with a null Camera.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Every camera is held by another app. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Every open throws, so any code path that opens the camera meets the same failure a held
         * camera would give.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A phone with one camera, id 0. */
    @Implements(Camera.class)
    public static class OneCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Any id other than 0 throws. Id 0 falls through to the stock shadow, so asking for a
            // second camera fails and the activity has to cope with staying on camera 0.
            if (cameraId != 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    /**
     * Signs in, clicks the profile entry on home, and launches the container that the click
     * started.
     */
    private RTContainerActivity openProfile() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_profile).performClick();
        return launch(nextStarted(home));
    }

    private RTContainerActivity openEditProfile() {
        RTContainerActivity container = openProfile();
        // Edit is clicked only once a name shows, so the profile has been loaded before the edit
        // screen opens.
        waitFor(() -> text(container, R.id.my_profile_name).length() > 0);
        container.findViewById(R.id.my_profile_edit).performClick();
        // The edit layout may not exist until the edit screen is shown, so it is checked for null
        // before its visibility is read.
        waitFor(() -> container.findViewById(R.id.edit_profile_layout) != null
                && container.findViewById(R.id.edit_profile_layout).getVisibility() == View.VISIBLE);
        return container;
    }

    /**
     * Polls rather than asserts, because the toast appears only after a server round trip
     * completes.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks change password, fills the three fields of the dialog that opens, and presses save.
     * The dialog is returned so that a caller can check whether it is still showing.
     */
    private Dialog fillPasswordDialog(RTContainerActivity container, String current, String next, String confirm) {
        container.findViewById(R.id.button_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_text_current_password)).setText(current);
        ((TextView) dialog.findViewById(R.id.edit_text_new_password)).setText(next);
        ((TextView) dialog.findViewById(R.id.edit_text_confirm_password)).setText(confirm);
        dialog.findViewById(R.id.change_password_save).performClick();
        return dialog;
    }

    @Test
    public void profileShowsTheMembersData() {
        RTContainerActivity container = openProfile();
        waitFor(() -> text(container, R.id.my_profile_name).length() > 0);
        // Each field is compared to the fixture member's record as the server returns it,
        // including the day-month-year date format and the gender and nationality labels.
        assertEquals("Amal Haddad", text(container, R.id.my_profile_name));
        assertEquals("amal@example.com", text(container, R.id.my_profile_email));
        assertEquals("971501234567", text(container, R.id.my_profile_mobile));
        assertEquals("Female", text(container, R.id.my_profile_gender));
        assertEquals("14-05-1990", text(container, R.id.my_profile_dob));
        assertEquals("Emirati", text(container, R.id.my_profile_nationality));
    }

    @Test
    public void editIsSavedAndShownAfterReload() {
        RTContainerActivity container = openEditProfile();
        assertEquals("Amal", text(container, R.id.edit_profile_first_name));
        // The marital status code from the server appears as a label on the edit screen.
        assertEquals("Married", text(container, R.id.edit_profile_marital_status));
        ((TextView) container.findViewById(R.id.edit_profile_first_name)).setText("Amira");
        // Clicking the male layout switches the gender, which the reload below checks.
        container.findViewById(R.id.male_layout).performClick();
        // The spinner gets its adapter only when the nationality list has arrived, so the dialog
        // opened next has entries to filter.
        waitFor(() -> ((Spinner) container.findViewById(R.id.edit_profile_nationality_spinner)).getAdapter() != null);
        container.findViewById(R.id.edit_profile_nationality).performClick();
        Dialog nationalities = ShadowDialog.getLatestDialog();
        ((TextView) nationalities.findViewById(R.id.countryEditText)).setText("Ind");
        ListView list = (ListView) nationalities.findViewById(R.id.countryListView);
        // performItemClick with a null view and id 0 still fires the list's item click listener
        // for position 0.
        list.performItemClick(null, 0, 0);
        container.findViewById(R.id.button_save).performClick();
        waitForToast("Your profile has been updated.");

        container.findViewById(R.id.header_back).performClick();
        // Back returns to my profile, which loads again from the server. There the new first name
        // joins the unchanged surname, and the same full name is stored as the user name.
        waitFor(() -> text(container, R.id.my_profile_name).equals("Amira Haddad"));
        assertEquals("Indian", text(container, R.id.my_profile_nationality));
        assertEquals("Male", text(container, R.id.my_profile_gender));
        assertEquals("Amira Haddad", RTPreferenceUtils.getUserName(container));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheRightOneLogsOut() {
        RTContainerActivity container = openEditProfile();
        fillPasswordDialog(container, "Wrong@123", "Newpass@1", "Newpass@1");
        // A wrong current password only shows a toast, and the container stays open.
        waitForToast("The current password is incorrect.");
        assertFalse(container.isFinishing());

        // With the right current password, the app starts the welcome screen, shows a toast and
        // clears the stored session id.
        fillPasswordDialog(container, "Redtag@123", "Newpass@1", "Newpass@1");
        assertEquals(RTWelcomePageActivity.class.getName(), nextStarted(container).getComponent().getClassName());
        assertEquals("Your password has been changed. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertNull(RTPreferenceUtils.getSessionId(container));
    }

    @Test
    public void passwordConfirmationMustMatch() {
        RTContainerActivity container = openEditProfile();
        // New and confirm differ only in the case of the first letter, so the comparison is
        // case-sensitive. The toast is asserted without waiting, so the mismatch is caught before
        // any request.
        Dialog dialog = fillPasswordDialog(container, "Redtag@123", "Newpass@1", "newpass@1");
        assertEquals(container.getString(R.string.please_confirm_password_same), ShadowToast.getTextOfLatestToast());
        // The dialog stays up so the confirmation can be corrected.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void nationalitySearchAfterTheirFetchFailedKeepsTheDialog() throws Exception {
        RTContainerActivity container = openProfile();
        waitFor(() -> text(container, R.id.my_profile_name).length() > 0);
        // Counts the fetchProfile requests already logged, so the loop below can tell when the
        // edit screen's own profile request has reached the server.
        long asked = server.log().stream().filter(line -> line.contains("fetchProfile")).count();
        container.findViewById(R.id.my_profile_edit).performClick();
        // Task by task until the backend has answered the profile; the nationalities asked next
        // then find no backend.
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Runs the paused main looper one task at a time, and sleeps when it is idle so background
        // request threads can progress. The loop stops as soon as a new fetchProfile is logged, so
        // the base URL switch lands after that request and before the nationality request.
        while (server.log().stream().filter(line -> line.contains("fetchProfile")).count() == asked) {
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
        System.setProperty("redtag.base_url", "http://127.0.0.1:1");
        // Waits until the edit layout shows and the latest dialog has been dismissed, which
        // happens once the failed fetch has been handled.
        waitFor(() -> container.findViewById(R.id.edit_profile_layout).getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        container.findViewById(R.id.edit_profile_nationality).performClick();
        Dialog nationalities = ShadowDialog.getLatestDialog();
        ((TextView) nationalities.findViewById(R.id.countryEditText)).setText("Ind");
        // Filtering when no nationality list was fetched must not dismiss or crash the dialog.
        assertTrue(nationalities.isShowing());
    }

    @Test
    public void maritalStatusCodeZeroStillShowsTheProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Used only for the user and session ids it stores. The home intent it returns is never
        // launched.
        signInAsMember();
        // Writes marital status code "0" straight to the backend, so the edit screen opened next
        // reads that code.
        post("user/updateProfile", "{\"userId\":\"" + RTPreferenceUtils.getUserId(app) + "\",\"sessionId\":\""
                + RTPreferenceUtils.getSessionId(app) + "\",\"fname\":\"Amal\",\"maritalStatus\":\"0\"}");
        RTContainerActivity container = openEditProfile();
        // Code zero gives an empty label instead of stopping the profile from showing.
        assertEquals("", text(container, R.id.edit_profile_marital_status));
    }

    @Test
    public void emailChangeChecksTheAddressAndShowsTheNewOne() {
        RTContainerActivity container = openEditProfile();
        container.findViewById(R.id.edit_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("amal@example.com", ((TextView) dialog.findViewById(R.id.current_email)).getText().toString());
        ((TextView) dialog.findViewById(R.id.new_email)).setText("amal.new@example");
        dialog.findViewById(R.id.edit_email_save).performClick();
        assertEquals(container.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.new_email)).setText("amal.new@example.com");
        dialog.findViewById(R.id.edit_email_save).performClick();
        waitForToast("Your e-mail has been updated.");
        // The stored e-mail preference is updated, and after going back the profile screen shows
        // the new address too.
        assertEquals("amal.new@example.com", RTPreferenceUtils.getEmail(container));
        container.findViewById(R.id.header_back).performClick();
        waitFor(() -> text(container, R.id.my_profile_email).equals("amal.new@example.com"));
    }

    @Test
    public void galleryPictureUploadChangesThePictureUrl() throws Exception {
        RTContainerActivity container = openEditProfile();
        // The first dialog checks that cancel closes it, and a fresh one is opened for choosing a
        // photo.
        Dialog choice = openAddPhotoDialog(container);
        choice.findViewById(R.id.photo_cancel).performClick();
        assertFalse(choice.isShowing());
        openAddPhotoDialog(container).findViewById(R.id.choose_photo).performClick();
        // Choosing a photo asks for storage read permission first. The test grants it and then
        // delivers the result by calling onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(container).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        container.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With the permission granted, the activity starts a chooser intent for picking the image.
        Intent chooser = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 20x20 PNG written to a temp file is returned below as the picked item's data URI.
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands the chooser's RESULT_OK and data back to the container's
        // onActivityResult.
        shadowOf(container).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("Your profile has been updated.");
        String url = RTPreferenceUtils.getProfilePicture(container);
        // The new picture URL must lie under the test server's /uploads/ path, and the URL itself
        // is the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "/uploads/"));

        // Blanking the stored picture shows that going back restores it from the server, not from
        // the preference written during upload.
        RTPreferenceUtils.setProfilePicture(container, "");
        container.findViewById(R.id.header_back).performClick();
        waitFor(() -> url.equals(RTPreferenceUtils.getProfilePicture(container)));
    }

    private Dialog openAddPhotoDialog(RTContainerActivity container) {
        container.findViewById(R.id.edit_profile_change_picture).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The camera path from "Change picture" and "Take photo": shot, square crop, upload. */
    @Test
    @Config(shadows = FrameCamera.class)
    public void cameraShotIsCroppedAndUploaded() throws Exception {
        RTContainerActivity container = openEditProfile();
        // Camera and storage write are granted up front, so take photo goes straight to the camera
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAddPhotoDialog(container).findViewById(R.id.take_photo).performClick();
        Intent cameraIntent = shadowOf(container).getNextStartedActivity();
        // The camera screen is launched from the intent the container started, and its result is
        // handed back to the container by hand below.
        RTCameraPickActivity camera = launch(cameraIntent);
        // With FrameCamera, capture hands the activity a 40x30 JPEG, and the activity is expected
        // to finish with a result.
        camera.findViewById(R.id.btn_takepicture).performClick();
        waitFor(camera::isFinishing);
        shadowOf(container).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The container answers the camera result by starting the crop screen, whose result is
        // relayed the same way.
        Intent cropIntent = shadowOf(container).getNextStartedActivity();
        Activity crop = launch(cropIntent);
        // Done works once the crop box is set up, which the crop screen's progress dialog covers.
        Dialog preparing = ShadowDialog.getLatestDialog();
        waitFor(() -> !preparing.isShowing());
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        shadowOf(container).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitForToast("Your profile has been updated.");
        assertTrue(RTPreferenceUtils.getProfilePicture(container).startsWith(server.baseUrl() + "/uploads/"));
        // inJustDecodeBounds makes BitmapFactory read only the header, so outWidth and outHeight
        // are filled without decoding pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream uploaded = new URL(RTPreferenceUtils.getProfilePicture(container)).openStream()) {
            BitmapFactory.decodeStream(uploaded, null, size);
        }
        assertTrue(size.outWidth > 0);
        // Equal sides show that the uploaded picture is square, although the shot was 40 by 30.
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    @Config(shadows = OneCamera.class)
    public void switchingCameraReleasesTheOneBeforeAndWithOneCameraComesBackToIt() {
        RTCameraPickActivity pick = Robolectric.buildActivity(RTCameraPickActivity.class).setup().get();
        // Reads the activity's private camera field, so the test can later check whether that
        // camera was released.
        Camera first = ReflectionHelpers.getField(pick, "camera");
        pick.findViewById(R.id.switch_camera_btn).performClick();
        // The camera held before the switch must be released.
        assertTrue(shadowOf(first).isReleased());
        pick.findViewById(R.id.switch_camera_btn).performClick();
        // OneCamera lets only camera 0 open, so after a second switch the activity must still hold
        // a camera.
        assertNotNull(ReflectionHelpers.getField(pick, "camera"));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void captureWithABusyCameraLeavesTheScreenUp() {
        RTCameraPickActivity pick = Robolectric.buildActivity(RTCameraPickActivity.class).setup().get();
        pick.findViewById(R.id.btn_takepicture).performClick();
        // When opening the camera fails, the capture button is left enabled, so the screen stays
        // usable.
        assertTrue(pick.findViewById(R.id.btn_takepicture).isEnabled());
    }
}
