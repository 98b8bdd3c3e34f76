/*
 * Fetches the member's profile with user/fetchProfile when the view is created and writes it into
 * the profile views. The request body comes from stored preferences: mobile, country, user and
 * session ids, and language. Status 10000 saves the picture URL to preferences before filling the
 * views. 30000 shows the status and logs out through the container, and other codes only show the
 * status text. The editor is added on top of this fragment rather than replacing it, so this
 * fragment stays underneath and getMyProfile can be called on it again.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTUserData;
import com.welvalia.redtag.api.response.RTUserDataResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Shows the member's profile as user/fetchProfile returns it. The edit button opens
 * RTEditProfileFragment on top; the container calls getMyProfile again after a saved change.
 */
public class RTMyProfileFragment extends RTBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        fragmentView.findViewById(R.id.my_profile_edit).setOnClickListener(this);
        // Runs from onCreateView, so the request is sent each time the view is created.
        getMyProfile();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "My profile");
    }

    @Override
    public void onClick(View v) {
        // Only the edit button is wired to this listener.
        switch (v.getId()) {
            case R.id.my_profile_edit:
                showEditProfile();
                break;
        }
    }

    private void showEditProfile() {
        // add, not replace, keeps this fragment alive under the editor. Back pops the editor
        // through the "editProfileFragment" back stack entry, and the same tag lets it be found by
        // tag.
        activityContext.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                new RTEditProfileFragment(), "editProfileFragment").addToBackStack("editProfileFragment").commit();
    }

    public void getMyProfile() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // "Mobile" names the calling client; the other values identify the member and the
            // session from preferences.
            jsonObject.put("source", "Mobile");
            jsonObject.put("mobile", RTPreferenceUtils.getMobileNumber(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/fetchProfile", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTUserDataResponse userDataResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                        if (userDataResponse != null && userDataResponse.getStatusCode() != null) {
                            // Success needs both 10000 and a Data object. 10000 without data falls
                            // through to the status toast branch.
                            if (10000 == userDataResponse.getStatusCode() && userDataResponse.getData() != null) {
                                // Saved before the views are filled, so the stored picture always
                                // matches the last profile fetched successfully.
                                RTPreferenceUtils.setProfilePicture(activityContext, userDataResponse.getData().getImage());
                                setUserData(userDataResponse.getData());
                            } else if (30000 == userDataResponse.getStatusCode()) {
                                showToast(userDataResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else if (userDataResponse.getStatus() != null) {
                                showToast(userDataResponse.getStatus());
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

    private void setUserData(RTUserData userData) {
        // For example, fname "A" with a null lname gives "A", and with lname "B" gives "A B".
        String name = userData.getLname() == null ? userData.getFname() : userData.getFname() + " " + userData.getLname();
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_name), name);
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_email), userData.getEmail());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_mobile), userData.getMobile());
        // Null or empty gives "". "male" in any case gives "Male", and any other non-empty value,
        // such as "F", gives "Female".
        String gender = userData.getGender() == null || userData.getGender().length() == 0 ? "" : ("Male".equalsIgnoreCase(userData.getGender()) ? "Male" : "Female");
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_gender), gender);
        // Date formatting is left to RTUtils.getProfileDOB.
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_dob), RTUtils.getProfileDOB(userData.getDob()));
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_nationality), userData.getNationality());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_city), userData.getCity());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.my_profile_referral_code), userData.getReferralCode());
        // A null or empty URL leaves whatever image the view already shows.
        if (userData.getImage() != null && userData.getImage().length() > 0) {
            // skipMemoryCache(true) keeps Glide from serving this image from its memory cache, so
            // a picture replaced under the same URL is not taken from memory. The disk cache is
            // not affected by this call.
            Glide.with(this).load(userData.getImage()).skipMemoryCache(true).into((ImageView) fragmentView.findViewById(R.id.my_profile_image));
        }
    }
}
