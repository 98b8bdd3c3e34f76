/*
 * Shows two tabs, the signed-in user's coupons and the general offers of one store, and loads each
 * from the network. The coupons are requested as soon as the view is built. General offers wait
 * until the general tab is tapped: that starts a location flow (permission, GPS check, a single
 * fix), then the store list, which iterateStore filters, sorts by distance and places in the
 * spinner before loading the first store's offers. The flows share countryStores, storeName and
 * updateLocation, and gpsEnableClicked lets onResume restart the location flow after a visit to
 * the system location settings. Every request calls requestDidStart, and its callback calls
 * requestDidFinish first.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTGeneralOffersAdapter;
import com.welvalia.redtag.adapter.RTOfferStoreAdapter;
import com.welvalia.redtag.adapter.RTUserOffersAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTGeneralOfferResponse;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.api.response.RTUserOfferResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.app.RTPermissionHandler;
import com.welvalia.redtag.managers.RTLocationManager;
import com.welvalia.redtag.utils.RTLog;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTOffersFragment extends RTBaseFragment implements View.OnClickListener {
    /**
     * Backs the general offers adapter and is replaced on each successful getOffers response.
     * onClick reads its emptiness to decide whether the offers need fetching again.
     */
    private List<RTGeneralOfferResponse.OfferData> generalOfferList;
    private RTGeneralOffersAdapter generalOffersAdapter;
    /**
     * Coupons of the first customer in the user response, sorted newest first. When this list is
     * empty, a tap on the user tab fetches them again.
     */
    private List<RTUserOfferResponse.Coupon> offerUserDataList;
    private ListView listViewGeneralOffers, listViewUserOffers;
    /**
     * totalCountGeneral takes the number of offers in the latest response and pageCountGeneral the
     * total count from its page info. The general request itself always asks for page 1.
     */
    private int pageCountGeneral = 0, pageGeneral = 1, totalCountGeneral = 0;
    /**
     * pageUser is the value sent as "page" in the user coupons request and starts at 1.
     */
    private int pageCountUser = 0, pageUser = 1, totalCountUser = 0;
    private Spinner offerSpinner;
    /**
     * Stores for the saved country slug that have usable coordinates, sorted nearest first when a
     * location is known. While it is empty, a tap on the general tab runs the whole location and
     * store flow.
     */
    List<RTStoreResponse.RTStore> countryStores;
    int check = 0;
    private RTStoreResponse rtStoreResponse;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 178;
    /**
     * English name of the selected store, sent as "store" to getOffers. It stays null until the
     * store list has loaded.
     */
    private String storeName = null;
    /**
     * Set when the user opens the location settings from the GPS dialog, so that onResume retries
     * the location flow once on return.
     */
    private boolean gpsEnableClicked = false;
    private RTUserOffersAdapter rtUserOffersAdapter;
    /**
     * Kept so that a second rationale dialog is not opened while one is already showing.
     */
    private Dialog permissionDialog;
    /**
     * Fix from the latest location callback. iterateStore prefers it over the shared manager's
     * current location.
     */
    private Location updateLocation;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews has to run before the other two calls, because they use the lists, list views
        // and spinner it creates.
        fragmentView = inflater.inflate(R.layout.fragment_offers, container, false);
        initViews();
        setOnClickListener();
        showUserOffers();
        return fragmentView;
    }

    /**
     * Runtime permission checks exist only from API 23 (M). On older versions the permission is
     * granted at install, so the flow goes straight to the location lookup.
     */
    private void findLocationAndCallApi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            findCurrentLocation();
        }
    }

    private void checkLocationPermission() {
        // Three cases: already granted locates now, a rationale case explains first in a dialog,
        // and otherwise the system prompt appears directly.
        if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findCurrentLocation();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (permissionDialog != null && permissionDialog.isShowing()) return;

            permissionDialog = RTUtils.permissionDialog(getActivity(),
                    getString(R.string.access_location_permission), new RTPermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    LOCATION_PERMISSION);
                        }

                        @Override
                        public void cancelPermission() {
                            // Declining in the rationale dialog still loads the stores, just
                            // without a fresh fix, so iterateStore falls back to the manager's
                            // location or keeps server order.
                            getStoreList();
                        }
                    });

        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before index 0. A denial loads the stores without a fresh fix.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findCurrentLocation();
                } else {
                    getStoreList();
                }
                break;
        }
    }

    private void showGpsDialog() {
        // Builds a custom, untitled dialog with a transparent background that offers to continue
        // without GPS or to open the location settings.
        final Dialog gpsDialog = new Dialog(activityContext);
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsDialog.setContentView(R.layout.gps_dialog);
        gpsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // The dialog is sized to the screen less 20 px in width and 80 px in height. For example,
        // a 1080 x 1920 screen gives a 1060 x 1840 dialog.
        int width = screenSize.x - 20;
        int height = screenSize.y - 80;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // copyFrom keeps the window's existing attributes, so only width and height are
        // overridden.
        layoutParams.copyFrom(gpsDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        gpsDialog.getWindow().setAttributes(layoutParams);
        gpsDialog.show();
        gpsDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
                gpsDialog.dismiss();
                // The dialog_yes button continues without GPS, and the store list loads with
                // whatever location is available.
                getStoreList();
            }
        });
        gpsDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                // Raising the flag after startActivity makes onResume run findLocationAndCallApi
                // again once the user comes back from the settings screen.
                gpsEnableClicked = true;
            }
        });

        RTUtils.setValueToView(gpsDialog.findViewById(R.id.dialog_title), getString(R.string.gps_messgae));


    }

    private void findCurrentLocation() {
        // When GPS is off, no lookup is tried and the dialog decides the next step. When it is on,
        // the shared manager is connected and the listener handles one result.
        if (RTLocationManager.isGpsEnabled(activityContext)) {
            requestDidStart();
            RTLocationManager.getSharedLocationManager(activityContext).connect();
            RTLocationManager.getSharedLocationManager(activityContext)
                    .setListener(new RTLocationManager.GLocationListener() {
                        @Override
                        public void onLocationUpdateReceived(Location location) {

                            requestDidFinish();
                            updateLocation = location;
                            // Only one fix is needed, so the shared manager is disconnected as
                            // soon as it arrives and the store list is then requested.
                            RTLocationManager.getSharedLocationManager(activityContext).disconnect();
                            getStoreList();

                        }

                        @Override
                        public void onLocationUpdateFailed() {
                            // A failed lookup still loads the stores, with updateLocation left as
                            // it was.
                            requestDidFinish();
                            getStoreList();
                        }
                    });
        } else {
            showGpsDialog();
        }
    }

    /**
     * Posts getStoresV2 with the saved language. Status 30000 logs the user out, and status 10000
     * with a non-empty list goes on to iterateStore. Any other status, or an empty list, leaves
     * the spinner untouched. A wrapper failure shows its message as a toast.
     */
    public void getStoreList() {
        try {
            JSONObject object = new JSONObject();
            object.put("apiKey", "YOUR_API_KEY");
            object.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getStoresV2", object.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new GsonBuilder().create();
                        // Stored in a field because iterateStore reads the parsed list from it,
                        // not from a parameter.
                        rtStoreResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTStoreResponse.class);
                        if (rtStoreResponse != null) {
                            if (30000 == rtStoreResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == rtStoreResponse.getStatusCode() && rtStoreResponse != null
                                    && rtStoreResponse.getData() != null && rtStoreResponse.getData().size() > 0) {
                                iterateStore();
                            }
                        }
                    } else {
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request body or posting is only printed, and no
            // request goes out.
            e.printStackTrace();
        }
    }

    private void iterateStore() {
        for (int i = 0; i < rtStoreResponse.getData().size(); i++) {
            RTStoreResponse.RTStore store = rtStoreResponse.getData().get(i);
            // A store is kept only when its org name contains the saved country slug. Nothing is
            // kept when no slug is saved.
            if (RTPreferenceUtils.getCountrySlug(activityContext) != null &&
                    store.getOrg_name().contains(RTPreferenceUtils.getCountrySlug(activityContext))) {
                // Empty or "NA" coordinates are filtered out here so that Double.parseDouble below
                // only sees stores with real coordinate strings.
                if (!TextUtils.isEmpty(store.getLattitide())
                        && !TextUtils.isEmpty(store.getLongitude())
                        && !"NA".equalsIgnoreCase(store.getLattitide())
                        && !"NA".equalsIgnoreCase(store.getLongitude())) {
                    countryStores.add(store);
                }
            }
        }
        // A fresh fix wins. Otherwise the shared manager's current location is used, and it may be
        // null, which skips the distance sort.
        Location location = updateLocation != null ? updateLocation : RTLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();

        if (location != null) {
            for (int i = 0; i < countryStores.size(); i++) {
                // The distance in meters from the user to each store is stored on the store itself
                // so that the comparator can read it.
                double distance = RTUtils.meterDistanceBetweenPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(countryStores.get(i).getLattitide()), Double.parseDouble(countryStores.get(i).getLongitude()));
                countryStores.get(i).setDistance(distance);

            }

            // Nearest store first
            Collections.sort(countryStores, new Comparator<RTStoreResponse.RTStore>() {
                @Override
                public int compare(RTStoreResponse.RTStore rtStore, RTStoreResponse.RTStore t1) {
                    // Compares boxed doubles. For example, 350.0 against 1200.0 gives -1, so the
                    // 350 m store moves ahead.
                    Double distance1 = rtStore.getDistance();
                    Double distance2 = t1.getDistance();
                    if (distance1.compareTo(distance2) < 0) {
                        return -1;
                    } else if (distance1.compareTo(distance2) > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            if (countryStores.size() > 0) {
                // The first store is flagged as location-based only when the list was actually
                // sorted by distance.
                countryStores.get(0).setLocationAvailable(true);
            }

        } else if (countryStores.size() > 0) {
            // Without a location the list keeps the server's order, and its first store is flagged
            // as not location-based.
            countryStores.get(0).setLocationAvailable(false);
        }


        if (countryStores != null && countryStores.size() > 0) {
            offerSpinner.setAdapter(new RTOfferStoreAdapter(activityContext, R.layout.spinner_item, countryStores, this, null));
            // The label shows the Arabic name when the saved language equals "Arabic" in any case,
            // and the English name otherwise, including when no language is saved.
            String finalStoreName = RTPreferenceUtils.getLanguage(activityContext) == null ? countryStores.get(0).getStoreName() : RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic") ? countryStores.get(0).getArabicStoreName() : countryStores.get(0).getStoreName();
            RTUtils.setValueToView(fragmentView.findViewById(R.id.select_store_offers), finalStoreName);
            // storeName always takes the English name, because that value is the one sent as
            // "store" to getOffers.
            storeName = countryStores.get(0).getStoreName();
            // The first store, which is the nearest when a location was known, has its offers
            // loaded without any user action.
            showGeneralOffers(storeName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, not only the first one.
        RTApplication.getInstance().trackScreenView(getActivity(), "My Offers");
        if (gpsEnableClicked == true) {
            // Clearing the flag first makes the retry happen once per trip to the settings screen.
            gpsEnableClicked = false;
            findLocationAndCallApi();
        }
    }

    private void initViews() {
        // The three lists are created once here and later only cleared or refilled, so the other
        // methods can call size() on them directly.
        generalOfferList = new ArrayList<>();
        offerUserDataList = new ArrayList<>();
        countryStores = new ArrayList<>();
        listViewGeneralOffers = (ListView) fragmentView.findViewById(R.id.general_offer_list);
        listViewUserOffers = (ListView) fragmentView.findViewById(R.id.user_offer_list);
        offerSpinner = (Spinner) fragmentView.findViewById(R.id.offers_store_spinner);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.general_offers).setOnClickListener(this);
        fragmentView.findViewById(R.id.user_offers).setOnClickListener(this);
        fragmentView.findViewById(R.id.select_store_offers).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.general_offers:
                // The no-data view is hidden first, and showGeneralList shows it again if there
                // are still no general offers.
                fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.GONE);
                showGeneralList();

                // With no stores yet, the full location and store flow runs. With stores but no
                // offers, only the current store's offers are fetched again.
                if (countryStores != null && countryStores.size() == 0) {
                    findLocationAndCallApi();
                } else if (generalOfferList != null && generalOfferList.size() == 0) {
                    showGeneralOffers(storeName);
                }
                break;
            case R.id.user_offers:
                fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.GONE);
                showUserList();
                // Coupons are requested again only when none are held, so switching tabs does not
                // reload a filled list.
                if (offerUserDataList != null && offerUserDataList.size() == 0) {
                    showUserOffers();
                }
                break;
            case R.id.select_store_offers:
                // The store label is a separate view, so tapping it opens the spinner's dropdown
                // in code.
                offerSpinner.performClick();
                break;
        }
    }

    private void showGeneralList() {
        // Draws the red marker under the general tab and white under the user tab, then shows the
        // store picker and the general list.
        fragmentView.findViewById(R.id.general_offer_selected_view).setBackgroundColor(
                RTUtils.getColor(activityContext, R.color.theme_red));
        fragmentView.findViewById(R.id.user_offer_selected_view).setBackgroundColor(
                RTUtils.getColor(activityContext, R.color.white));
        fragmentView.findViewById(R.id.store_layout).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.general_offer_list).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.user_offer_list).setVisibility(View.GONE);
        if (generalOfferList.size() == 0) {
            fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.VISIBLE);
        }
    }

    private void showUserList() {
        // The reverse of showGeneralList. The store picker is hidden because the coupon request
        // carries no store.
        fragmentView.findViewById(R.id.general_offer_selected_view).setBackgroundColor(
                RTUtils.getColor(activityContext, R.color.white));
        fragmentView.findViewById(R.id.user_offer_selected_view).setBackgroundColor(
                RTUtils.getColor(activityContext, R.color.theme_red));
        fragmentView.findViewById(R.id.store_layout).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.general_offer_list).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.store_layout).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.user_offer_list).setVisibility(View.VISIBLE);
    }

    /**
     * Always asks for page 1. Status 10000 with data replaces the list. Status 10000 with no data,
     * or status 20000, shows the no-data view, and 20000 also hides the list. Status 30000 logs
     * out.
     */
    private void showGeneralOffers(final String storeName) {
        try {
            JSONObject object = new JSONObject();
            object.put("apiKey", "YOUR_API_KEY");
            object.put("source", "Mobile");
            object.put("language", RTPreferenceUtils.getLanguage(activityContext));
            object.put("store", storeName);
            object.put("page", 1);
            requestDidStart();
            RTNetworkManager.post(activityContext, "getOffers", object.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new GsonBuilder().create();
                        RTGeneralOfferResponse rtGeneralOfferResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTGeneralOfferResponse.class);
                        if (rtGeneralOfferResponse != null) {
                            if (10000 == rtGeneralOfferResponse.getStatusCode()) {
                                if (rtGeneralOfferResponse.getData() != null && rtGeneralOfferResponse.getData().size() > 0) {

                                    fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.GONE);
                                    listViewGeneralOffers.setVisibility(View.VISIBLE);

                                    RTApplication.getInstance().trackEvent("Offers", "event_general_offers", "");
                                    // Clearing before addAll makes a refetch, for example after a
                                    // store change, replace the offers instead of appending to
                                    // them.
                                    if (generalOfferList.size() > 0) generalOfferList.clear();
                                    generalOfferList.addAll(rtGeneralOfferResponse.getData());
                                    totalCountGeneral = rtGeneralOfferResponse.getData().size();
                                    pageCountGeneral = rtGeneralOfferResponse.getPage().getTotalCount();
                                    listViewGeneralOffers.setAdapter(null);
                                    // A new adapter is built on each load and set after the old
                                    // one is detached, so the list view shows only the latest
                                    // response.
                                    generalOffersAdapter = new RTGeneralOffersAdapter(activityContext, generalOfferList);
                                    listViewGeneralOffers.setAdapter(generalOffersAdapter);

                                } else {

                                    fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.VISIBLE);

                                }
                            } else if (20000 == rtGeneralOfferResponse.getStatusCode()) {
                                fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.VISIBLE);

                                listViewGeneralOffers.setVisibility(View.GONE);

                            } else if (30000 == rtGeneralOfferResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            }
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


    /**
     * Sends the saved session and user ids with pageUser. The raw JSON is checked before the Gson
     * parse, and that check may end the callback early with the no-data view.
     */
    private void showUserOffers() {
        try {
            JSONObject object = new JSONObject();
            object.put("apiKey", "YOUR_API_KEY");
            object.put("source", "Mobile");
            object.put("language", RTPreferenceUtils.getLanguage(activityContext));
            object.put("page", pageUser);
            object.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            object.put("userId", RTPreferenceUtils.getUserId(activityContext));
            requestDidStart();

            RTNetworkManager.post(activityContext, "user/getOffers", object.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        try {
                            JSONObject objectCupone = wrapper.getJsonObjectResponse().getJSONObject("Data");
                            JSONArray arrayCupone = objectCupone.getJSONArray("customer");
                            // If "Data" or "customer" is missing, getJSONObject or getJSONArray
                            // throws a JSONException. That is only logged, and the response still
                            // goes on to the Gson parse below. An empty customer array throws here
                            // too, and shows the no-data view below.
                            if (arrayCupone.get(0) != null) {
                                JSONObject jsonCupone = (JSONObject) arrayCupone.get(0);
                                // "coupons" comes as an array when the user has no coupons
                                if (jsonCupone.get("coupons") instanceof JSONArray) {
                                    fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new GsonBuilder().create();
                        // Reached when the pre-check found coupons that are not an array, or when
                        // it threw a JSONException.
                        RTUserOfferResponse rtUserOfferResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), RTUserOfferResponse.class);
                        if (rtUserOfferResponse != null) {
                            // Status 10000 with at least one customer shows that customer's
                            // coupons. Status 30000 shows the status text and logs out, and status
                            // 20000 shows the error layout.
                            if (10000 == rtUserOfferResponse.getStatusCode()) {
                                if (rtUserOfferResponse.getData() != null && rtUserOfferResponse.getData().getCustomer() != null
                                        && rtUserOfferResponse.getData().getCustomer().size() > 0) {
                                    // Cleared so that a refetch replaces the coupons rather than
                                    // appending to them.
                                    offerUserDataList.clear();
                                    fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.GONE);
                                    RTApplication.getInstance().trackEvent("Offers", "event_user_offers", "");
                                    offerUserDataList.addAll(rtUserOfferResponse.getData().getCustomer().get(0).getCoupons().getCoupon());
                                    sortList(offerUserDataList);
                                    rtUserOffersAdapter = new RTUserOffersAdapter(activityContext, offerUserDataList, RTOffersFragment.this);
                                    listViewUserOffers.setAdapter(rtUserOffersAdapter);
                                    // Switches the visible tab to the coupons once they have
                                    // loaded.
                                    showUserList();

                                } else {
                                    fragmentView.findViewById(R.id.offer_no_data).setVisibility(View.VISIBLE);

                                }
                            } else if (30000 == rtUserOfferResponse.getStatusCode()) {
                                showToast(rtUserOfferResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else if (20000 == rtUserOfferResponse.getStatusCode()) {
                                fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.VISIBLE);

                            }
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

    /**
     * The list is sorted in place, so the adapter built next receives it already ordered.
     */
    private void sortList(List<RTUserOfferResponse.Coupon> list) {
        // Newest coupon first
        Collections.sort(list, new Comparator<RTUserOfferResponse.Coupon>() {
            @Override
            public int compare(RTUserOfferResponse.Coupon coupon, RTUserOfferResponse.Coupon t1) {
                Date c1 = null;
                // Each comparison builds its own formatter in the default locale and swaps the "T"
                // separator for a space, so values shaped like yyyy-MM-ddTHH:mm:ss match the
                // pattern.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    c1 = df.parse(coupon.getCreatedDate().replace("T", " "));
                    Date c2 = df.parse(t1.getCreatedDate().replace("T", " "));
                    RTLog.log(">>>>>>date" + c1 + ">>" + c2);
                    // The later creation date returns -1 and so sorts ahead.
                    if (c1.after(c2)) {
                        RTLog.log(">>>>>>gretaer");
                        return -1;
                    } else if (c1.before(c2)) {
                        RTLog.log(">>>>>>less");
                        return 1;
                    } else {
                        RTLog.log(">>>>>>same");
                        return 0;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    RTLog.log(">>>>>>Exception");
                    // An unparsable date makes the pair compare as equal, so that pair keeps its
                    // relative order in the sort.
                    return 0;
                }

            }
        });
    }

    /**
     * Handles a store selection: it closes the dropdown and updates the label using the same
     * Arabic or English rule as iterateStore. It then empties the offers and detaches their
     * adapter so that the previous store's offers disappear while the new request runs, and
     * fetches offers for the store's English name.
     */
    public void setStoreName(RTStoreResponse.RTStore store) {
        RTUtils.hideSpinnerDropDown(offerSpinner);
        String finalStoreName = RTPreferenceUtils.getLanguage(activityContext) == null ? store.getStoreName() : RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic") ? store.getArabicStoreName() : store.getStoreName();
        RTUtils.setValueToView(fragmentView.findViewById(R.id.select_store_offers), finalStoreName);
        generalOfferList.clear();
        listViewGeneralOffers.setAdapter(null);
        generalOffersAdapter = null;
        this.storeName = store.getStoreName();
        showGeneralOffers(this.storeName);
    }
}
