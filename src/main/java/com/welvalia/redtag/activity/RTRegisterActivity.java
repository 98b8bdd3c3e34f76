/*
 * Runs the sign-up screen. It collects name, nationality, gender, mobile, birth date, email,
 * password and terms consent, which can be prefilled from a Facebook profile, checks them in a
 * fixed order and builds an RTUserDataRequest. The request is kept in a field so the
 * SMS-permission callback and the Facebook merge dialog can reuse it after register() has
 * returned. Sending it asks the server for an OTP. Status 10000 opens the OTP screen with the
 * request attached. Status 40000 opens a dialog whose OTP is sent to link the Facebook account; a
 * successful link stores the session in preferences and starts home on a fresh task. Nationalities
 * are fetched once on create and feed both the spinner and a searchable picker dialog.
 */
package com.welvalia.redtag.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTCountryCodeListAdapter;
import com.welvalia.redtag.adapter.RTGenderAdapter;
import com.welvalia.redtag.adapter.RTNationalityAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTFaceBookUserData;
import com.welvalia.redtag.api.request.RTUserDataRequest;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTNationalityResponse;
import com.welvalia.redtag.api.response.RTUserDataResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTLog;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks on its own views through the single onClick switch. It also takes nationality
 * picks through its two public setters.
 */
public class RTRegisterActivity extends RTBaseActivity implements View.OnClickListener
{

    /**
     * Records the moment showDate ran; only its year, month and day are used, to seed the picker's
     * first selection.
     */
    private Calendar newCalendar;

    /**
     * Set from any successful, parsable getNationalities reply, whatever its status code.
     * showCountryDialog stays closed while this is null or its list is empty.
     */
    private RTNationalityResponse rtNationalityResponse;

    /**
     * Created in initFaceBook before any login can start, and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Rebuilt by register() once every check passes. getOtp, onRequestPermissionsResult and
     * linkFacebook read it later, so it must be set before the OTP or link flow runs.
     */
    private RTUserDataRequest rtUserDataRequest;

    /**
     * Stays empty unless Facebook data arrives. A non-empty id switches register() to the branch
     * that sends a Facebook name and a picture URL.
     */
    private String faceBookId = "";

    private String faceBookName = "";

    /**
     * Created once in showDate and shown again on each tap of the birth-date field, so it reopens
     * on the last chosen date.
     */
    private DatePickerDialog dateOfBirth;

    private Spinner nationalitySpinner;

    private RTGenderAdapter rtGenderAdapter;

    private CheckBox checkBox;

    /**
     * Holds "", "Male" or "FeMale". The exact string goes to the server, and an empty value blocks
     * registration.
     */
    private String gender = "";

    /**
     * Mirrors the terms checkbox; register() tests it as its last check.
     */
    private boolean isTermsChecked = false;

    /**
     * Stays null until a nationality is picked through either setter, and register() rejects null.
     */
    private String nationalityId = null;

    /**
     * Created by shoMergeFacebookOtpDialog. linkFacebook is only started from this dialog's Yes
     * button, so the dialog exists when its reply dismisses it.
     */
    Dialog mergeFacebookOtpDialog = null;

    /**
     * Tags the SMS permission request so that onRequestPermissionsResult can recognise the reply
     * to it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1245;

    /**
     * Replaced each time the picker dialog opens. The dialog's text watcher and item listener both
     * go through this field, so both see the list currently shown.
     */
    private RTCountryCodeListAdapter countryCodeListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);
        // Facebook callbacks are registered before anything on screen can trigger a login.
        initFaceBook();
        initViews();
        setOnClickListener();
        // The date dialog must exist before a tap on the birth-date field can show it.
        showDate();
        setKeyBoardHight();
        // Runs after initViews and the click listeners because the prefill may performClick a
        // gender layout, which reaches onClick only once listeners are attached.
        getValueFromIntent();
        // Starts the nationality request at once, so the picker is usable only after its reply
        // arrives.
        getNationality();
        RTApplication.getInstance().trackEvent("Registration", "event_register_fill_userdata", "");
    }

    private void getValueFromIntent()
    {
        // A profile passed under "RegisterFacebook" prefills the form in the same way a fresh
        // Facebook login does. Without it the form starts empty.
        RTFaceBookUserData rtFaceBookUserData = (RTFaceBookUserData) getIntent().getSerializableExtra("RegisterFacebook");
        if (rtFaceBookUserData != null)
        {
            initFaceBookData(rtFaceBookUserData);
        }
    }

    private void setKeyBoardHight()
    {
        LinearLayout dummyContainer = (LinearLayout) findViewById(R.id.dummy_container);
        // Half the device height, for example 960 on a 1920-pixel-tall screen, is given to the
        // blank container at full width.
        int dummyHeight = RTUtils.getDeviceHeight(this) / 2;
        LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dummyHeight);
        dummyContainer.setLayoutParams(dummyParams);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the Arabic setting re-applies language and locale on each resume. Any other
        // language leaves the locale untouched here.
        if(RTPreferenceUtils.getLanguage(this).equals("Arabic"))
        {
            RTPreferenceUtils.setLanguage(this,"Arabic");
            RTUtils.setLanguageLocate(this);
        }

        RTApplication.getInstance().trackScreenView(this,"Registration");
    }

    private void initViews()
    {

        // Shows the stored country code with a leading plus. register() sends the code without the
        // plus, joined to the typed number.
        RTUtils.setValueToView(findViewById(R.id.register_mobile_number_code), "+" + RTPreferenceUtils.getCountryCode(activityContext));
        nationalitySpinner = (Spinner) findViewById(R.id.nationality_spinner);
        checkBox = (CheckBox) findViewById(R.id.register_terms_check);
        // Keeps isTermsChecked in step with the box on every change, in both directions.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    isTermsChecked = true;

                }
                else
                {
                    isTermsChecked = false;
                }
            }
        });

    }

    private void showTermsCondition()
    {
        // Passes fragment id 16 and the terms title as extras to RTContainerActivity.
        Intent intent = new Intent(this, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 16);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.about_us_terms_conditions));
        startActivity(intent);
    }

    private void setOnClickListener()
    {
        findViewById(R.id.register_next).setOnClickListener(this);
        findViewById(R.id.fb_register).setOnClickListener(this);
        // Each gender option's layout, label and tick all get a listener, so a tap anywhere on the
        // option selects it.
        findViewById(R.id.female_layout).setOnClickListener(this);
        findViewById(R.id.male_layout).setOnClickListener(this);
        findViewById(R.id.register_male).setOnClickListener(this);
        findViewById(R.id.register_male_tick).setOnClickListener(this);
        findViewById(R.id.register_female).setOnClickListener(this);
        findViewById(R.id.register_female_tick).setOnClickListener(this);
        findViewById(R.id.terms_text).setOnClickListener(this);
        findViewById(R.id.register_nationality).setOnClickListener(this);
        findViewById(R.id.register_date_of_birth).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // Six gender ids map onto just two handlers, so either option can be chosen from its
        // layout, its label or its tick.
        switch (v.getId())
        {
            case R.id.register_next:
                register();
                break;
            case R.id.fb_register:
                loginWithFaceBook();
                break;
            case R.id.female_layout:
                setFeMaleView();
                break;
            case R.id.terms_text:
                showTermsCondition();
                break;
            case R.id.register_male:
                setMaleView();
                break;
            case R.id.register_female:
                setFeMaleView();
                break;
            case R.id.male_layout:
                setMaleView();
                break;
            case R.id.register_male_tick:
                setMaleView();
                break;
            case R.id.register_female_tick:
                setFeMaleView();
                break;
            case R.id.register_date_of_birth:
                dateOfBirth.show();
                break;
            case R.id.back:
                finish();
                break;
            // The nationality field opens the searchable dialog, which does nothing until
            // nationalities have loaded.
            case  R.id.register_nationality:
                showCountryDialog();


        }
    }

    private void showDate()
    {
        newCalendar = Calendar.getInstance();
        // The listener writes the picked date into the birth-date field, formatted by
        // RTUtils.getFormattedDate. register() later passes that same text through
        // getFormattedRegDate for the request.
        dateOfBirth = new DatePickerDialog(activityContext, R.style.datepicker,
                new DatePickerDialog.OnDateSetListener()
                {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth)
                    {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar months are zero-based, as DatePicker reports them, so the
                        // picker's values pass straight through.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        RTUtils.setValueToView(findViewById(R.id.register_date_of_birth), RTUtils.getFormattedDate(newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar
                .get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));

        // Users must be at least 10 years old
        Calendar minimumDate = Calendar.getInstance();
        minimumDate.setTime(new Date());
        minimumDate.add(Calendar.YEAR, -10);
        // Calendar.add keeps the day and month, so the latest selectable date is today's day and
        // month ten years back; later dates are greyed out in the picker.
        dateOfBirth.getDatePicker().setMaxDate(minimumDate.getTimeInMillis());

    }

    /**
     * Marks male as chosen. Both male views turn theme red, the female label turns white and its
     * tick goes transparent, so only the chosen tick is visible.
     */
    private void setMaleView()
    {
        gender = "Male";
        ((TextView) findViewById(R.id.register_male)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) findViewById(R.id.register_male_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) findViewById(R.id.register_female)).setTextColor(RTUtils.getColor(activityContext, R.color.white));
        ((TextView) findViewById(R.id.register_female_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.transparent));
    }

    private void setFeMaleView()
    {
        // Mirror of setMaleView. The stored value is spelled "FeMale" and is sent that way.
        gender = "FeMale";
        ((TextView) findViewById(R.id.register_male)).setTextColor(RTUtils.getColor(activityContext, R.color.white));
        ((TextView) findViewById(R.id.register_male_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.transparent));
        ((TextView) findViewById(R.id.register_female)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) findViewById(R.id.register_female_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
    }

    private void setGenderSpinner()
    {

    }

    /**
     * Posts the key and current language to getNationalities with the progress indicator started.
     * Each reply calls requestDidFinish first, so the indicator closes on success and on failure
     * alike.
     */
    private void getNationality()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();

            RTNetworkManager.post(activityContext, "getNationalities", jsonObject.toString(), new RTNetworkManager.NetworkInterface()
            {
                @Override
                public void onResponse(RTApiResponseWrapper rtApiResponseWrapper)
                {
                    requestDidFinish();
                    if (rtApiResponseWrapper.isSuccess())
                    {
                        Gson gson = new Gson();
                        // The parsed reply is kept even when its status code is not 10000, but
                        // only 10000 fills the spinner.
                        rtNationalityResponse = gson.fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTNationalityResponse.class);
                        if (rtNationalityResponse != null)
                        {
                            if (10000 == rtNationalityResponse.getStatusCode())
                            {
                                initNationalityData(rtNationalityResponse.getData());
                            }
                        }
                    }
                    else
                    {
                        // A transport-level failure only shows the wrapper's message and leaves
                        // the nationality list null.
                        showToast(rtApiResponseWrapper.getMessage());
                    }
                }
            });
        }
        catch (Exception e)
        {
            // A failure while building the JSON is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    private void initNationalityData(List<RTNationalityResponse.RTNationality> rtNationality)
    {
        // Replaces any earlier spinner adapter with one over the fetched list, handing this
        // activity to it as well.
        nationalitySpinner.setAdapter(new RTNationalityAdapter(activityContext, R.layout.spinner_item, rtNationality, this, null));
    }

    private void register()
    {
        // Checks run one at a time and stop at the first failure with its own toast, so one tap
        // shows one message. A null from RTUtils.getValueFromView counts as an empty field.
        if (RTUtils.getValueFromView(findViewById(R.id.register_first_name)) == null)
        {
            showToast(getResources().getString(R.string.please_enter_first_name));
            return;
        }
        if (RTUtils.getValueFromView(findViewById(R.id.register_last_name)) == null)
        {
            showToast(getResources().getString(R.string.please_enter_last_name));
            return;
        }

        if (nationalityId == null)
        {
            showToast(getResources().getString(R.string.select_nationality));
            return;
        }
        if ("".equalsIgnoreCase(gender))
        {
            showToast(getResources().getString(R.string.please_select_gender));
            return;
        }
        // Starts empty; only the Arabic and English branches below fill it.
        String converted_mobile = "";
        if (RTUtils.getValueFromView(findViewById(R.id.register_mobile_number)) == null)
        {
            showToast(getResources().getString(R.string.please_enter_mobile));
            return;
        }

        // Arabic input is converted to ASCII digits first, while English input is taken as typed.
        // With any other language setting the number stays empty and fails the seven-character
        // check.
        if (RTPreferenceUtils.getLanguage(getApplicationContext()).equals("Arabic"))
        {
            converted_mobile = arabicToDecimal(RTUtils.getValueFromView(findViewById(R.id.register_mobile_number)));
            Log.d("converted_mobile", converted_mobile);
        }
        else if (RTPreferenceUtils.getLanguage(getApplicationContext()).equals("English"))
        {
            converted_mobile = RTUtils.getValueFromView(findViewById(R.id.register_mobile_number));
        }

        // A leading zero is tested before length, so "0123" gets the zero message rather than the
        // length one. "123456" has six characters and fails the minimum of seven.
        if(converted_mobile.startsWith("0"))
        {
            showToast(getResources().getString(R.string.edit_profile_phone_error));
            return;
        }
        else if(converted_mobile.length() < 7 )
        {
            showToast(getResources().getString(R.string.edit_profile_phone_validation));
            return;
        }

        if (converted_mobile.startsWith("0"))
        {
            showToast(getResources().getString(R.string.edit_profile_phone_error));
            return;
        }


        if (RTUtils.getValueFromView(findViewById(R.id.register_date_of_birth)) == null)
        {
            showToast(getResources().getString(R.string.enter_date_of_birth));
            return;
        }

        if (RTUtils.getValueFromView(findViewById(R.id.register_email)) == null)
        {
            showToast(getResources().getString(R.string.please_enter_email));
            return;
        }
        if (RTUtils.getValueFromView(findViewById(R.id.register_password)) == null)
        {
            showToast(getResources().getString(R.string.please_enter_password));
            return;
        }
        // Length counts characters, so "abc12" (five) fails and "abc123" passes.
        if (RTUtils.getValueFromView(findViewById(R.id.register_password)).length() < 6)
        {
            showToast(getResources().getString(R.string.error_password_length));
            return;
        }

        // A missing confirmation and a mismatch share one message. The comparison is exact and
        // case-sensitive.
        if (RTUtils.getValueFromView(findViewById(R.id.register_confirm_password)) == null
                || !RTUtils.getValueFromView(findViewById(R.id.register_password)).equals(RTUtils.getValueFromView(findViewById(R.id.register_confirm_password))))
        {
            showToast(getResources().getString(R.string.password_do_not_match));
            return;
        }
        // The email format is checked only after the password checks, so a bad address is reported
        // after any password problem.
        if (!RTUtils.isEmailValid(RTUtils.getValueFromView(findViewById(R.id.register_email))))
        {
            showToast(getResources().getString(R.string.enter_valid_email));
            return;
        }
        if (!isTermsChecked)
        {
            showToast(getResources().getString(R.string.accept_terms));
            return;
        }
        try
        {
            // A new request each time replaces the field that the later OTP and Facebook-link
            // calls read.
            rtUserDataRequest = new RTUserDataRequest();

            rtUserDataRequest.setApiKey("YOUR_API_KEY");
            rtUserDataRequest.setSource("Mobile");
            rtUserDataRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rtUserDataRequest.setDeviceId(RTPreferenceUtils.getDeviceToken(activityContext));
            rtUserDataRequest.setDeviceType("Android");
            // The country code is joined without a plus, so code 44 with number 1234567 gives
            // 441234567.
            rtUserDataRequest.setMobile(RTPreferenceUtils.getCountryCode(activityContext) + converted_mobile);
            rtUserDataRequest.setDob(RTUtils.getFormattedRegDate(RTUtils.getValueFromView(findViewById(R.id.register_date_of_birth))));
            rtUserDataRequest.setFname(RTUtils.getValueFromView(findViewById(R.id.register_first_name)));
            rtUserDataRequest.setLname(RTUtils.getValueFromView(findViewById(R.id.register_last_name)));
            rtUserDataRequest.setPassword(RTUtils.getValueFromView(findViewById(R.id.register_password)));
            rtUserDataRequest.setEmail(RTUtils.getValueFromView(findViewById(R.id.register_email)));
            // Nationality is sent twice: as the visible title text here, and as nationalityId
            // below.
            rtUserDataRequest.setNationality(RTUtils.getValueFromView(findViewById(R.id.register_nationality)));
            rtUserDataRequest.setGender(gender);
            rtUserDataRequest.setCountry(RTPreferenceUtils.getCountryId(activityContext));
            rtUserDataRequest.setRegReferencecode(RTUtils.getValueFromView(findViewById(R.id.register_referal_code)));
            rtUserDataRequest.setFacebookId(faceBookId);
            rtUserDataRequest.setNationalityId(nationalityId);

            // A non-empty Facebook id adds the display name and the Graph picture URL and logs a
            // Facebook registration event. Otherwise both fields are sent as empty strings and a
            // plain registration event is logged.
            if (faceBookId != null && faceBookId.length() > 0)
            {
                rtUserDataRequest.setFacebookName(faceBookName);
                rtUserDataRequest.setImage("https://graph.facebook.com/" + faceBookId + "/picture?type=large");
                RTApplication.getInstance().trackEvent("Registration", "event_facebook_registration", "");
            }
            else
            {
                rtUserDataRequest.setFacebookName("");
                rtUserDataRequest.setImage("");
                RTApplication.getInstance().trackEvent("Registration", "event_user_register", "");
            }
            rtUserDataRequest.setTitle("");

            // When permission is missing, isSmsPermissionGranted requests it and returns false.
            // The OTP request is then sent from onRequestPermissionsResult using the stored
            // request.
            if (isSmsPermissionGranted(this))
            {
                getOtp(rtUserDataRequest);
            }
        }
        catch (Exception e)
        {
            // Failures while building the request are only logged, and no toast is shown.
            e.printStackTrace();
        }
    }

    // Maps Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
    private static String arabicToDecimal(String arabicText)
    {
        char[] chars = new char[arabicText.length()];
        for (int i = 0; i < arabicText.length(); i++)
        {
            char ch = arabicText.charAt(i);
            // Subtracting the block start minus '0' shifts each digit down: U+0663 minus 0x0630 is
            // 0x33, the character '3'. Other characters, ASCII digits included, are copied
            // unchanged, and the length never changes.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    private void register(RTUserDataRequest rtUserDataRequest)
    {
        // Serialises the whole request with Gson and posts it to user/register.
        String requestString = new Gson().toJson(rtUserDataRequest);
        requestDidStart();
        RTNetworkManager.post(activityContext, "user/register", requestString, new RTNetworkManager.NetworkInterface()
        {
            @Override
            public void onResponse(RTApiResponseWrapper rtResponse)
            {
                requestDidFinish();
                if (rtResponse.isSuccess())
                {
                    Gson gson = new Gson();
                    RTUserDataResponse rtUserDataResponse = gson.fromJson(rtResponse.getJsonObjectResponse().toString(), RTUserDataResponse.class);

                    if (rtUserDataResponse != null)
                    {
                        String status = rtUserDataResponse.getStatus();
                        // Status 10000 is the only code acted on here. Other codes and a null
                        // parse end silently, apart from closing the progress indicator.
                        if (10000 == rtUserDataResponse.getStatusCode())
                        {
                            // The stored name is first and last name joined by a space, or the
                            // first name alone when the last name is empty.
                            if (!TextUtils.isEmpty(rtUserDataResponse.getData().getLname()))
                            {
                                RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname() + " " +
                                        rtUserDataResponse.getData().getLname());
                            }
                            else
                            {
                                RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname());
                            }
                            RTPreferenceUtils.setMobileNumber(activityContext, rtUserDataResponse.getData().getMobile());
                            RTPreferenceUtils.setUserId(activityContext, rtUserDataResponse.getData().getId());
                            RTPreferenceUtils.setSessionId(activityContext, rtUserDataResponse.getData().getSessionId());
                            RTPreferenceUtils.setEmail(activityContext, rtUserDataResponse.getData().getEmail());
                            RTPreferenceUtils.setReferralCode(activityContext, rtUserDataResponse.getData().getReferralCode());
                            RTPreferenceUtils.setProfilePicture(activityContext, rtUserDataResponse.getData().getImage());
                            setUpWebEngageUser();
                            // finishAffinity closes this activity and the ones below it in the
                            // task before home starts, so back does not return to the form.
                            ActivityCompat.finishAffinity(RTRegisterActivity.this);
                            startActivityForClass(RTHomeActivity.class, true);

                        }

                    }
                }
                else
                {
                    showToast(rtResponse.getMessage());
                }
            }
        });

    }


    private void initFaceBook()
    {
        callbackManager = CallbackManager.Factory.create();

        // On a successful login, asks the Graph API for the listed profile fields and passes the
        // parsed result to initFaceBookData. Cancel and error are only logged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                GraphRequest request = GraphRequest.newMeRequest(

                        loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response)
                            {
                                try
                                {
                                    Gson gson = new Gson();

                                    // Parse or mapping failures are caught and logged, and the
                                    // form stays as it was.
                                    RTFaceBookUserData rtFaceBookUserData = gson.fromJson(jsonObject.toString(), RTFaceBookUserData.class);

                                    initFaceBookData(rtFaceBookUserData);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel()
            {
                RTLog.log("Cancelled");
            }

            @Override
            public void onError(FacebookException e)
            {
                RTLog.log(e.getStackTrace() + "");
            }
        });

    }

    private void initFaceBookData(RTFaceBookUserData rtFaceBookUserData)
    {
        // Stores the id and name for register(); they are sent only when the id is non-empty.
        faceBookId = rtFaceBookUserData.getId();
        faceBookName = rtFaceBookUserData.getName();

        if (rtFaceBookUserData.getName() != null && rtFaceBookUserData.getName().length() > 0)
        {
            // Splits on single spaces. "Ann Lee" fills first and last name, while "Ann" or "Ann
            // Marie Lee" fills only the first name, with the first word.
            String[] nameParts = rtFaceBookUserData.getName().split(" ");
            if (nameParts.length == 2)
            {
                RTUtils.setValueToView(findViewById(R.id.register_first_name), nameParts[0]);
                RTUtils.setValueToView(findViewById(R.id.register_last_name), nameParts[1]);
            }
            else
            {
                RTUtils.setValueToView(findViewById(R.id.register_first_name), nameParts[0]);
            }
        }

        if (rtFaceBookUserData.getGender() != null && rtFaceBookUserData.getGender().length() > 0)
        {
            if ("male".equalsIgnoreCase(rtFaceBookUserData.getGender()))
            {
                // performClick goes through onClick, so the gender value and colours update as if
                // the user had tapped. Any other gender value leaves the current choice as it is.
                findViewById(R.id.male_layout).performClick();
            }
            else if ("female".equalsIgnoreCase(rtFaceBookUserData.getGender()))
            {
                findViewById(R.id.female_layout).performClick();
            }
        }

        // The email field is overwritten only when Facebook returns a non-empty address.
        if (rtFaceBookUserData.getEmail() != null && rtFaceBookUserData.getEmail().length() > 0)
        {
            RTUtils.setValueToView(findViewById(R.id.register_email), rtFaceBookUserData.getEmail());

        }
    }

    private void getOtp(final RTUserDataRequest rtUserDataRequest)
    {
        try
        {
            // Sends mobile, email, Facebook id, country and the isNewApp flag to user/getOtp.
            // Status 10000 opens OTP entry, 40000 opens the merge dialog, and any other code
            // toasts the server's status text when it has one.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("mobile", rtUserDataRequest.getMobile());
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("email", rtUserDataRequest.getEmail());
            jsonObject.put("facebookId", rtUserDataRequest.getFacebookId());
            jsonObject.put("isNewApp", true);
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();

            RTNetworkManager.post(activityContext, "user/getOtp", jsonObject.toString(), new RTNetworkManager.NetworkInterface()
            {
                @Override
                public void onResponse(RTApiResponseWrapper rtApiResponseWrapper)
                {
                    requestDidFinish();
                    if (rtApiResponseWrapper.isSuccess())
                    {
                        Gson gson = new Gson();
                        RTBaseResponse rtBaseResponse = gson.fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (rtBaseResponse != null)
                        {
                            if (10000 == rtBaseResponse.getStatusCode())
                            {
                                showOtpView(rtUserDataRequest);
                            }
                            else if (40000 == rtBaseResponse.getStatusCode())
                            {
                                // Facebook account already linked; ask for OTP to merge
                                shoMergeFacebookOtpDialog();
                            }
                            else
                            {
                                if (rtBaseResponse.getStatus() != null)
                                {
                                    showToast(rtBaseResponse.getStatus());
                                }
                            }
                        }
                    }
                    else
                    {
                        showToast(rtApiResponseWrapper.getMessage());
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void showOtpView(RTUserDataRequest rtUserDataRequest)
    {
        RTApplication.getInstance().trackEvent("Registration", "event_otp_validate", "");
        // Hands the whole request to RTOTPEnterActivity as an extra; this screen stays open
        // underneath it.
        Intent intent = new Intent(activityContext, RTOTPEnterActivity.class);
        intent.putExtra("USER_DATA", rtUserDataRequest);
        startActivity(intent);
    }

    private void shoMergeFacebookOtpDialog()
    {
        mergeFacebookOtpDialog = new Dialog(RTRegisterActivity.this);
        mergeFacebookOtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mergeFacebookOtpDialog.setContentView(R.layout.facebook_otp_dialog);
        mergeFacebookOtpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is the screen size minus 20 pixels of width and 80 of height, for example
        // 1060 by 1840 on a 1080 by 1920 display.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only width
        // and height change.
        layoutParams.copyFrom(mergeFacebookOtpDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        mergeFacebookOtpDialog.getWindow().setAttributes(layoutParams);
        mergeFacebookOtpDialog.show();
        mergeFacebookOtpDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No only closes the dialog, leaving the form as it is for another attempt.
                mergeFacebookOtpDialog.dismiss();
            }
        });
        mergeFacebookOtpDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Yes sends whatever the OTP field holds to linkFacebook, and the dialog stays
                // open until that call succeeds.
                String otp = RTUtils.getValueFromView(mergeFacebookOtpDialog.findViewById(R.id.otp_view));
                linkFacebook(otp);
            }
        });
    }

    private void linkFacebook(String otp)
    {
        try
        {
            // Combines the request stored by register() with the typed OTP, so register() must
            // have run before this point.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("mobile", rtUserDataRequest.getMobile());
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("email", rtUserDataRequest.getEmail());
            jsonObject.put("facebookId", rtUserDataRequest.getFacebookId());
            jsonObject.put("facebookName", rtUserDataRequest.getFacebookName());
            jsonObject.put("otp", otp);
            jsonObject.put("isNewApp", true);
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();

            RTNetworkManager.post(activityContext, "user/linkFacebook", jsonObject.toString(), new RTNetworkManager.NetworkInterface()
            {
                @Override
                public void onResponse(RTApiResponseWrapper rtApiResponseWrapper)
                {
                    requestDidFinish();
                    if (rtApiResponseWrapper.isSuccess())
                    {
                        Gson gson = new Gson();
                        RTUserDataResponse rtUserDataResponse = gson.fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                        if (rtUserDataResponse != null)
                        {
                            String status = rtUserDataResponse.getStatus();
                            if (10000 == rtUserDataResponse.getStatusCode())
                            {
                                // On success it dismisses the dialog, toasts the status, stores
                                // the same session preferences as registration, then starts home
                                // with NEW_TASK and CLEAR_TASK so no earlier screen remains.
                                mergeFacebookOtpDialog.dismiss();
                                showToast(rtUserDataResponse.getStatus());
                                if (!TextUtils.isEmpty(rtUserDataResponse.getData().getLname()))
                                {
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname() + " " +
                                            rtUserDataResponse.getData().getLname());
                                }
                                else
                                {
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname());
                                }
                                RTPreferenceUtils.setMobileNumber(activityContext, rtUserDataResponse.getData().getMobile());
                                RTPreferenceUtils.setUserId(activityContext, rtUserDataResponse.getData().getId());
                                RTPreferenceUtils.setSessionId(activityContext, rtUserDataResponse.getData().getSessionId());
                                RTPreferenceUtils.setEmail(activityContext, rtUserDataResponse.getData().getEmail());
                                RTPreferenceUtils.setReferralCode(activityContext, rtUserDataResponse.getData().getReferralCode());
                                RTPreferenceUtils.setProfilePicture(activityContext, rtUserDataResponse.getData().getImage());
                                setUpWebEngageUser();
                                Intent homeIntent = new Intent(getApplicationContext(), RTHomeActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(homeIntent);
                            }
                            else
                            {
                                // Failure codes reparse the reply as a base response only to toast
                                // its status. The dialog stays open for another try.
                                try
                                {
                                    RTBaseResponse rtBaseResponse = gson.fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                                    showToast(rtBaseResponse.getStatus());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    else
                    {
                        showToast(rtApiResponseWrapper.getMessage());
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results to callbackManager is what delivers the Facebook login outcome to the
        // callback registered in initFaceBook.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    private void loginWithFaceBook()
    {
        // Checks connectivity first, and shows the no-network toast instead of logging in when
        // there is none.
        boolean isInternet = RTUtils.isInternetOn(RTRegisterActivity.this);
        if (isInternet)
        {
            // Logging out first drops any cached session, so each tap starts a new login asking
            // for email and public_profile.
            LoginManager.getInstance().logOut();
            List<String> permissionNeeds = Arrays.asList("email", "public_profile");
            LoginManager.getInstance().logInWithReadPermissions(RTRegisterActivity.this, permissionNeeds);

        }
        else
        {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    public void setNationalityData(RTNationalityResponse.RTNationality rtNationality)
    {
        // Does the same work as setNationality: stores the id, closes the spinner dropdown and
        // shows the title in the nationality field.
        nationalityId = rtNationality.getId();
        RTUtils.hideSpinnerDropDown(nationalitySpinner);
        // A null language shows title. Arabic, matched in any letter case, shows titleAr, and any
        // other value shows title.
        String nationality_title = RTPreferenceUtils.getLanguage(activityContext)==null?rtNationality.getTitle():(RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic"))? rtNationality.getTitleAr() : rtNationality.getTitle();

        RTUtils.setValueToView(findViewById(R.id.register_nationality),nationality_title);

    }

    @Override
    public void finish()
    {
        super.finish();
        // Applies the slide-out exit animation on every finish, including the back button's.
        overridePendingTransition(R.anim.staystill, R.anim.slide_out_right);
    }

    public static boolean isSmsPermissionGranted(Activity activity)
    {
        // Below Android M, permissions are granted at install time, so it returns true at once.
        // From M on, both RECEIVE_SMS and READ_SMS must be held; otherwise it fires the request
        // and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS}, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any reply carrying this request code sends the OTP request with the stored data,
        // whatever the grant results.
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            getOtp(rtUserDataRequest);
        }
    }

    private void showCountryDialog()
    {
        // Opens only when the nationality list is non-empty. Each opening builds a new dialog
        // whose search box sits above a list starting with every nationality.
        if(rtNationalityResponse != null && rtNationalityResponse.getData() != null && rtNationalityResponse.getData().size() != 0)
        {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog_list);
            final EditText countryEditText = (EditText) dialog.findViewById(R.id.countryEditText);
            countryEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Matching is a case-insensitive substring test on the title for the current
                    // language. Entries with a null English title are skipped even in Arabic mode.
                    // When nothing matches, the adapter keeps showing its previous list.
                    if (countryEditText.getText().length() > 0)
                    {
                        String filteredText = countryEditText.getText().toString();
                        List<RTNationalityResponse.RTNationality> filteredList = new ArrayList<>();

                        if(rtNationalityResponse == null || rtNationalityResponse.getData() == null || rtNationalityResponse.getData().size() == 0)
                            return;
                        for (RTNationalityResponse.RTNationality nationality: rtNationalityResponse.getData())
                        {
                            if (nationality != null && nationality.getTitle() != null)
                            {
                                if(RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic"))
                                {
                                    if (nationality.getTitleAr().toLowerCase().contains(filteredText.toLowerCase()))
                                    {
                                        filteredList.add(nationality);
                                    }
                                }else {
                                    if (nationality.getTitle().toLowerCase().contains(filteredText.toLowerCase()))
                                    {
                                        filteredList.add(nationality);
                                    }
                                }

                            }
                        }
                        if (filteredList.size() > 0)
                        {
                            countryCodeListAdapter.setCountry(filteredList);
                            countryCodeListAdapter.notifyDataSetChanged();
                        }
                    }
                    else if (countryEditText.getText().length() == 0)
                    {
                        // Clearing the search text restores the full list.
                        countryCodeListAdapter.setCountry(rtNationalityResponse.getData());
                        countryCodeListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            ListView countryListView = (ListView) dialog.findViewById(R.id.countryListView);
            countryCodeListAdapter = new RTCountryCodeListAdapter(activityContext, rtNationalityResponse.getData());
            countryListView.setAdapter(countryCodeListAdapter);

            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position is read from the adapter's current, possibly filtered, list, so
                    // it matches the row that was tapped.
                    List<RTNationalityResponse.RTNationality> country = countryCodeListAdapter.getCountry();
                    if (country != null && country.size() > 0)
                    {
                        setNationality(country.get(position));
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    public void setNationality(RTNationalityResponse.RTNationality rtNationality)
    {
        // Called from the picker dialog; it stores the id that register() requires and shows the
        // language-matched title.
        nationalityId = rtNationality.getId();
        RTUtils.hideSpinnerDropDown(nationalitySpinner);
        String nationality_title = RTPreferenceUtils.getLanguage(activityContext)==null?rtNationality.getTitle():(RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic"))? rtNationality.getTitleAr() : rtNationality.getTitle();
        RTUtils.setValueToView(findViewById(R.id.register_nationality),nationality_title);
    }
}
