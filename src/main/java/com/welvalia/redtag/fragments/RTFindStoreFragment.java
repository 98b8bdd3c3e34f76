/*
 * Loads the store list and the device location at the same time and shows the stores once the list
 * is there, showing them again when a location arrives. getStoreList posts getStoresV2 and keeps
 * only the country's stores with usable coordinates in countryStores. findLocation asks for fine
 * location permission and, once it is granted and GPS is on, waits for one location fix. Both
 * paths end in showStores, which fills distances and sorts only when a location is known, so
 * whichever answer comes second decides the final order.
 */
package com.welvalia.redtag.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTFindStoreListAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.app.RTApplication;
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
 * The country's stores from getStoresV2. When the device gives a location they are listed nearest
 * first with their distance; otherwise in the server's order without one. A row opens the store in
 * a maps app (RTFindStoreListAdapter).
 */
public class RTFindStoreFragment extends RTBaseFragment {

    /**
     * Request code for this fragment's permission request; onRequestPermissionsResult ignores any
     * other code.
     */
    private static final int LOCATION_PERMISSION = 179;
    ListView storeList;
    View noData;
    /**
     * Null until getStoresV2 answers.
     */
    private List<RTStoreResponse.RTStore> countryStores;
    /**
     * The fix from this fragment's own listener. knownLocation prefers it over the shared
     * manager's location.
     */
    private Location updateLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_find_store, container, false);
        storeList = (ListView) fragmentView.findViewById(R.id.find_store_list);
        noData = fragmentView.findViewById(R.id.find_store_no_data);
        // The list is fetched at once; a location that arrives later re-sorts it.
        getStoreList();
        findLocation();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), screenName());
    }

    /**
     * Name sent with the screen view in onResume.
     */
    String screenName() {
        return "Find Store";
    }

    /**
     * Null lists the stores in the server's order without distances.
     */
    Location knownLocation() {
        // Prefers the fix this fragment received and otherwise falls back to the shared manager's
        // current location, which may be null when none is known yet.
        return updateLocation != null ? updateLocation : RTLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();
    }

    private void findLocation() {
        // If permission is already granted, listening starts at once; otherwise the answer returns
        // through onRequestPermissionsResult with LOCATION_PERMISSION.
        if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findCurrentLocation();
        } else {
            // Fragment.requestPermissions routes the result to this fragment's own
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults or a denial seeks no new fix, and showStores still uses whatever
        // the shared manager reports.
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findCurrentLocation();
        }
    }

    private void findCurrentLocation() {
        // With GPS off nothing is requested, and knownLocation can only fall back to the manager's
        // location.
        if (!RTLocationManager.isGpsEnabled(activityContext)) {
            return;
        }
        RTLocationManager.getSharedLocationManager(activityContext).setListener(new RTLocationManager.GLocationListener() {
            @Override
            public void onLocationUpdateReceived(Location location) {
                updateLocation = location;
                // Disconnects after the first fix, so the list is sorted once and not re-sorted as
                // the device moves.
                RTLocationManager.getSharedLocationManager(activityContext).disconnect();
                // If the store list has not arrived yet, showStores returns at once, and the sort
                // happens when getStoresV2 answers.
                showStores();
            }

            @Override
            public void onLocationUpdateFailed() {
            }
        });
        RTLocationManager.getSharedLocationManager(activityContext).connect();
    }

    void getStoreList() {
        try {
            JSONObject object = new JSONObject();
            // The body carries only the key and the stored language; filtering by country happens
            // on the device afterwards.
            object.put("apiKey", "YOUR_API_KEY");
            object.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // Paired with requestDidFinish, which runs first in the callback, so the progress
            // state ends on every branch.
            requestDidStart();
            RTNetworkManager.post(activityContext, "getStoresV2", object.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        RTStoreResponse storeResponse = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), RTStoreResponse.class);
                        if (storeResponse != null && storeResponse.getStatusCode() != null) {
                            // 30000 logs the user out through the container. 10000 with data is
                            // success, and any other code shows the empty view. A null status code
                            // changes nothing on screen.
                            if (30000 == storeResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == storeResponse.getStatusCode() && storeResponse.getData() != null) {
                                // Filters with the stored country slug. From here on countryStores
                                // is non-null, so a later location fix can re-sort it.
                                countryStores = filterCountryStores(storeResponse.getData(), RTPreferenceUtils.getCountrySlug(activityContext));
                                showStores();
                            } else {
                                noData.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // On a transport failure only the wrapper's message is shown, and
                        // countryStores stays null.
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the body is logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the stores whose org name contains the country slug and that have coordinates, as
     * RTOffersFragment does.
     */
    private static List<RTStoreResponse.RTStore> filterCountryStores(List<RTStoreResponse.RTStore> stores, String countrySlug) {
        // For example, with slug "xx" an org name "Mall xx 2" is kept, while a store whose
        // latitude is "na" in any case is dropped. contains is a case-sensitive substring match,
        // and a null slug drops every store, which leads to the empty view.
        List<RTStoreResponse.RTStore> countryStores = new ArrayList<>();
        for (RTStoreResponse.RTStore store : stores) {
            if (countrySlug != null && store.getOrg_name() != null && store.getOrg_name().contains(countrySlug)
                    && !TextUtils.isEmpty(store.getLattitide()) && !TextUtils.isEmpty(store.getLongitude())
                    && !"NA".equalsIgnoreCase(store.getLattitide()) && !"NA".equalsIgnoreCase(store.getLongitude())) {
                countryStores.add(store);
            }
        }
        return countryStores;
    }

    private void showStores() {
        // Null means getStoresV2 has not answered successfully; a location fix that arrives first
        // waits for it.
        if (countryStores == null) {
            return;
        }
        // An empty list after filtering shows the empty view and avoids calling get(0) on an empty
        // list below.
        if (countryStores.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            return;
        }
        Location location = knownLocation();
        if (location != null) {
            for (RTStoreResponse.RTStore store : countryStores) {
                // filterCountryStores already made sure both strings are non-empty and not "NA"
                // before they are parsed here.
                store.setDistance(RTUtils.meterDistanceBetweenPoints(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(store.getLattitide()), Double.parseDouble(store.getLongitude())));
            }
            // Nearest store first
            Collections.sort(countryStores, new Comparator<RTStoreResponse.RTStore>() {
                @Override
                public int compare(RTStoreResponse.RTStore store1, RTStoreResponse.RTStore store2) {
                    // Collections.sort is stable, so stores at equal distance keep the server's
                    // order.
                    return Double.compare(store1.getDistance(), store2.getDistance());
                }
            });
        }
        // The adapter shows distances only when its first store says a location was known.
        countryStores.get(0).setLocationAvailable(location != null);
        // A new adapter is set on each call, so the list shown after a location fix uses the new
        // order.
        storeList.setAdapter(new RTFindStoreListAdapter(activityContext, countryStores));
    }
}
