/*
 * Lets the user pick a country on a wheel before login or registration. onCreate reads whether the
 * flow came from registration and then fetches the country list, which initCountryData shows on
 * the wheel with the second entry preselected. onItemSelected copies each newly chosen country's
 * fields into the same set of fields. goNextView saves those fields to preferences and opens the
 * registration or the login screen depending on the flag. Org id, default OTP and phone are
 * written to preferences already on selection; country id, code and slug only when moving on.
 */
package com.welvalia.redtag.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTCountryData;
import com.welvalia.redtag.api.models.RTTier;
import com.welvalia.redtag.api.response.RTCountryResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RTSelectCountryActivity extends RTBaseActivity implements View.OnClickListener, WheelPicker.OnItemSelectedListener {

    private WheelPicker countrySelectWheel;
    /**
     * Set from the IS_FROM_REGISTER extra, false by default; it decides both the tracking event in
     * onCreate and the next screen.
     */
    private boolean isFromRegister = false;
    /**
     * Upper-cased titles shown on the wheel, in the same order as countryDataList, so one wheel
     * position indexes both lists.
     */
    private List<String> countryList = new ArrayList<>();
    private List<RTCountryData> countryDataList;
    /**
     * The selection fields start empty, and initCountryData and onItemSelected overwrite them
     * together.
     */
    private String countryId = "";
    private String countryCode = "";
    private String countrySlug = "";
    private String orgId = "";
    private String defaultOTP = "";
    /**
     * tiers and pointUnit change only when the chosen country supplies them, so choosing a country
     * without them keeps the previous country's values.
     */
    private ArrayList<RTTier> tiers= null;
    private int pointUnit = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromRegister = getIntent().getBooleanExtra("IS_FROM_REGISTER", false);
        setContentView(R.layout.activity_country_select);
        if (isFromRegister){
            RTApplication.getInstance().trackEvent("Registration", "event_register_country_selection", "");
        }
        initViews();
        setOnClickListener();
        getCountry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(this,"Country selection");
    }

    private void setOnClickListener() {
        findViewById(R.id.select_country_next).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initViews() {
        countrySelectWheel = findViewById(R.id.select_country_wheel);
        countrySelectWheel.setOnItemSelectedListener(this);
        countrySelectWheel.setIndicator(true);//true to display the indicator
        // Position 1 must match the index initCountryData reads as the default, so the wheel and
        // the stored fields agree before any scroll.
        countrySelectWheel.setSelectedItemPosition(1);
    }

    /**
     * Posts only api key and language, since no user is known at this point. Only status 10000
     * fills the wheel; any other status leaves it empty with no message.
     */
    private void getCountry() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getCountries", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTCountryResponse rtCountryResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTCountryResponse.class);
                        if (rtCountryResponse != null) {
                            if (10000 == rtCountryResponse.getStatusCode()) {
                                initCountryData(rtCountryResponse.getData());
                            }
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list must hold at least two entries, as index 1 is read below, and each title must be
     * non-null for toUpperCase.
     */
    private void initCountryData(List<RTCountryData> rtCountryDataList) {
        countryDataList = rtCountryDataList;
        for (RTCountryData country : rtCountryDataList) {
            countryList.add(country.getTitle().toUpperCase());
        }
        // The wheel and the next button are revealed with the same fade-in once data exists.
        Animation animationFadeIn = AnimationUtils.loadAnimation(activityContext, R.anim.fade_in);
        countrySelectWheel.setVisibility(View.VISIBLE);
        findViewById(R.id.select_country_next).setVisibility(View.VISIBLE);
        countrySelectWheel.startAnimation(animationFadeIn);
        findViewById(R.id.select_country_next).startAnimation(animationFadeIn);
        countrySelectWheel.setData(countryList);
        /** The second country is the default selection, matching the wheel position */
        countryId = countryDataList.get(1).getId();
        countryCode = countryDataList.get(1).getCode();
        countrySlug = countryDataList.get(1).getSlug();
        defaultOTP = countryDataList.get(1).getDefaultOtp();
        orgId = countryDataList.get(1).getOrg_id();
        RTPreferenceUtils.setPhone(activityContext, countryDataList.get(1).getPhone());
        // The unit point may be null, and in that case pointUnit keeps its value, 0 before any
        // country supplied one.
        if(countryDataList.get(1).getUnitPoint()!=null){
            pointUnit = countryDataList.get(1).getUnitPoint();
        }
        if(countryDataList.get(1).getTiers()!=null){
            tiers = countryDataList.get(1).getTiers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_country_next:
                goNextView();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void goNextView() {
        /** After go next save the selected country id in preference */
        RTPreferenceUtils.setCountryId(activityContext, countryId);
        RTPreferenceUtils.setCountryCode(activityContext, countryCode);
        RTPreferenceUtils.setCountrySlug(activityContext, countrySlug);
        RTPreferenceUtils.setDefaultOtp(activityContext, defaultOTP);
        RTPreferenceUtils.setOrgId(activityContext, orgId);
        if (!isFromRegister) {
            startActivityForClass(RTLoginActivity.class, true);
        } else {
            startActivityForClass(RTRegisterActivity.class, true);
        }
    }

    /**
     * The position indexes countryDataList directly, which relies on the wheel holding countryList
     * in the same order.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        /** Update the selected country and save its org id, default OTP and phone to preference */
        countryId = countryDataList.get(position).getId();
        countryCode = countryDataList.get(position).getCode();
        countrySlug = countryDataList.get(position).getSlug();
        orgId = countryDataList.get(position).getOrg_id();
        defaultOTP = countryDataList.get(position).getDefaultOtp();
        RTPreferenceUtils.setOrgId(activityContext, orgId);
        RTPreferenceUtils.setDefaultOtp(activityContext, defaultOTP);
        RTPreferenceUtils.setPhone(activityContext, countryDataList.get(position).getPhone());

        if(countryDataList.get(position).getUnitPoint()!=null){
            pointUnit = countryDataList.get(position).getUnitPoint();
        }
        if(countryDataList.get(position).getTiers()!=null){
            tiers = countryDataList.get(position).getTiers();
        }
    }
}
