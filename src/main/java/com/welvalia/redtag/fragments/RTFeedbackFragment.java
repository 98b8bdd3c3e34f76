/*
 * Builds a feedback form in which the user picks a category, a sub-category and a store, types a
 * comment and posts it to the server. On view creation it requests the category list and,
 * separately, resolves a location (asking for fine-location permission on API 23 and later) before
 * requesting the store list. The granted, refused, failed and GPS-off paths each end in
 * getStoreList. Stores are filtered by country and coordinates, then sorted by distance when a
 * location is known, and shown in a spinner. The adapters are given this fragment, and the public
 * setCategory, setSubCategory and setStoreName fill the ids that sendFeedback checks before
 * posting.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTFeedbackCategoryAdapter;
import com.welvalia.redtag.adapter.RTFeedbackSubCategoryAdapter;
import com.welvalia.redtag.adapter.RTOfferStoreAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.request.RTFeedbackRequest;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTFeedbackCategoryResponse;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.app.RTPermissionHandler;
import com.welvalia.redtag.managers.RTLocationManager;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the submit button and the three spinner containers share one
 * click handler.
 */
public class RTFeedbackFragment extends RTBaseFragment implements View.OnClickListener {
    private Spinner categorySpinner, subCategorySpinner, storeSpinner;
    /**
     * categoryId and subCategoryId start as "" while storeId starts as null; sendFeedback uses
     * TextUtils.isEmpty, which treats both as not chosen.
     */
    private String categoryId = "", subCategoryId = "", storeId;
    /**
     * Created in initView and then reused: setCategory clears and refills this same list rather
     * than replacing it.
     */
    private List<RTFeedbackCategoryResponse.RTFeedbackSubcat> subcatList = null;
    private ScrollView mainScrollView;
    private RTStoreResponse rtStoreResponse;
    /**
     * Rebuilt on every store response by iterateStore, which clears it first so stores from an
     * earlier response do not pile up.
     */
    private List<RTStoreResponse.RTStore> rtStoreList = new ArrayList<>();
    /**
     * Set only by a successful location callback; iterateStore falls back to the location
     * manager's current location when this is still null.
     */
    private Location updateLocation;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both places must use the same value.
     */
    private final static int LOCATION_PERMISSION = 178;
    /**
     * Kept so checkLocationPermission can tell whether the rationale dialog is already on screen
     * and avoid opening a second one.
     */
    private Dialog permissionDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated and its widgets looked up before the requests start, because
        // both response handlers write into these views.
        fragmentView = inflater.inflate(R.layout.fragment_feedback, container, false);
        initView();
        setOnClickListener();
        // Both requests start here without waiting for each other, so categories and stores may
        // arrive in either order.
        getCategory();
        findLocationAndCallApi();
        return fragmentView;
    }

    private void findLocationAndCallApi() {
        // Runtime permission checks exist only from API 23; older devices hold the permission from
        // install, so only the GPS state decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            if (RTLocationManager.isGpsEnabled(activityContext)) {
                findCurrentLocation();
            } else {
                getStoreList();
            }
        }
    }

    private void checkLocationPermission() {
        // This branch is taken when the permission is missing or GPS is off, so with the
        // permission granted but GPS off the permission is still requested and the result handler
        // then falls back to getStoreList.
        if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || !RTLocationManager.isGpsEnabled(activityContext)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Returning here starts no request, so a second call while the dialog is open
                // leaves the store list to the dialog's buttons.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }

                permissionDialog = RTUtils.permissionDialog(getActivity(), getString(R.string.access_location_permission), new RTPermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION);
                    }

                    @Override
                    public void cancelPermission() {
                        // Declining the explanation still loads stores, only without a location,
                        // so the spinner is filled in alphabetical server order rather than by
                        // distance.
                        getStoreList();
                    }
                });

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION);
            }
        } else {
            if (RTLocationManager.isGpsEnabled(activityContext))
                findCurrentLocation();
            else getStoreList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // GPS is checked again because granting the permission does not switch it on;
                    // with GPS off the stores load without a location.
                    if (RTLocationManager.isGpsEnabled(activityContext))
                        findCurrentLocation();
                    else getStoreList();
                } else {
                    // An empty grantResults array (request cancelled) also lands here, so a
                    // cancelled prompt loads stores the same way as a denial.
                    getStoreList();
                }
            }
            break;
        }
    }

    private void findCurrentLocation() {
        requestDidStart();
        // The manager is shared, so connecting and then replacing its listener affects any other
        // user of the same instance.
        RTLocationManager.getSharedLocationManager(activityContext).connect();
        RTLocationManager.getSharedLocationManager(activityContext).setListener(new RTLocationManager.GLocationListener() {
            @Override
            public void onLocationUpdateReceived(Location location) {
                // requestDidFinish runs first in both callbacks to balance the requestDidStart
                // above before the store request starts its own.
                requestDidFinish();
                updateLocation = location;
                // Disconnecting after the first fix stops further updates, so the store list is
                // built once from this single location.
                RTLocationManager.getSharedLocationManager(activityContext).disconnect();
                getStoreList();
            }

            @Override
            public void onLocationUpdateFailed() {
                requestDidFinish();
                getStoreList();
            }
        });
    }

    /**
     * Public so it can also be triggered from outside the fragment; it needs no location because
     * iterateStore reads one from the fields later.
     */
    public void getStoreList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getStoresV2", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new Gson();
                        // The parsed response is stored in the field, not passed on alone, because
                        // iterateStore reads rtStoreResponse rather than its argument.
                        rtStoreResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTStoreResponse.class);
                        if (rtStoreResponse == null) return;
                        // A status code of 30000 logs the user out through the container activity,
                        // 10000 fills the store list, and any other code is ignored without a
                        // message.
                        if (30000 == rtStoreResponse.getStatusCode().intValue()) {
                            ((RTContainerActivity) activityContext).logout();
                        } else if (10000 == rtStoreResponse.getStatusCode().intValue()) {
                            if (rtStoreResponse != null && rtStoreResponse.getData() != null && rtStoreResponse.getData().size() > 0) {
                                iterateStore(rtStoreResponse.getData());
                            }
                        }
                    } else {
                        // A failed transport shows the wrapper's message; the spinner keeps
                        // whatever adapter it had before.
                        showToast(wrapper.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void iterateStore(List<RTStoreResponse.RTStore> body) {

        // Guards on the field, so an empty or missing data list leaves the store spinner
        // untouched.
        if (rtStoreResponse == null || rtStoreResponse.getData() == null || rtStoreResponse.getData().size() <= 0)
            return;

        Location currentLocation = updateLocation;

        if (currentLocation == null)
            currentLocation = RTLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();

        // Keep only stores of the current country that have usable coordinates
        rtStoreList.clear();
        for (int i = 0; i < rtStoreResponse.getData().size(); i++) {

            RTStoreResponse.RTStore rtStore = rtStoreResponse.getData().get(i);

            // A store is kept only if its org name contains the saved country slug and both
            // coordinates are non-empty and not "NA" in any case, so Double.parseDouble below gets
            // only these filtered values. A store whose latitude is "na" is dropped, as is every
            // store when no slug is saved.
            if (RTPreferenceUtils.getCountrySlug(activityContext) != null && rtStore.getOrg_name().contains(RTPreferenceUtils.getCountrySlug(activityContext))
                    && !TextUtils.isEmpty(rtStore.getLattitide()) && !TextUtils.isEmpty(rtStore.getLongitude())
                    && !"NA".equalsIgnoreCase(rtStore.getLattitide()) && !"NA".equalsIgnoreCase(rtStore.getLongitude()))
                rtStoreList.add(rtStore);

        }
        if (currentLocation != null) {

            for (int i = 0; i < rtStoreList.size(); i++) {

                // Each kept store gets its distance from the current location via
                // RTUtils.meterDistanceBetweenPoints, stored on the store object for the sort.
                double distance = RTUtils.meterDistanceBetweenPoints(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        Double.parseDouble(rtStoreList.get(i).getLattitide()), Double.parseDouble(rtStoreList.get(i).getLongitude()));
                rtStoreList.get(i).setDistance(distance);
            }

            if (rtStoreList != null && rtStoreList.size() > 0) {
                // Ascending by distance, so stores at 1200 and 350 become 350 then 1200; equal
                // distances return 0 and keep their relative order, since Collections.sort is
                // stable.
                Collections.sort(rtStoreList, new Comparator<RTStoreResponse.RTStore>() {
                    @Override
                    public int compare(RTStoreResponse.RTStore lhs, RTStoreResponse.RTStore rhs) {
                        Double distance_one = lhs.getDistance();
                        Double distance_two = rhs.getDistance();

                        if (distance_one.compareTo(distance_two) < 0) {
                            return -1;
                        } else if (distance_one.compareTo(distance_two) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }

                    }
                });
                // Only the first, nearest store is flagged as located; the flag on the others is
                // left as it was.
                rtStoreList.get(0).setLocationAvailable(true);
            }
        } else {
            if (rtStoreList != null && rtStoreList.size() > 0)
                rtStoreList.get(0).setLocationAvailable(false);
        }

        if (rtStoreList != null && rtStoreList.size() > 0) {
            // The adapter receives this fragment so that picking a store can call setStoreName;
            // with no kept stores the old adapter stays.
            storeSpinner.setAdapter(new RTOfferStoreAdapter(activityContext, R.layout.spinner_item, rtStoreList, null, this));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts as another view.
        RTApplication.getInstance().trackScreenView(getActivity(), "Have your say");
    }

    private void initView() {

        categorySpinner = fragmentView.findViewById(R.id.feedback_category_spinner);
        subCategorySpinner = fragmentView.findViewById(R.id.feedback_sub_category_spinner);
        storeSpinner = fragmentView.findViewById(R.id.feedback_select_store_spinner);
        // Must exist before setCategory runs, since that method clears and refills this list
        // instead of creating one.
        subcatList = new ArrayList<>();
        mainScrollView = fragmentView.findViewById(R.id.main_scroll_view);
        // Starts the form scrolled to the top; initFeedbackCategory repeats this after the form
        // becomes visible.
        mainScrollView.scrollTo(0, 0);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.feedback_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.category_container).setOnClickListener(this);
        fragmentView.findViewById(R.id.feedback_sub_category_container).setOnClickListener(this);
        fragmentView.findViewById(R.id.store_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.feedback_button:
                sendFeedback();
                break;
            case R.id.category_container:
                // Taps on the container open the spinner's drop-down, so the whole row reacts
                // instead of only the spinner.
                categorySpinner.performClick();
                break;
            case R.id.feedback_sub_category_container:
                subCategorySpinner.performClick();
                break;
            case R.id.store_container:
                storeSpinner.performClick();
                break;
        }
    }

    private void getCategory() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // Unlike the store request, this one also sends the session id, a source of "Mobile"
            // and the saved country id.
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            jsonObject.put("source", "Mobile");
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getfeedbackCats", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new Gson();
                        RTFeedbackCategoryResponse categoryResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTFeedbackCategoryResponse.class);
                        if (categoryResponse == null) return;
                        // Here 10000 is checked before 30000, and a 30000 response shows the
                        // server's status text, when present, before logging out.
                        if (10000 == categoryResponse.getStatusCode().intValue()) {
                            initFeedbackCategory(categoryResponse.getData());
                        } else if (30000 == categoryResponse.getStatusCode().intValue()) {
                            if (categoryResponse.getStatus() != null)
                                showToast(categoryResponse.getStatus());
                            ((RTContainerActivity) activityContext).logout();
                        }
                    } else {
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFeedbackCategory(List<RTFeedbackCategoryResponse.RTFeedbackCategory> data) {
        // The form layout is made visible only once categories arrive, so a failed category
        // request leaves it in its layout default state.
        fragmentView.findViewById(R.id.feedback_layout).setVisibility(View.VISIBLE);
        categorySpinner.setAdapter(new RTFeedbackCategoryAdapter(activityContext, R.layout.spinner_item, data, this));
        mainScrollView.scrollTo(0, 0);
    }

    /**
     * Picking a category blanks the sub-category and its label and refills the sub-category list
     * from this category's subcats.
     */
    public void setCategory(RTFeedbackCategoryResponse.RTFeedbackCategory category) {
        this.categoryId = category.getId();
        // Clearing the sub-category id makes sendFeedback refuse to submit until a sub-category of
        // the new category is picked.
        this.subCategoryId = "";
        RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_category), category.getTitle());
        RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_sub_category), "");
        RTUtils.hideSpinnerDropDown(categorySpinner);
        subcatList.clear();
        subcatList.addAll(category.getSubcats());
        // A new adapter is built over the refilled list each time, so the sub-category spinner
        // only offers entries of the chosen category.
        subCategorySpinner.setAdapter(new RTFeedbackSubCategoryAdapter(activityContext, R.layout.spinner_item, subcatList, this));
    }

    public void setSubCategory(RTFeedbackCategoryResponse.RTFeedbackSubcat subCategory) {
        // The category id is left unchanged, so this keeps the pair consistent only if the
        // sub-category comes from the list setCategory built.
        this.subCategoryId = subCategory.getId();
        RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_sub_category), subCategory.getTitle());
        RTUtils.hideSpinnerDropDown(subCategorySpinner);
    }

    private void sendFeedback() {
        try {
            // Checks run in the order category, sub-category, store, comment; the first missing
            // value shows its own message and nothing is sent.
            if (TextUtils.isEmpty(categoryId)) {
                showToast(activityContext.getResources().getString(R.string.select_category_feedback));
                return;
            }
            if (TextUtils.isEmpty(subCategoryId)) {
                showToast(activityContext.getResources().getString(R.string.select_subcategory_feedback));
                return;
            }
            if (TextUtils.isEmpty(storeId)) {
                showToast(activityContext.getResources().getString(R.string.select_store_feedback));
                return;
            }
            // A null value from RTUtils.getValueFromView is treated as no comment; the same read
            // is repeated below to fill the request.
            if (RTUtils.getValueFromView(fragmentView.findViewById(R.id.feedback_edit_text_comments)) == null) {
                showToast(activityContext.getResources().getString(R.string.add_your_comment));
                return;
            }
            RTFeedbackRequest feedbackRequest = new RTFeedbackRequest();
            feedbackRequest.setApiKey("YOUR_API_KEY");
            feedbackRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            feedbackRequest.setComments(RTUtils.getValueFromView(fragmentView.findViewById(R.id.feedback_edit_text_comments)));
            feedbackRequest.setCountryId(RTPreferenceUtils.getCountryId(activityContext));
            feedbackRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            feedbackRequest.setStoreId(storeId);
            feedbackRequest.setCatId(categoryId);
            feedbackRequest.setSubCatId(subCategoryId);
            // The request object is serialised with Gson, unlike the other two calls, which build
            // a JSONObject by hand.
            final String json = new Gson().toJson(feedbackRequest);
            requestDidStart();
            RTNetworkManager.post(activityContext, "addfeedback", json, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new Gson();
                        RTBaseResponse response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (response != null) {
                            // The chosen ids and displayed fields are cleared and the dialog is
                            // shown only when the server returns a non-null status text.
                            if (response.getStatus() != null) {
                                RTApplication.getInstance().trackEvent("Feedback", "event_feedback_submit", "");
                                // Resetting the ids means a second tap on submit fails validation
                                // until everything is chosen again; the spinners' adapters are
                                // kept.
                                categoryId = subCategoryId = "";
                                storeId = null;
                                RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_category), "");
                                RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_sub_category), "");
                                RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_select_store), "");
                                RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_edit_text_comments), "");
                                RTUtils.showResponseDialog(activityContext, response.getStatus());
                            }
                        }
                    } else {
                        // On a transport failure the form keeps all entered values, so the user
                        // can retry without re-entering them.
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStoreName(RTStoreResponse.RTStore nearByStore) {

        String storeName;
        // The store id is filled from getStoreName, which is the value sendFeedback checks and
        // posts as the store id.
        this.storeId = nearByStore.getStoreName();
        RTUtils.hideSpinnerDropDown(storeSpinner);

        // The null check comes first so equalsIgnoreCase is never called on a null language;
        // "Arabic" in any case picks the Arabic name, and any other value picks the default name.
        if (RTPreferenceUtils.getLanguage(activityContext) == null)
            storeName = nearByStore.getStoreName();
        else if (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic"))
            storeName = nearByStore.getArabicStoreName();
        else storeName = nearByStore.getStoreName();
        RTUtils.setValueToView(fragmentView.findViewById(R.id.feedback_select_store),
                storeName);

    }
}
