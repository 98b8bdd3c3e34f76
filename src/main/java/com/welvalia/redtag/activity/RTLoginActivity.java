/*
 * Signs a user in from the login screen, either with mobile number and password or through
 * Facebook, and posts both kinds to the same "user/login" endpoint. A button click routes to
 * login() or loginWithFaceBook(). The Facebook path returns through onActivityResult into the
 * callback set up in initFaceBook(), which loads the profile and hands it to faceBookLogin(). A
 * response with status code 10000 writes the user's profile and session into RTPreferenceUtils,
 * clears the task and opens RTHomeActivity. The Facebook path can instead send the user to
 * registration.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTFaceBookUserData;
import com.welvalia.redtag.api.request.RTLoginRequest;
import com.welvalia.redtag.api.response.RTUserDataResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTLog;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RTLoginActivity extends RTBaseActivity implements View.OnClickListener {
    /**
     * Created in initFaceBook() during onCreate, so it exists before any Facebook login result can
     * come back through onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout is set and before LoginManager is used
        // in initFaceBook().
        FacebookSdk.sdkInitialize(RTLoginActivity.this);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);
        // The Facebook callback is registered before the click listeners are attached, so the
        // Facebook button can never start a login that has no callback to deliver to.
        initFaceBook();
        initViews();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from the background records another
        // "Login" screen view.
        RTApplication.getInstance().trackScreenView(RTLoginActivity.this, "Login");
    }

    private void initViews() {
        setHeaderName(getResources().getString(R.string.sigh_in));
        // The "+" is only for display. login() sends the stored country code without it.
        RTUtils.setValueToView(findViewById(R.id.login_mobile_number_code), "+" + RTPreferenceUtils.getCountryCode(activityContext));
    }

    private void setOnClickListener() {
        findViewById(R.id.login_submit_facebook).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_forgot_password).setOnClickListener(this);
        findViewById(R.id.register_login).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Button clicks for the whole screen land here. Ids not listed in the switch are ignored.
        switch (view.getId()) {
            case R.id.login_submit:
                login();
                break;
            case R.id.register_login:
                startActivityForClass(RTRegisterActivity.class, false);
                break;
            case R.id.login_forgot_password:
                startActivityForClass(RTForgotPasswordActivity.class, false);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.login_submit_facebook:
                loginWithFaceBook();
                break;
        }
    }

    private void login() {
        // Each field is checked in order, so only the first missing value gets a toast and no
        // request is built. A null from RTUtils.getValueFromView is what counts as missing.
        if (RTUtils.getValueFromView(findViewById(R.id.login_mobile_number)) == null) {
            showToast(getResources().getString(R.string.please_enter_mobile));
            return;
        }
        if (RTUtils.getValueFromView(findViewById(R.id.login_password)) == null) {
            showToast(getResources().getString(R.string.please_enter_password));
            return;
        }
        try {
            RTLoginRequest rTLoginRequest = new RTLoginRequest();
            rTLoginRequest.setApiKey("YOUR_API_KEY");
            rTLoginRequest.setSource("Mobile");
            rTLoginRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rTLoginRequest.setDeviceId(RTPreferenceUtils.getDeviceToken(activityContext));
            rTLoginRequest.setDeviceType("Android");
            // The stored country code and the typed number are joined with no separator. For
            // example, code "44" and input "7000" send "447000".
            rTLoginRequest.setMobile(RTPreferenceUtils.getCountryCode(activityContext) + RTUtils.getValueFromView(findViewById(R.id.login_mobile_number)));
            rTLoginRequest.setPassword(RTUtils.getValueFromView(findViewById(R.id.login_password)));
            rTLoginRequest.setCountryId(RTPreferenceUtils.getCountryId(activityContext));
            // A password login sends an empty Facebook id, while faceBookLogin() sends the real id
            // and a null mobile and password.
            rTLoginRequest.setFacebookId("");
            // serializeNulls keeps fields that were never set in the JSON as explicit nulls
            // instead of leaving them out.
            String jsonString = new GsonBuilder().serializeNulls().create().toJson(rTLoginRequest);
            // Paired with requestDidFinish(), which the callback calls first on every response,
            // success or not.
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/login", jsonString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper rtApiResponseWrapper) {
                    // The JSON body is parsed into RTUserDataResponse. Only status code 10000
                    // counts as a successful sign-in.
                    requestDidFinish();
                    if (rtApiResponseWrapper.isSuccess()) {
                        RTUserDataResponse rtUserDataResponse = new Gson().
                                fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(),
                                        RTUserDataResponse.class);
                        if (rtUserDataResponse != null) {
                            if (10000 == rtUserDataResponse.getStatusCode()) {
                                RTPreferenceUtils.setProfilePicture(activityContext, rtUserDataResponse.getData().getImage());
                                // The stored name is "first last" when a last name exists and the
                                // first name alone otherwise. For example, "Ana" and "Ruiz" give
                                // "Ana Ruiz", and "Ana" with an empty last name gives "Ana".
                                if (!TextUtils.isEmpty(rtUserDataResponse.getData().getLname()))
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname() + " " + rtUserDataResponse.getData().getLname());
                                else
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname());
                                // The Instagram flag is set only when both the id and the name are
                                // non-empty. This code never clears it.
                                if (!TextUtils.isEmpty(rtUserDataResponse.getData().getInstagramId()) && !TextUtils.isEmpty(rtUserDataResponse.getData().getInstagramName()))
                                    RTPreferenceUtils.setinstagramConnected(activityContext, true);
                                RTPreferenceUtils.setMobileNumber(activityContext, rtUserDataResponse.getData().getMobile());
                                RTPreferenceUtils.setUserId(activityContext, rtUserDataResponse.getData().getId());
                                RTPreferenceUtils.setSessionId(activityContext, rtUserDataResponse.getData().getSessionId());
                                RTPreferenceUtils.setEmail(activityContext, rtUserDataResponse.getData().getEmail());
                                RTPreferenceUtils.setReferralCode(activityContext, rtUserDataResponse.getData().getReferralCode());
                                setUpWebEngageUser();
                                // Every activity in the task is finished before home starts, so
                                // pressing back from home does not return to login.
                                ActivityCompat.finishAffinity(RTLoginActivity.this);
                                RTApplication.getInstance().trackEvent("Sign In", "event_user_login", "");
                                startActivityForClass(RTHomeActivity.class, false);
                            } else if (rtUserDataResponse.getStatus() != null) {
                                // Any other status code shows the server's status text, if there
                                // is one, and the user stays on this screen.
                                showToast(rtUserDataResponse.getStatus());
                            }
                        }
                    } else
                        showToast(rtApiResponseWrapper.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook callback manager, which is how the LoginManager
        // callback registered in initFaceBook() gets the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initFaceBook() {
        // A successful Facebook login triggers a Graph "me" request. Its JSON is mapped onto
        // RTFaceBookUserData and then passed to faceBookLogin().
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        try {
                            // If the Graph call returns no object, toString() throws and the catch
                            // shows the generic error toast instead of logging in.
                            RTFaceBookUserData userData = new Gson().fromJson(jsonObject.toString(), RTFaceBookUserData.class);
                            faceBookLogin(userData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.something_went_wrong));
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // These are the profile fields asked for from the Graph API. Which of them come
                // back depends on the permissions granted in loginWithFaceBook().
                parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            public void onCancel() {
                // A cancelled Facebook dialog is only logged and shows the user nothing.
                RTLog.log("Cancelled");
            }

            public void onError(FacebookException exception) {
                RTLog.log("" + exception.getMessage());
                showToast(getString(R.string.something_went_wrong));
            }
        });
    }

    private void loginWithFaceBook() {
        if (RTUtils.isInternetOn(activityContext)) {
            // Logging out first drops any cached Facebook session, so every tap runs a fresh login
            // that asks for "public_profile" and "email".
            LoginManager.getInstance().logOut();
            List<String> permissionNeeds = Arrays.asList("public_profile", "email");
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    private void faceBookLogin(final RTFaceBookUserData rtFaceBookUserData) {
        try {
            RTLoginRequest rTLoginRequest = new RTLoginRequest();
            rTLoginRequest.setApiKey("YOUR_API_KEY");
            rTLoginRequest.setSource("Mobile");
            rTLoginRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rTLoginRequest.setDeviceId(RTPreferenceUtils.getDeviceToken(activityContext));
            rTLoginRequest.setDeviceType("Android");
            // Mobile and password are sent as explicit nulls because of serializeNulls below. The
            // account is identified by the Facebook id and email instead.
            rTLoginRequest.setMobile(null);
            rTLoginRequest.setPassword(null);
            rTLoginRequest.setCountryId(RTPreferenceUtils.getCountryId(activityContext));
            rTLoginRequest.setFacebookId(rtFaceBookUserData.getId());
            rTLoginRequest.setEmail(rtFaceBookUserData.getEmail());
            String jsonString = new GsonBuilder().serializeNulls().create().toJson(rTLoginRequest);
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/login", jsonString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper rtApiResponseWrapper) {
                    requestDidFinish();
                    if (rtApiResponseWrapper.isSuccess()) {
                        RTUserDataResponse rtUserDataResponse = new Gson().fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                        if (rtUserDataResponse != null) {
                            // Success writes the same profile fields as login(), except the
                            // referral code and the Instagram flag, and tracks a separate Facebook
                            // login event.
                            if (10000 == rtUserDataResponse.getStatusCode()) {
                                RTPreferenceUtils.setProfilePicture(activityContext, rtUserDataResponse.getData().getImage());
                                if (!TextUtils.isEmpty(rtUserDataResponse.getData().getLname()))
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname() + " " + rtUserDataResponse.getData().getLname());
                                else
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname());
                                RTPreferenceUtils.setMobileNumber(activityContext, rtUserDataResponse.getData().getMobile());
                                RTPreferenceUtils.setUserId(activityContext, rtUserDataResponse.getData().getId());
                                RTPreferenceUtils.setSessionId(activityContext, rtUserDataResponse.getData().getSessionId());
                                RTPreferenceUtils.setEmail(activityContext, rtUserDataResponse.getData().getEmail());
                                setUpWebEngageUser();
                                ActivityCompat.finishAffinity(RTLoginActivity.this);
                                RTApplication.getInstance().trackEvent("Sign In", "event_facebook_login", "");
                                startActivityForClass(RTHomeActivity.class, false);
                            } else if (20000 == rtUserDataResponse.getStatusCode()) {
                                if (rtUserDataResponse.getStatus() != null)
                                    showToast(rtUserDataResponse.getStatus());
                                // Status 20000 shows the server status, if any, and opens
                                // registration with the Facebook profile in the "RegisterFacebook"
                                // extra. This activity stays open underneath.
                                Intent intent = new Intent(RTLoginActivity.this, RTRegisterActivity.class);
                                intent.putExtra("RegisterFacebook", rtFaceBookUserData);
                                startActivity(intent);
                            }
                        }
                    } else
                        showToast(rtApiResponseWrapper.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the back button, leaves with the slide-out animation that
        // mirrors the slide-in played in onCreate.
        overridePendingTransition(R.anim.staystill, R.anim.slide_out_right);
    }
}
