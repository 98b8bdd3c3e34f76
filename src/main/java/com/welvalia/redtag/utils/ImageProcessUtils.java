/*
 * Two helpers for setting a profile picture. One shows the untitled add-photo dialog from the
 * dialog_add_photo layout and returns it, so the caller can wire its buttons. The other starts the
 * in-app camera activity for a result, which comes back to the activity under REQUEST_TAKE_PHOTO.
 */
package com.welvalia.redtag.utils;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTCameraPickActivity;
import com.welvalia.redtag.app.RTConstants;

/**
 * Profile picture picking: the "add photo" choice dialog and the in-app camera.
 */
public class ImageProcessUtils {

    /**
     * Shows the choice between camera, gallery and cancel (ids take_photo, choose_photo,
     * photo_cancel); the caller sets the click listeners.
     */
    public static Dialog showAddPhotoDialog(FragmentActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_photo);
        // Shown before it is returned, so the caller looks up its buttons in a dialog whose
        // content is already set.
        dialog.show();
        return dialog;
    }

    /**
     * Opens RTCameraPickActivity. It stores the picture with RTUtils.setCapturedBitmapUri and
     * answers RESULT_OK to REQUEST_TAKE_PHOTO. The activity starts it, as the gallery picker is
     * started: RTContainerActivity hands its results to the fragment with the request code
     * unchanged, so a code encoded by a fragment-started request would not match.
     */
    public static void cameraIntent(FragmentActivity activity, Fragment fragment) {
        Intent intent = new Intent(activity, RTCameraPickActivity.class);
        activity.startActivityForResult(intent, RTConstants.REQUEST_TAKE_PHOTO);
    }
}
