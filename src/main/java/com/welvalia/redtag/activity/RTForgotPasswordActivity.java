/*
 * Lets a user ask for a password reset by giving either a mobile number or an email address. Two
 * text watchers keep the fields exclusive: typing non-blank text into one clears the other. On
 * submit, forgotPassword checks the input, builds a JSON body with the language, country id and
 * whichever identifier was entered, and posts it to the reset endpoint. The server's status text
 * or error message is then shown as a toast.
 */
package com.welvalia.redtag.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RTForgotPasswordActivity extends RTBaseActivity implements View.OnClickListener {

    private EditText editTextMobile, editTextEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Slide in from the right on open; finish() plays the matching slide-out.
        overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);

        initView();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen is counted as another view.
        RTApplication.getInstance().trackScreenView(this, "Forgot password");
    }

    private void initView() {
        setHeaderName(getResources().getString(R.string.forgot_password));
        // Shows the stored country code with a plus sign, e.g. a stored 971 appears as +971 beside
        // the mobile field.
        RTUtils.setValueToView(findViewById(R.id.mobile_number_code), "+" + RTPreferenceUtils.getCountryCode(activityContext));
        editTextMobile = findViewById(R.id.edit_text_mobile);
        editTextEmail = findViewById(R.id.edit_text_email);

        editTextMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Clearing the email field fires the email watcher with empty text, which returns
            // early, so the two watchers never keep clearing each other.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one of mobile or email may be filled in
                if (!(s.toString().trim().length() > 0))
                    return;
                else
                    editTextEmail.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Mirrors the mobile watcher; setText("") on the mobile field reaches its blank-text
            // early return and stops there.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one of mobile or email may be filled in
                if (!(s.toString().trim().length() > 0))
                    return;
                else
                    editTextMobile.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void setOnClickListener() {
        findViewById(R.id.button_submit).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the submit button and the header back arrow are registered
        // in setOnClickListener.
        switch (v.getId()) {
            case R.id.button_submit:
                forgotPassword();
                break;

            case R.id.header_back:
                finish();
                break;
        }
    }

    private void forgotPassword() {
        try {

            // Checks run in order and the first failure shows its toast and sends nothing: both
            // fields empty, then a badly formed email, then a leading zero.
            if (RTUtils.getValueFromView(editTextMobile) == null && RTUtils.getValueFromView(editTextEmail) == null) {
                showToast(getResources().getString(R.string.email_mobile_valid));
            } else if (RTUtils.getValueFromView(editTextEmail) != null && !RTUtils.isEmailValid(RTUtils.getValueFromView(editTextEmail))) {
                showToast(getResources().getString(R.string.enter_valid_email));
            } else if (editTextMobile.getText().toString().startsWith("0")) {
                showToast(getResources().getString(R.string.edit_profile_phone_error));
            } else {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("apiKey", "YOUR_API_KEY");
                jsonObject.put("email", RTUtils.getValueFromView(editTextEmail));
                jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
                if (RTUtils.getValueFromView(editTextMobile) != null && RTUtils.getValueFromView(editTextMobile).length() > 0) {
                    // The country code is joined directly to the local number with no plus sign,
                    // e.g. 971 and 501234567 give "971501234567".
                    jsonObject.put("mobile", RTPreferenceUtils.getCountryCode(activityContext) + RTUtils.getValueFromView(editTextMobile));
                }
                jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
                // Paired with requestDidFinish as the first step of the callback, so it is closed
                // on both success and failure.
                requestDidStart();
                RTNetworkManager.post(activityContext, "user/resetPassword", jsonObject.toString(),
                        new RTNetworkManager.NetworkInterface() {
                            @Override
                            public void onResponse(RTApiResponseWrapper responseWrapper) {
                                requestDidFinish();
                                if (responseWrapper.isSuccess()) {
                                    // A successful body is parsed into RTBaseResponse, and its
                                    // status text, when present, is what the user sees.
                                    RTBaseResponse baseResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.getStatus() != null) {
                                            showToast(baseResponse.getStatus());
                                        }
                                    }

                                    // The analytics event is sent only on a successful response.
                                    RTApplication.getInstance().trackEvent("Forgot Password", "event_reset_password", "");

                                } else {
                                    showToast(responseWrapper.getMessage());
                                }

                            }
                        });
            }
        } catch (Exception e) {
            // JSON building errors are only printed; no toast is shown.
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the exit plays the reverse of the opening slide.
        overridePendingTransition(R.anim.staystill, R.anim.slide_out_right);
    }
}
