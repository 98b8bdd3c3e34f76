package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * The country's stores from getStoresV2, in the server's order and without distances. A row opens
 * the store in a maps app (RTFindStoreListAdapter).
 */
public class RTStoreViewFragment extends RTBaseFragment {

    private ListView storeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_store_view, container, false);
        storeList = (ListView) fragmentView.findViewById(R.id.store_view_list);
        getStoreList();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Store View");
    }

    private void getStoreList() {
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
                        RTStoreResponse storeResponse = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), RTStoreResponse.class);
                        if (storeResponse != null && storeResponse.getStatusCode() != null) {
                            if (30000 == storeResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == storeResponse.getStatusCode() && storeResponse.getData() != null) {
                                showStores(RTFindStoreFragment.filterCountryStores(storeResponse.getData(), RTPreferenceUtils.getCountrySlug(activityContext)));
                            } else {
                                fragmentView.findViewById(R.id.store_view_no_data).setVisibility(View.VISIBLE);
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

    private void showStores(List<RTStoreResponse.RTStore> countryStores) {
        if (countryStores.size() == 0) {
            fragmentView.findViewById(R.id.store_view_no_data).setVisibility(View.VISIBLE);
            return;
        }
        // No distance is shown on this list.
        countryStores.get(0).setLocationAvailable(false);
        storeList.setAdapter(new RTFindStoreListAdapter(activityContext, countryStores));
    }
}
