/*
 * A country picker shown before login or registration. Once the view exists, it configures a wheel
 * and buttons, then fetches countries from getCountries. A successful response fills the wheel,
 * fades in the wheel and the Next button, and takes index 1 as the default. Each selection updates
 * the id, code, slug and org id fields, and the org id is saved to preferences at once. The other
 * three values are saved only when Next is tapped. Next then finishes the host and opens login or
 * registration, depending on setFromRegister. Because it extends RTParallaxFragment, it keeps its
 * own context and progress dialog.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTLoginActivity;
import com.welvalia.redtag.activity.RTRegisterActivity;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTCountryData;
import com.welvalia.redtag.api.response.RTCountryResponse;
import com.welvalia.redtag.parallax.RTParallaxRelativeLayout;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RTSelectCountryFragment extends RTParallaxFragment implements WheelPicker.OnItemSelectedListener, View.OnClickListener {

    public View fragmentView;
    /**
     * Set in onAttach; the cast requires the host to be a FragmentActivity.
     */
    protected FragmentActivity activityContext;
    private WheelPicker countrySelectWheel;
    /**
     * Non-null only between requestDidStart and requestDidFinish, which keeps a second dialog from
     * being stacked on top.
     */
    public Dialog _progressDialogue;
    /**
     * Holds the titles in the same order as countryDataList, so a wheel position can index
     * straight into countryDataList.
     */
    private List<String> countryList = new ArrayList<>();
    private List<RTCountryData> countryDataList;

    /**
     * Must be called before Next is tapped; true sends the user to registration instead of login.
     */
    public void setFromRegister(boolean fromRegister) {
        isFromRegister = fromRegister;
    }

    private boolean isFromRegister = false;

    /**
     * These stay empty until country data arrives or the user picks an item.
     */
    private String countryId = "";
    private String countryCode = "";
    private String countrySlug = "";
    private String orgId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_select_country, container, false);
        return fragmentView;
    }

    /**
     * The steps run in this order so the wheel and buttons exist and are wired before the
     * asynchronous country response tries to fill them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParallaxRelativeLayout((RTParallaxRelativeLayout) fragmentView.findViewById(R.id.parallax));
        initViews();
        setOnClickListener();
        getCountry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activityContext = (FragmentActivity) context;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.select_country_next).setOnClickListener(this);
        fragmentView.findViewById(R.id.back).setOnClickListener(this);
    }

    private void initViews() {
        countrySelectWheel = (WheelPicker) fragmentView.findViewById(R.id.select_country_wheel);
        countrySelectWheel.setOnItemSelectedListener(this);
        countrySelectWheel.setIndicator(true);
        // Position 1 is preselected to match the index-1 defaults that initCountryData stores, so
        // the row shown and the saved values agree when the user never scrolls.
        countrySelectWheel.setSelectedItemPosition(1);
    }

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
                        Gson gson = new Gson();
                        RTCountryResponse countryResponse = gson.fromJson(response.getJsonObjectResponse().toString(), RTCountryResponse.class);
                        // The wheel is filled only when the status code is 10000. Any other code
                        // is ignored without a message, though the progress dialog is already
                        // closed.
                        if (countryResponse != null && 10000 == countryResponse.getStatusCode().intValue()) {
                            initCountryData(countryResponse.getData());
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
     * Keeps the list for lookups by position, copies the titles into the wheel's data, reveals the
     * controls with a fade, and takes index 1 as the default selection.
     */
    private void initCountryData(List<RTCountryData> countryDataList) {
        this.countryDataList = countryDataList;
        for (RTCountryData rtCountryData : countryDataList) {
            countryList.add(rtCountryData.getTitle());
        }
        Animation fadeIn = AnimationUtils.loadAnimation(activityContext, R.anim.fade_in);
        countrySelectWheel.setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.select_country_next).setVisibility(View.VISIBLE);
        // One Animation instance drives the fade on both views at the same time.
        countrySelectWheel.startAnimation(fadeIn);
        fragmentView.findViewById(R.id.select_country_next).startAnimation(fadeIn);
        countrySelectWheel.setData(countryList);
        // Needs at least two countries. Only the org id is saved here; the id, code and slug wait
        // for Next.
        countryId = countryDataList.get(1).getId();
        countryCode = countryDataList.get(1).getCode();
        countrySlug = countryDataList.get(1).getSlug();
        orgId = countryDataList.get(1).getOrg_id();
        RTPreferenceUtils.setOrgId(activityContext,orgId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_country_next:
                goNextView();
                break;

            case R.id.back:
                // Back simply finishes the host activity, dropping any selection that has not been
                // saved.
                activityContext.finish();
                break;
        }
    }

    /**
     * Saves the chosen id, code and slug before opening the next screen, so that screen reads the
     * new country from preferences.
     */
    private void goNextView() {
        RTPreferenceUtils.setCountryId(activityContext, countryId);
        RTPreferenceUtils.setCountryCode(activityContext, countryCode);
        RTPreferenceUtils.setCountrySlug(activityContext, countrySlug);
        if (!isFromRegister) {
            startActivityForClass(RTLoginActivity.class, true);
        } else {
            startActivityForClass(RTRegisterActivity.class, true);
        }
    }

    /**
     * When isKillActivities is true, the host is finished first, so pressing Back on the new
     * screen does not return here.
     */
    protected void startActivityForClass(Class<?> className, boolean isKillActivities) {
        if (isKillActivities) {
            activityContext.finish();
        }
        Intent mIntent = new Intent(activityContext, className);
        startActivity(mIntent);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Each position indexes countryDataList directly, which relies on countryList being built
        // in the same order.
        countryId = countryDataList.get(position).getId();
        countryCode = countryDataList.get(position).getCode();
        countrySlug = countryDataList.get(position).getSlug();
        // The org id is saved on every selection, not only when Next is tapped.
        orgId = countryDataList.get(position).getOrg_id();
        RTPreferenceUtils.setOrgId(activityContext,orgId);
    }

    /**
     * Creates a dialog only when none is open. If showing it throws, the field stays null and the
     * error is printed.
     */
    public void requestDidStart() {
        if (_progressDialogue == null) {
            try {
                _progressDialogue = RTUtils.showProgressDialog(activityContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to display toast message
     *
     * @param toastText text to display
     */
    protected void showToast(String toastText) {
        RTUtils.showToastOnTop(activityContext, toastText);
    }

    /**
     * Resetting the field to null after dismissal lets the next requestDidStart create a fresh
     * dialog.
     */
    public void requestDidFinish() {
        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
