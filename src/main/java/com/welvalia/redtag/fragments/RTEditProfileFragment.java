/*
 * Loads the signed-in user's profile from the server, shows it in an editable form, and posts the
 * edited form back. onCreateView builds the view and starts the profile fetch. The fetch response
 * starts the nationality request and fills the form through setUserData, which also seeds the
 * fields that updateProfile later sends back: pictureUrl, nationalityId, gender and rtUserData.
 * The photo path first walks a runtime-permission chain, then opens the camera or gallery. The
 * result returns through onActivityResult, is optionally cropped, and is uploaded; the returned
 * URL is then saved with a full profile update. Email and password changes use separate dialogs
 * with their own requests.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTCountryCodeListAdapter;
import com.welvalia.redtag.adapter.RTGenderAdapter;
import com.welvalia.redtag.adapter.RTMaritalListAdapter;
import com.welvalia.redtag.adapter.RTNationalityAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTUserData;
import com.welvalia.redtag.api.request.RTChangeEmailRequest;
import com.welvalia.redtag.api.request.RTChangePasswordRequest;
import com.welvalia.redtag.api.request.RTUserDataRequest;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTNationalityResponse;
import com.welvalia.redtag.api.response.RTPictureUploadResponse;
import com.welvalia.redtag.api.response.RTUserDataResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.app.RTConstants;
import com.welvalia.redtag.app.RTPermissionHandler;
import com.welvalia.redtag.utils.ImageProcessUtils;
import com.welvalia.redtag.utils.RTLog;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment to show Edit Profile.
 */

public class RTEditProfileFragment extends RTBaseFragment implements View.OnClickListener {

    /**
     * Sent as "apiKey" in the JSON body of the fetch, nationality, update, password and email
     * requests. The multipart image upload in saveImage does not include it.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Profile image URL. It is set from the fetched profile, replaced by the upload response in
     * saveImage, and sent as "image" by updateProfile. It stays empty until one of those has run.
     */
    private String pictureUrl = "";
    /**
     * Written only by setMaleView ("Male") and setFeMaleView ("FeMale"), and sent unchanged by
     * updateProfile. It is empty until the profile loads or the user taps a gender.
     */
    private String gender = "";
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult switches on them to
     * continue the right step of the chain, so the three values must stay distinct.
     */
    private static final int CAMERA_PERMISSION = 123;
    private static final int STORAGE_PERMISSION_READ = 178;
    private static final int STORAGE_PERMISSION_WRITE = 186;
    /**
     * photoDialog is kept so closePhotoDialog can dismiss it once a photo result arrives.
     * permissionDialog is kept so a second rationale dialog is not opened while one is still
     * showing.
     */
    private Dialog photoDialog, permissionDialog;
    private Spinner nationalitySpinner;
    /**
     * Set by the nationality response and null until it arrives. showCountryDialog and its search
     * filter both read its data list.
     */
    private RTNationalityResponse rtNationalityResponse;
    /**
     * Rebuilt each time the country dialog opens, and only when nationalities are loaded. The
     * search watcher swaps its list, and the item click reads from that same list, so positions
     * match what is shown.
     */
    private RTCountryCodeListAdapter countryCodeListAdapter;
    /**
     * Marital status labels from resources, in server code order: the label at index i has code i
     * + 1. Arrays.asList gives a fixed-size list that indexOf can search.
     */
    private List<String> popUpContentsMaritalStatus;
    /**
     * Sent as nationalityId on update. It holds "0" until the fetched profile or a picked country
     * replaces it.
     */
    private String nationalityId = "0";
    private RTMaritalListAdapter rtMaritalListAdapter;
    private int maritalStatusPosition = 0;
    private RTGenderAdapter rtGenderAdapter;
    /**
     * Profile from the latest successful fetch. showEditEmailDialog reads the current email from
     * it.
     */
    private RTUserData rtUserData;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before getMyProfile: setUserData reads popUpContentsMaritalStatus
        // through getMaritalStatus, and the nationality request started from the profile response
        // fills nationalitySpinner.
        fragmentView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        initView();
        setOnClickListener();
        getMyProfile();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the camera, gallery or crop screens reports the
        // screen view again.
        RTApplication.getInstance().trackScreenView(getActivity(), "Edit profile");
    }

    /**
     * Casts the host to RTContainerActivity, so this fragment must be hosted by that activity. The
     * same cast is used later for logout.
     */
    private void initView() {
        ((RTContainerActivity) activityContext).setHeader(activityContext.getResources().getString(R.string.edit_profile));
        nationalitySpinner = (Spinner) fragmentView.findViewById(R.id.edit_profile_nationality_spinner);
        popUpContentsMaritalStatus = Arrays.asList(getResources().getStringArray(R.array.marital_status));
    }

    /**
     * Each view registered here is dispatched by id in onClick, so a new tappable view needs both
     * a line here and a case there.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.edit_profile_image).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_change_picture).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_change_email).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_change_password).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_email).setOnClickListener(this);
        fragmentView.findViewById(R.id.female_layout).setOnClickListener(this);
        fragmentView.findViewById(R.id.male_layout).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_female).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_female_tick).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_male).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_male_tick).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_nationality).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_date_of_birth).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_anniversary).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_marital_status).setOnClickListener(this);
    }

    /**
     * Builds the JSON body from the identity values held in preferences and posts it to fetch the
     * profile. The result is handled asynchronously in the callback below.
     */
    public void getMyProfile() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("source", "Mobile");
            jsonObject.put("mobile", RTPreferenceUtils.getMobileNumber(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // Paired with requestDidFinish as the first step of the callback. Every other request
            // in this class follows the same pairing.
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/fetchProfile", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    // Started for every response, success or failure, and only after this
                    // request's requestDidFinish, so the two start/finish pairs do not overlap.
                    getNationality();
                    if (responseWrapper.isSuccess()) {

                        RTUserDataResponse rtBaseResponse = new Gson().
                                fromJson(responseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                        if (rtBaseResponse != null) {
                            // Status 10000 stores the picture URL in preferences and fills the
                            // form. Status 30000 logs the user out through the container activity.
                            // Any other code changes nothing, and the form stays hidden.
                            if (10000 == rtBaseResponse.getStatusCode()) {
                                RTUserData rtUserData = rtBaseResponse.getData();
                                RTPreferenceUtils.setProfilePicture(activityContext, rtUserData.getImage());
                                setUserData(rtBaseResponse.getData());
                            } else if (30000 == rtBaseResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            }
                        }
                    } else {
                        // A transport-level failure shows the wrapper's message, and the form is
                        // left hidden.
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only printed. edit_profile_layout is made visible only in setUserData, so the form
            // stays hidden after such a failure.
            e.printStackTrace();
        }
    }

    /**
     * Copies the server fields into the form views. It also seeds pictureUrl and nationalityId, so
     * saving without edits sends the same values back.
     */
    private void setUserData(RTUserData rtUserData) {
        this.rtUserData = rtUserData;
        pictureUrl = rtUserData.getImage();
        nationalityId = rtUserData.getNationalityId();
        // The form is revealed only here, once there is data to show in it.
        fragmentView.findViewById(R.id.edit_profile_layout).setVisibility(View.VISIBLE);

        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_email), rtUserData.getEmail());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), rtUserData.getNationality());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_mobile), rtUserData.getMobile());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_first_name), rtUserData.getFname());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_last_name), rtUserData.getLname());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), rtUserData.getNationality());
        // Server dates are shown through getProfileDOB. updateProfile converts the shown text back
        // with getDOB, so the two conversions must stay matched.
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_date_of_birth), RTUtils.getProfileDOB(rtUserData.getDob()));
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_no_of_children), rtUserData.getNoChildren());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), RTUtils.getProfileDOB(rtUserData.getAnniversary()));
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address1), rtUserData.getAddress1());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address2), rtUserData.getAddress2());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_pobox), rtUserData.getPoBox());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), rtUserData.getCity());
        // A null or empty marital code skips the lookup and leaves the field's existing text.
        if (rtUserData.getMaritalStatus() != null && rtUserData.getMaritalStatus().length() > 0) {
            getMaritalStatus(Integer.parseInt(rtUserData.getMaritalStatus()));
        }
        // The container is shown for any non-empty code except "1". For example, "2" shows it,
        // while "1", null or "" hide it.
        if (rtUserData.getMaritalStatus() != null && rtUserData.getMaritalStatus().length() > 0
                && !rtUserData.getMaritalStatus().equals("1")) {
            fragmentView.findViewById(R.id.marital_status_container).setVisibility(View.VISIBLE);
        } else {
            fragmentView.findViewById(R.id.marital_status_container).setVisibility(View.GONE);
        }
        // On a load failure, prof_ico is set as the image's background. Returning false from both
        // callbacks leaves Glide's own handling in place.
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                ((ImageView) fragmentView.findViewById(R.id.edit_profile_image)).setBackgroundResource(R.drawable.prof_ico);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };
        // skipMemoryCache(true) bypasses Glide's memory cache for this load, so the image is read
        // from the disk cache or the network.
        Glide.with(getActivity()).load(rtUserData.getImage()).skipMemoryCache(true).listener(requestListener).into((ImageView) fragmentView.findViewById(R.id.edit_profile_image));
        // Any value other than "Male" (case-insensitive), including null, selects the female view.
        if ("Male".equalsIgnoreCase(rtUserData.getGender())) {
            setMaleView();
        } else {
            setFeMaleView();
        }
    }

    private void getMaritalStatus(int maritalStatus) {
        int index = 0;
        // Server codes are 1-based and the array is 0-based. For example, code "3" shows entry 2.
        // Codes outside 1 to 4 return early and leave the field as it was.
        index = (maritalStatus - 1);
        if (index < 0 || index > 3) {
            return;
        }
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), popUpContentsMaritalStatus.get(index));
    }

    @Override
    public void onClick(View v) {
        // Several ids share one handler: the whole gender row, its label and its tick all select
        // that gender. Tapping the image goes straight to the gallery, while the change-picture
        // button opens the dialog that also offers the camera.
        switch (v.getId()) {
            case R.id.button_change_password:
                showChangePasswordDialog();
                break;

            case R.id.button_save:
                updateProfile();
                break;

            case R.id.edit_email:
                showEditEmailDialog();
                break;

            case R.id.edit_profile_anniversary:
                showDatePicker(true);
                break;

            case R.id.edit_profile_date_of_birth:
                showDatePicker(false);
                break;

            case R.id.male_layout:
            case R.id.edit_profile_male:
            case R.id.edit_profile_male_tick:
                setMaleView();
                break;

            case R.id.female_layout:
            case R.id.edit_profile_female:
            case R.id.edit_profile_female_tick:
                setFeMaleView();
                break;

            case R.id.edit_profile_nationality:
                showCountryDialog();
                break;

            case R.id.my_profile_image:
            case R.id.edit_profile_image:
                pickFromGallery();
                break;

            case R.id.edit_profile_marital_status:
                showMaritalStatusDialog();
                break;

            case R.id.edit_profile_change_picture:
                showAddPhotoDialog();
                break;
        }
    }

    /**
     * The picker opens on today's date. isAnniversary chooses which field receives the chosen
     * date.
     */
    private void showDatePicker(final boolean isAnniversary) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activityContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                // Calendar.set keeps the current time of day. Only the date part matters, because
                // getFormattedDate writes the text shown in the field.
                selected.set(year, monthOfYear, dayOfMonth);

                if (isAnniversary) {
                    RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), RTUtils.getFormattedDate(selected.getTime()));
                } else {
                    RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_date_of_birth), RTUtils.getFormattedDate(selected.getTime()));
                }

            }
        }, year, month, day);
        datePickerDialog.show();
        // Only the date of birth is capped at today; anniversary dates are not limited. The cap is
        // applied through getDatePicker after show().
        if (!isAnniversary) {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
    }

    /**
     * Reuses the country list layout, hiding the search box and showing the marital status title
     * instead.
     */
    private void showMaritalStatusDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_list);
        dialog.findViewById(R.id.countryEditText).setVisibility(View.GONE);
        dialog.findViewById(R.id.marital_statusText).setVisibility(View.VISIBLE);

        ListView listView = (ListView) dialog.findViewById(R.id.countryListView);
        rtMaritalListAdapter = new RTMaritalListAdapter(activityContext, popUpContentsMaritalStatus);
        listView.setAdapter(rtMaritalListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking entry 0 hides the container and any other entry shows it. For example,
                // picking entry 2 shows it and sets the label that updateProfile later sends as
                // code "3".
                if (position == 0) {
                    fragmentView.findViewById(R.id.marital_status_container).setVisibility(View.GONE);
                } else {
                    fragmentView.findViewById(R.id.marital_status_container).setVisibility(View.VISIBLE);
                }
                maritalStatusPosition = position;
                RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), popUpContentsMaritalStatus.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Lists the loaded nationalities with a search box. Picking one calls setNationality, and the
     * dialog closes on any tap.
     */
    private void showCountryDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_list);

        final EditText countryEditText = (EditText) dialog.findViewById(R.id.countryEditText);
        countryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without loaded nationalities the list has no adapter and there is nothing to filter.
                if (countryCodeListAdapter == null) return;
                List<RTNationalityResponse.RTNationality> nationalities;
                if (countryEditText.getText().length() > 0) {
                    String countryName = countryEditText.getText().toString();
                    nationalities = new ArrayList<RTNationalityResponse.RTNationality>();
                    for (RTNationalityResponse.RTNationality rtNationality : rtNationalityResponse.getData()) {
                        if (rtNationality != null && rtNationality.getTitle() != null) {

                            // With Arabic as the language the Arabic title is searched; otherwise
                            // the English title is. Both are case-insensitive substring matches,
                            // so typing "an" keeps every title containing "an" in any case.
                            if (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic")) {
                                if (rtNationality.getTitleAr().toLowerCase().contains(countryName.toLowerCase())) {
                                    nationalities.add(rtNationality);
                                }
                            } else if (rtNationality.getTitle().toLowerCase().contains(countryName.toLowerCase())) {
                                nationalities.add(rtNationality);
                            }
                        }
                    }
                    // Only the adapter's list is replaced, and rtNationalityResponse keeps the
                    // full list. That is why clearing the text below can restore every entry.
                    countryCodeListAdapter.setCountry(nationalities);
                    countryCodeListAdapter.notifyDataSetChanged();
                } else if (countryEditText.getText().length() == 0) {
                    countryCodeListAdapter.setCountry(rtNationalityResponse.getData());
                    countryCodeListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ListView listView = (ListView) dialog.findViewById(R.id.countryListView);
        // With no loaded nationalities the list gets no adapter, so it stays empty and a tap only
        // dismisses the dialog.
        if (rtNationalityResponse != null && rtNationalityResponse.getData() != null && rtNationalityResponse.getData().size() > 0) {
            countryCodeListAdapter = new RTCountryCodeListAdapter(activityContext, rtNationalityResponse.getData());
            listView.setAdapter(countryCodeListAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryCodeListAdapter != null) {
                    // Reads the adapter's current list rather than the full data, so the tapped
                    // position indexes the filtered entries.
                    List<RTNationalityResponse.RTNationality> list = countryCodeListAdapter.getCountry();
                    if (list != null && list.size() > 0) {
                        setNationality(list.get(position));
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the chosen id for the next update and shows the title in the user's language. A null
     * language falls back to the English title.
     */
    public void setNationality(RTNationalityResponse.RTNationality rtNationality) {
        nationalityId = rtNationality.getId();
        RTUtils.hideSpinnerDropDown(nationalitySpinner);
        String nationality = RTPreferenceUtils.getLanguage(activityContext) == null ? rtNationality.getTitle() : (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic") ? rtNationality.getTitleAr() : rtNationality.getTitle());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), nationality);
    }

    /**
     * Fetches the nationality list. A response with status 10000 fills the spinner, and the
     * country dialog reads the same response later.
     */
    private void getNationality() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getNationalities", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        // The field is assigned whatever the status code. showCountryDialog checks
                        // only that its data list is non-empty.
                        rtNationalityResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), RTNationalityResponse.class);
                        if (rtNationalityResponse != null && 10000 == rtNationalityResponse.getStatusCode()) {
                            initNationalityData(rtNationalityResponse.getData());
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

    private void initNationalityData(List<RTNationalityResponse.RTNationality> nationalities) {
        // Each successful nationality response gives the spinner a new adapter built from the
        // spinner_item layout, the list and this fragment.
        RTNationalityAdapter rtNationalityAdapter = new RTNationalityAdapter(activityContext, R.layout.spinner_item, nationalities, null, this);
        nationalitySpinner.setAdapter(rtNationalityAdapter);

    }

    /**
     * Sets gender and colours the male label and tick with the theme colour. The female tick is
     * made transparent so it disappears without changing the layout.
     */
    private void setMaleView() {
        gender = "Male";
        ((TextView) fragmentView.findViewById(R.id.edit_profile_male)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_male_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_female)).setTextColor(RTUtils.getColor(activityContext, R.color.text_color));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_female_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.transparent));
    }

    private void setFeMaleView() {
        // The exact string "FeMale" is what updateProfile sends.
        gender = "FeMale";
        ((TextView) fragmentView.findViewById(R.id.edit_profile_male)).setTextColor(RTUtils.getColor(activityContext, R.color.text_color));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_male_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.transparent));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_female)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
        ((TextView) fragmentView.findViewById(R.id.edit_profile_female_tick)).setTextColor(RTUtils.getColor(activityContext, R.color.theme_red));
    }

    /**
     * Performs the same steps as setNationality: it stores the id, closes the spinner drop-down
     * and shows the title in the user's language.
     */
    public void setNationalityData(RTNationalityResponse.RTNationality rtNationality) {
        nationalityId = rtNationality.getId();
        RTUtils.hideSpinnerDropDown(nationalitySpinner);
        String nationality = RTPreferenceUtils.getLanguage(activityContext) == null ? rtNationality.getTitle() : (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic") ?
                rtNationality.getTitleAr() : rtNationality.getTitle());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), nationality);
    }

    public void setGenderData(String genderSelected) {
    }

    /**
     * Builds the full update from three sources: the form views, the identity values in
     * preferences, and the fields pictureUrl, nationalityId and gender. Every call sends all
     * fields, not only the changed ones.
     */
    private void updateProfile() {

        try {

            RTUserDataRequest rtUserDataRequest = new RTUserDataRequest();
            rtUserDataRequest.setApiKey(API_KEY);
            rtUserDataRequest.setSource("Mobile");
            rtUserDataRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rtUserDataRequest.setDeviceId(RTPreferenceUtils.getDeviceToken(activityContext));
            rtUserDataRequest.setDeviceType("Android");
            rtUserDataRequest.setMobile(RTPreferenceUtils.getMobileNumber(activityContext));
            // The title is always sent as an empty string.
            rtUserDataRequest.setTitle("");
            rtUserDataRequest.setFname(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_first_name)));
            rtUserDataRequest.setLname(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_last_name)));
            rtUserDataRequest.setNationality(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_nationality)));
            // The email comes from preferences rather than the form. changeEmail updates that
            // preference after a successful change.
            rtUserDataRequest.setEmail(RTPreferenceUtils.getEmail(activityContext));
            rtUserDataRequest.setCountry(RTPreferenceUtils.getCountryId(activityContext));
            rtUserDataRequest.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            rtUserDataRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            rtUserDataRequest.setNationalityId(nationalityId);
            // The text shown in each date field is converted back through getDOB before it is
            // sent.
            rtUserDataRequest.setDob(RTUtils.getDOB(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_date_of_birth))));
            rtUserDataRequest.setAnniversary(RTUtils.getDOB(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_anniversary))));
            rtUserDataRequest.setNoChildren(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_no_of_children)));
            rtUserDataRequest.setGender(gender);
            rtUserDataRequest.setImage(pictureUrl);
            rtUserDataRequest.setCity(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_city)));
            rtUserDataRequest.setAddress1(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address1)));
            rtUserDataRequest.setAddress2(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address2)));
            rtUserDataRequest.setPoBox(RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_pobox)));
            String maritalStatus = RTUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_marital_status));
            if (maritalStatus != null && maritalStatus.length() > 0) {
                // The label's index plus one is the server code. For example, the label at index 2
                // is sent as "3", and a label not in the list gives indexOf -1 and so "0".
                rtUserDataRequest.setMaritalStatus("" + (popUpContentsMaritalStatus.indexOf(maritalStatus) + 1));
            } else {
                // Gson skips null fields by default, so in this case the request has no marital
                // status key at all.
                rtUserDataRequest.setMaritalStatus(null);
            }

            Gson gson = new Gson();
            String requestJson = gson.toJson(rtUserDataRequest);
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/updateProfile", requestJson, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTUserDataResponse rtUserDataResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTUserDataResponse.class);
                        if (rtUserDataResponse != null) {
                            if (10000 == rtUserDataResponse.getStatusCode()) {
                                // IS_PROFILE_PIC_CHANGE is set by loadImageUrl and picks which
                                // analytics event is sent. It is reset here so later saves are
                                // tracked as plain updates.
                                if (RTConstants.IS_PROFILE_PIC_CHANGE) {
                                    RTConstants.IS_PROFILE_PIC_CHANGE = false;
                                    RTApplication.getInstance().trackEvent("Edit Profile", "event_change_profile_pic", "");
                                } else {
                                    RTApplication.getInstance().trackEvent("Edit Profile", "event_update_profile", "");
                                }
                                RTConstants.IS_PROFILE_UPDATED = true;
                                // The stored user name is "first last", or only the first name
                                // when the returned last name is empty.
                                if (!TextUtils.isEmpty(rtUserDataResponse.getData().getLname())) {
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname() + " " + rtUserDataResponse.getData().getLname());
                                } else {
                                    RTPreferenceUtils.setUserName(activityContext, rtUserDataResponse.getData().getFname());
                                }
                            } else if (30000 == rtUserDataResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            }
                            // The server's status text is shown for any parsed response with a
                            // status, including one that has just triggered logout.
                            if (rtUserDataResponse.getStatus() != null) {
                                showToast(rtUserDataResponse.getStatus());
                            }
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showAddPhotoDialog() {
        // ImageProcessUtils builds the add-photo dialog. Its three buttons are wired here to
        // camera, gallery and cancel.
        photoDialog = ImageProcessUtils.showAddPhotoDialog(activityContext);

        photoDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        photoDialog.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        photoDialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePhotoDialog();
            }
        });
    }

    protected void dispatchTakePictureIntent() {
        // From Android M on, the camera path first checks the camera permission and then the
        // storage-write permission. Older versions open the camera directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            ImageProcessUtils.cameraIntent(activityContext, this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, and the photo dialog stays open.
        if (resultCode == Activity.RESULT_OK) {
            closePhotoDialog();
            // A camera photo goes to cropping first, while a gallery pick is uploaded directly.
            // The crop result uploads the cropped file.
            if (requestCode == RTConstants.REQUEST_TAKE_PHOTO) {
                cropImage();
            } else if (requestCode == RTConstants.GALLERY_INTENT_CALLED) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == Crop.REQUEST_CROP) {
                saveImage(new File(Crop.getOutput(data).getPath()));
            } else {
                // super receives only OK results whose request code is not handled here.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    private void cropImage() {
        // Crops the captured image to a square and writes it to the file "cropped" in the cache
        // directory, replacing any earlier crop. The crop is started on activityContext, so the
        // library returns its result there with Crop.REQUEST_CROP.
        Crop.of(RTUtils.getCapturedBitmapUri(), Uri.fromFile(new File(activityContext.getCacheDir(), "cropped"))).asSquare().start(activityContext);
    }


    private void checkCameraPermission() {
        // With the camera permission missing, the rationale dialog is shown if the system asks for
        // it; otherwise permission is requested directly. With it granted, the chain moves on to
        // the storage-write check.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Returns early while a rationale dialog is already showing, so repeated taps do
                // not stack dialogs.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                } else {
                    permissionDialog = RTUtils.permissionDialog(getActivity(), getString(R.string.access_camera_permission), new RTPermissionHandler() {

                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        }

                        @Override
                        public void cancelPermission() {
                        }
                    });
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            checkStoragePermissionWrite();
        }
    }

    private void checkStoragePermissionRead() {
        // Gates the gallery on read access. The flow mirrors the camera check, and once access is
        // granted the gallery opens.
        if (activityContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                } else {
                    permissionDialog = RTUtils.permissionDialog(getActivity(), getString(R.string.access_storage_permission), new RTPermissionHandler() {

                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_READ);
                        }

                        @Override
                        public void cancelPermission() {
                        }
                    });
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_READ);
            }
        } else {
            galleryIntent();
        }
    }

    public void galleryIntent() {

        // The intent type depends on the Android version: up to KitKat it is ACTION_GET_CONTENT
        // for openable images, and above KitKat it is ACTION_PICK on the external MediaStore
        // images.
        Intent intent = new Intent();

        // Show only images, no videos or anything else
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // The crop extras and "return-data" ask the picker to return a bitmap in the "data" extra.
        // onSelectFromGalleryResult checks for that bitmap first.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        // Always show the chooser (if there are multiple options available)
        try {
            // Started on the activity with GALLERY_INTENT_CALLED. If no app can handle the intent,
            // the error is only printed.
            activityContext.startActivityForResult(
                    Intent.createChooser(
                            intent, "Complete action using"
                    ), RTConstants.GALLERY_INTENT_CALLED);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkStoragePermissionWrite() {
        // The last permission step of the camera path. Once write access is granted, the camera
        // intent is launched.
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                } else {
                    permissionDialog = RTUtils.permissionDialog(getActivity(), getString(R.string.access_storage_permission), new RTPermissionHandler() {

                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_WRITE);
                        }

                        @Override
                        public void cancelPermission() {
                        }
                    });
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_WRITE);
            }
        } else {
            ImageProcessUtils.cameraIntent(activityContext, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or cancelled request does nothing further, so the user must tap again to
        // restart the chain.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // If the permission is granted, check the storage permission next
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissionWrite();

                }
                break;
            case STORAGE_PERMISSION_WRITE:
                // If the permission is granted, get the camera
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageProcessUtils.cameraIntent(activityContext, this);

                }
                break;
            case STORAGE_PERMISSION_READ:
                // If the permission is granted, open the gallery
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                }
                break;
        }
    }


    /**
     * Does nothing if no photo dialog has been created or it is already closed.
     */
    public void closePhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Function to pick from gallery.
     */
    private void pickFromGallery() {

        // Used by both a tap on the profile image and the dialog's choose button. From M on it
        // goes through the read-storage check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermissionRead();
        } else {
            galleryIntent();
        }

    }

    /**
     * Prefers a bitmap returned in the "data" extra and saves it to a file through
     * saveImageBitmap. Otherwise it resolves the content URI to a file path. When neither is
     * available, no upload happens.
     */
    public void onSelectFromGalleryResult(Intent data) {
        RTLog.logInfo("pickFromGallery Result....");
        Bitmap bitmap = null;
        File file = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            bitmap = extras.getParcelable("data");
        }
        if (bitmap != null) {
            file = RTUtils.saveImageBitmap(bitmap);
        } else {
            Uri contentURI = data.getData();
            if (contentURI != null) {
                file = new File(RTUtils.getRealPathFromURI(activityContext, contentURI));
            } else {
                RTUtils.displayToast(activityContext, getString(R.string.no_data));
            }
        }

        if (file != null) {
            saveImage(file);
        } else {
            RTUtils.displayToast(activityContext, getString(R.string.no_data));
        }
    }

    private void saveImage(File file) {
        try {
            // Started before building the parameters, so the catch below can balance it if opening
            // the file throws.
            requestDidStart();
            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", RTPreferenceUtils.getUserId(activityContext));
            // The file is opened as a stream here, and RequestParams sends it as the multipart
            // "image" part.
            requestParams.put("image", new FileInputStream(file));
            requestParams.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            requestParams.put("source", "Mobile");

            RTNetworkManager.postImage(activityContext, "user/addimage", requestParams, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        RTPictureUploadResponse rtPictureUploadResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(),
                                RTPictureUploadResponse.class);
                        if (rtPictureUploadResponse == null) {
                            return;
                        }
                        // Status 10000 replaces pictureUrl with the uploaded URL. loadImageUrl
                        // then shows it and saves the whole profile.
                        if (10000 == rtPictureUploadResponse.getStatusCode()) {
                            pictureUrl = rtPictureUploadResponse.getData().getImage();
                            loadImageUrl();
                        } else {
                            // Any other status shows the server's status text, and pictureUrl is
                            // left unchanged.
                            showToast(rtPictureUploadResponse.getStatus());
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Balances the requestDidStart above when building or posting the upload throws.
            requestDidFinish();
            e.printStackTrace();
        }
    }

    private void loadImageUrl() {
        // Stores the new URL in preferences, so it is kept even if the following profile update
        // fails.
        RTPreferenceUtils.setProfilePicture(activityContext, pictureUrl);
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                ((ImageView) fragmentView.findViewById(R.id.edit_profile_image)).setBackgroundResource(R.drawable.profile_icon);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        };
        ((ImageView) fragmentView.findViewById(R.id.edit_profile_image)).setBackgroundResource(R.drawable.profile_icon);
        // The placeholder background is set before the load starts, so it shows until the image
        // arrives or the load fails.
        Glide.with(getActivity()).load(pictureUrl).skipMemoryCache(true).listener(requestListener).into((ImageView) fragmentView.findViewById(R.id.edit_profile_image));
        RTConstants.IS_PROFILE_PIC_CHANGE = true;
        // Saves the profile with the current form values as well as the new picture, so any
        // unsaved edits in the form are sent too.
        updateProfile();

    }

    private void showEditEmailDialog() {

        // Builds a full-screen-style dialog for changing the email. The current email is shown in
        // the dialog, and the save button runs changeEmail.
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_email_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //Set width and height
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog size is the display size minus 20 px of width and 80 px of height. For
        // example, a 1080 x 1920 display gives a 1060 x 1840 dialog.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // The current email comes from rtUserData after show(), so the dialog opens with the
        // fetched address already filled in.
        RTUtils.setValueToView(dialog.findViewById(R.id.current_email), rtUserData.getEmail());

        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.edit_email_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmail(dialog);


            }
        });
    }

    private void showChangePasswordDialog() {
        // Uses the same sizing as the email dialog. Closing does nothing else, and the save button
        // validates the fields and sends the change.
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_password_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //Set width and height
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.change_password_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword(dialog);
            }
        });
    }

    private void changePassword(Dialog dialog) {
        try {
            // The checks stop at the first failure in this order: current password, new password,
            // confirmation, match, length. Each failure shows a toast and keeps the dialog open.
            if (RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_current_password)) == null) {
                showToast(getResources().getString(R.string.please_enter_current_password));
                return;
            }
            if (RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_new_password)) == null) {
                showToast(getResources().getString(R.string.enter_new_password));
                return;
            }
            if (RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_confirm_password)) == null) {
                showToast(getResources().getString(R.string.please_confirm_password));
                return;
            }
            if (!RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_new_password)).equals(RTUtils.getValueFromView
                    (dialog.findViewById(R.id.edit_text_confirm_password)))) {
                showToast(getResources().getString(R.string.please_confirm_password_same));
                return;

            }
            // New passwords shorter than 6 characters are rejected; for example, "abc12" fails and
            // "abc123" passes.
            if (RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_new_password)).length() < 6) {
                showToast(getResources().getString(R.string.error_password_length));
                return;

            }
            // The dialog is dismissed before the request is built, but its views still hold the
            // entered text that is read below.
            dialog.dismiss();
            RTChangePasswordRequest rtChangePasswordRequest = new RTChangePasswordRequest();
            rtChangePasswordRequest.setApiKey(API_KEY);
            rtChangePasswordRequest.setSource("Mobile");
            rtChangePasswordRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rtChangePasswordRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            rtChangePasswordRequest.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            rtChangePasswordRequest.setNewPassword(RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_new_password)));
            rtChangePasswordRequest.setPassword(RTUtils.getValueFromView(dialog.findViewById(R.id.edit_text_current_password)));

            Gson gson = new Gson();
            String requestJson = gson.toJson(rtChangePasswordRequest);
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/changePassword", requestJson, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse rtBaseResponse = new Gson().
                                fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (rtBaseResponse != null) {
                            showToast(rtBaseResponse.getStatus());
                            // Both 10000 and 30000 lead to logout, after the status text is shown,
                            // so a successful change always ends the session.
                            if ((30000 == rtBaseResponse.getStatusCode()) || (10000 == rtBaseResponse.getStatusCode())) {
                                RTApplication.getInstance().trackEvent("Edit Profile", "event_change_password", "");
                                ((RTContainerActivity) activityContext).logout();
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

    private void changeEmail(final Dialog dialog) {
        final String newEmail = RTUtils.getValueFromView(dialog.findViewById(R.id.new_email));
        // The current email comes from the dialog field filled in by showEditEmailDialog. The new
        // email must be present and must pass isEmailValid before anything is sent.
        if (RTUtils.getValueFromView(dialog.findViewById(R.id.current_email)) == null) {
            showToast(getResources().getString(R.string.please_enter_current_email));
            return;
        }
        if (newEmail == null) {
            showToast(getResources().getString(R.string.please_enter_new_email));
            return;
        }
        if (!RTUtils.isEmailValid(newEmail)) {
            showToast(getResources().getString(R.string.enter_valid_email));
            return;

        }
        // The dialog is dismissed before the request. The callback still reads the new email from
        // its views afterwards.
        dialog.dismiss();
        try {
            RTChangeEmailRequest changeEmailRequest = new RTChangeEmailRequest();
            changeEmailRequest.setApiKey(API_KEY);
            changeEmailRequest.setSource("Mobile");
            changeEmailRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            changeEmailRequest.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            changeEmailRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            changeEmailRequest.setEmail(RTUtils.getValueFromView(dialog.findViewById(R.id.current_email)));
            changeEmailRequest.setNewEmail(RTUtils.getValueFromView(dialog.findViewById(R.id.new_email)));

            Gson gson = new Gson();
            String requestJson = gson.toJson(changeEmailRequest);
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/updateEmail", requestJson, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse rtBaseResponse = new Gson().
                                fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (rtBaseResponse != null) {
                            if (rtBaseResponse.getStatus() != null) {
                                showToast(rtBaseResponse.getStatus());
                            }
                            // On status 10000, the email preference used by updateProfile, the
                            // shared update flag and the email shown in the form are all updated.
                            // Status 30000 logs out instead.
                            if (10000 == rtBaseResponse.getStatusCode()) {
                                RTApplication.getInstance().trackEvent("Edit Profile", "event_change_email", "");
                                RTPreferenceUtils.setEmail(activityContext, RTUtils.getValueFromView(dialog.findViewById(R.id.new_email)));
                                RTConstants.IS_PROFILE_UPDATED = true;
                                RTUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_email), newEmail);
                            } else if (30000 == rtBaseResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            }
                        }
                    } else {
                        // A transport failure shows the wrapper's message, and the stored email is
                        // left unchanged.
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
