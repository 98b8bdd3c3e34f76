/*
 * Lets the user refer a friend by entering the friend's name and mobile number. Tapping
 * refer_friend validates both fields and then posts a JSON body to user/refer. On a parsed
 * response with a status, the form is cleared and the status is shown in a dialog. Otherwise the
 * wrapper's message appears as a toast. A screen view is tracked on every resume, and an event is
 * tracked each time the view is built.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RTReferFriendFragment extends RTBaseFragment implements View.OnClickListener {

    private ImageView referFriendDescriptionBg;

    public RTReferFriendFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_refer_friend, container, false);

        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from another one counts as a new
        // screen view.
        RTApplication.getInstance().trackScreenView(getActivity(), "Refer Friend");
    }

    @Override
    public void onClick(View view) {
        // Only refer_friend is handled; clicks from any other view with this listener do nothing.
        switch (view.getId()) {
            case R.id.refer_friend:
                validateAndCallReferApi();
                break;
        }
    }

    /**
     * Called from onCreateView, so the referral event is logged once per view creation, not once
     * per visit.
     */
    private void initViews() {
        // track
        RTApplication.getInstance().trackEvent("Refer a Friend", "event_refer_friend", "");

        referFriendDescriptionBg =  (ImageView) fragmentView.findViewById(R.id.refer_friend_description_bg);
        // The country code is stored without a plus sign, so it is prefixed for display; for
        // example, a stored "44" shows as "+44".
        RTUtils.setValueToView(fragmentView.findViewById(R.id.mobile_number_code), "+"+RTPreferenceUtils.getCountryCode(activityContext));
    }


    private void setOnClickListener() {
        fragmentView.findViewById(R.id.refer_friend).setOnClickListener(this);
    }


    /**
     * Mobile is checked before name, so when both are missing only the mobile toast appears. The
     * request is sent only when both values are non-null.
     */
    private void validateAndCallReferApi() {
        String mobile = RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_text_mobile));
        String name = RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_text_name));
        if (mobile == null) {
            showToast(getResources().getString(R.string.please_enter_mobile));
            return;
        }
        if (name == null) {
            showToast(getResources().getString(R.string.name_validation_message));
            return;
        } else {
            sendReferral(name, mobile);
        }
    }

    private String getMessage() {
        return "";
    }

    /**
     * Combines the sender's id, country and mobile from preferences with the friend's details. The
     * friend's number is prefixed with the raw country code and no plus sign; for example, code
     * "44" and entry "7700900" become "447700900".
     */
    private void sendReferral(final String name, final String mobile) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            jsonObject.put("mobile", RTPreferenceUtils.getMobileNumber(activityContext));
            jsonObject.put("referMobile", RTPreferenceUtils.getCountryCode(activityContext) + mobile);
            jsonObject.put("referName", name);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // The progress dialog starts before the post, and onResponse closes it first, so it is
            // dismissed on both success and failure.
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/refer", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        Gson gson = new Gson();
                        RTBaseResponse referAFriendResponse = gson.fromJson(response.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        // The form is cleared and the dialog shown only when parsing gives a
                        // response with a non-null status. A success without a status leaves the
                        // form untouched and shows nothing.
                        if (referAFriendResponse != null && referAFriendResponse.getStatus() != null) {
                            RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_text_mobile), "");
                            RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_text_name), "");
                            RTUtils.showResponseDialog(activityContext, referAFriendResponse.getStatus());
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the body or starting the post are only printed; the user
            // sees no message.
            e.printStackTrace();
        }
    }
}
