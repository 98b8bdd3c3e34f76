/*
 * Verifies a one-time password for a pending registration and, once it is accepted, registers the
 * user and opens the home screen. The registration payload arrives as the "USER_DATA" extra. That
 * same object supplies the mobile number for resending the code and for checking it, and is then
 * posted whole to "user/register". Entering the code runs validateOTP(), which either matches it
 * against a stored default OTP or asks the server through callValodateOTP(). Either way it ends in
 * register(), which stores the session in RTPreferenceUtils. parseCode() and
 * isSmsPermissionGranted() are standalone helpers that share no state with this flow.
 */
package com.welvalia.redtag.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.request.RTUserDataRequest;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTUserDataResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RTOTPEnterActivity extends RTBaseActivity implements View.OnClickListener {

    private String otpString = "";
    private EditText otpOne, otpTwo, otpThree, otpFour;
    /**
     * Read once in onCreate and never replaced. When it is null, validateOTP() does nothing, and
     * getOtp() or callValodateOTP() throw inside their try blocks before any request is sent.
     */
    private RTUserDataRequest rtUserDataRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is cast straight to RTUserDataRequest. A missing extra leaves the field null.
        rtUserDataRequest = (RTUserDataRequest) getIntent().getSerializableExtra("USER_DATA");
        setContentView(R.layout.activity_otp_enter);
        initViews();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(RTOTPEnterActivity.this, "One Time Password");
        // The verification event is tracked on every resume, not only the first time the screen is
        // shown.
        RTApplication.getInstance().trackEvent("Registration", "event_register_otp_verification","");
    }

    private void initViews() {
        otpOne = (EditText) findViewById(R.id.otp_one);
    }

    private String parseCode(String message) {
        // \b on both sides means only a standalone run of exactly four digits matches. A digit
        // inside a longer number, such as the digits of "12345", does not count.
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        // The loop keeps the last match. For example, "5678 then 1234" returns "1234", and a
        // message with no four-digit group returns "".
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setOnClickListener() {
        findViewById(R.id.otp_submit).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.resend_otp).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_submit:
                validateOTP();
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.resend_otp:
                getOtp();
                break;
        }
    }

    /**
     * Resends the code to the registration mobile number. Any status text from the server is shown
     * as a toast, but the screen stays open either way.
     */
    private void getOtp() {
        try {
            JSONObject jsonObjectLogin = new JSONObject();
            jsonObjectLogin.put("apiKey", "YOUR_API_KEY");
            jsonObjectLogin.put("mobile", rtUserDataRequest.getMobile());
            jsonObjectLogin.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/getOtp", jsonObjectLogin.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse rtSignUpData = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (rtSignUpData != null) {
                            if (rtSignUpData.getStatus() != null) {
                                showToast(rtSignUpData.getStatus());
                            }
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateOTP() {
        // The code is taken from the single otpOne field. It is stored in otpString because
        // callValodateOTP() reads that field when it builds its request.
        otpString = otpOne.getText().toString();
        if (rtUserDataRequest != null)
            try {
                // Input shorter than four characters is rejected before any comparison or network
                // call. Longer input is passed on unchanged.
                if (otpString.length() < 4) {
                    showToast(getResources().getString(R.string.please_enter_otp));
                    return;
                }
                // If a non-empty default OTP is stored and the input equals it, the server check
                // is skipped and register() runs at once. A mismatch or no default falls back to
                // the server check.
                if (RTPreferenceUtils.getDefaultOtp(activityContext) != null && RTPreferenceUtils.getDefaultOtp(activityContext).length() > 0) {
                    if (RTPreferenceUtils.getDefaultOtp(activityContext).equals(otpString))
                        register();
                    else callValodateOTP();
                } else callValodateOTP();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void callValodateOTP() {
        try {
            JSONObject jsonObjectLogin = new JSONObject();
            jsonObjectLogin.put("apiKey", "YOUR_API_KEY");
            // The check pairs the typed code with the mobile number from the registration payload,
            // so it is checked against the number the code was sent to.
            jsonObjectLogin.put("mobile", rtUserDataRequest.getMobile());
            jsonObjectLogin.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObjectLogin.put("otp", otpString);
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/checkOtp", jsonObjectLogin.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse loginResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (loginResponse != null) {
                            // Only 10000 continues to registration. 20000 shows the server status
                            // in a small toast at the top, and any other code does nothing.
                            if (10000 == loginResponse.getStatusCode()) {
                                RTApplication.getInstance().trackEvent("Registration", "event_register_otp_verified","");
                                register();
                            } else if (20000 == loginResponse.getStatusCode()) {
                                if (loginResponse.getStatus() != null) {
                                    RTUtils.showSmallToastOnTop(activityContext, loginResponse.getStatus());
                                }
                            }
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void register() {
        // Plain Gson leaves out null fields of the request, unlike the serializeNulls builder used
        // for login.
        String jsonString = new Gson().toJson(rtUserDataRequest);
        requestDidStart();
        RTNetworkManager.post(activityContext, "user/register", jsonString, new RTNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(RTApiResponseWrapper responseWrapper) {
                requestDidFinish();
                if (responseWrapper.isSuccess()) {
                    RTUserDataResponse loginResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                    if (loginResponse != null) {
                        if (10000 == loginResponse.getStatusCode()) {
                            if (!TextUtils.isEmpty(loginResponse.getData().getLname()))
                                RTPreferenceUtils.setUserName(activityContext, loginResponse.getData().getFname() + " " + loginResponse.getData().getLname());
                            else
                                RTPreferenceUtils.setUserName(activityContext, loginResponse.getData().getFname());
                            RTPreferenceUtils.setMobileNumber(activityContext, loginResponse.getData().getMobile());
                            RTPreferenceUtils.setUserId(activityContext, loginResponse.getData().getId());
                            RTPreferenceUtils.setSessionId(activityContext, loginResponse.getData().getSessionId());
                            RTPreferenceUtils.setEmail(activityContext, loginResponse.getData().getEmail());
                            RTPreferenceUtils.setReferralCode(activityContext, loginResponse.getData().getReferralCode());
                            RTPreferenceUtils.setProfilePicture(activityContext, loginResponse.getData().getImage());
                            setUpWebEngageUser();
                            // On success the profile and session are stored and the task is
                            // cleared before home opens, so back from home cannot return to the
                            // OTP or registration screens.
                            ActivityCompat.finishAffinity(RTOTPEnterActivity.this);
                            startActivityForClass(RTHomeActivity.class, true);
                        } else if (20000 == loginResponse.getStatusCode()) {
                            if (loginResponse.getStatus() != null) {
                                showToast(loginResponse.getStatus());
                            }
                        }
                    }
                } else showToast(responseWrapper.getMessage());
            }
        });
    }

    public boolean isSmsPermissionGranted(Activity activity) {
        // Below API 23 the method returns true without checking. From API 23 on, it returns true
        // only when both RECEIVE_SMS and READ_SMS are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
}
