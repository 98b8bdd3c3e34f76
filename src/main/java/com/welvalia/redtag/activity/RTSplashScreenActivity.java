/*
 * Shows the splash layout and, on each resume, asks the server whether a newer app build exists
 * before moving on. checkUpdate posts the installed version code. A status of 10000 with hasUpdate
 * set opens a non-cancelable dialog whose button opens the returned link. Every other outcome,
 * including a failed request or an exception, calls goNext. goNext applies the saved locale, then
 * sends a user with a stored mobile number to the home screen and anyone else to language
 * selection.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTAppUpdateResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RTSplashScreenActivity extends RTBaseActivity {
    /**
     * Delay in milliseconds given to the splash handler.
     */
    private static int SPLASH_TIME_OUT = 500;
    /**
     * Held as a field so a second update reply while the dialog is visible does not open another
     * dialog.
     */
    private Dialog updateDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        SetUpSplashTimer();
        /** Get Facebook hash key */
        RTUtils.facebookHashKey(this);
    }

    private void SetUpSplashTimer(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Runs from onResume, so coming back from the browser repeats the check and can show the
     * dialog again.
     */
    private void checkUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("os", "Android");
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // Sends the integer versionCode of the installed package.
            jsonObject.put("version", packageInfo.versionCode);
            RTNetworkManager.post(this, "versionCheck", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response != null && response.isSuccess()) {
                        RTAppUpdateResponse rtAppUpdateResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTAppUpdateResponse.class);
                        if (rtAppUpdateResponse.getStatusCode() == 10000) {
                             if (rtAppUpdateResponse.getData() != null && rtAppUpdateResponse.getData().getHasUpdate()) {
                                showUpdateDialog(rtAppUpdateResponse.getData().getMessage(), rtAppUpdateResponse.getData().getUrl());
                            } else {
                             goNext();
                            }
                        } else {
                            goNext();
                        }

                    } else {
                        goNext();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            goNext();
        }
    }

    private void showUpdateDialog(String message, final String url) {
        // A new dialog is built only when none is showing.
        if (updateDialog == null || !updateDialog.isShowing()) {
            updateDialog = new Dialog(this);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.update_dialog);
            // Not cancelable, so back or an outside tap cannot close it; only the update button
            // leaves it.
            updateDialog.setCancelable(false);
            updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Same sizing as the other dialogs: screen width minus 20 px, height minus 80 px.
            int width = size.x - 20;
            int height = size.y - 80;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(updateDialog.getWindow().getAttributes());
            layoutParams.width = width;
            layoutParams.height = height;
            updateDialog.getWindow().setAttributes(layoutParams);
            updateDialog.show();
            RTUtils.setValueToView(updateDialog.findViewById(R.id.dialog_title), message);
            updateDialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the browser opens; goNext runs only when
                    // openBrowser throws ActivityNotFoundException, otherwise this screen stays in
                    // place.
                    updateDialog.dismiss();
                    try {

                        RTUtils.openBrowser(activityContext, url);
                    } catch (ActivityNotFoundException e) {
                        goNext();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void goNext() {
        // The locale is applied before either next screen is started.
        RTUtils.setLanguageLocate(activityContext);
//        Check the user is already logged in or not
        if (RTPreferenceUtils.getMobileNumber(activityContext) !=null ) {
            /** User is already logged in goto Home screen*/
            startActivityForClass(RTHomeActivity.class, true);
        }else {
            // Language selection opens with no transition, through both the no-animation flag and
            // overridePendingTransition(0, 0), and the splash is finished so back does not return
            // to it.
            Intent intent = new Intent(this, RTLanguageSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpdate();
    }
}
