/*
 * Loads trending social-wall items with getTrending, sending only the stored language, and shows
 * them in a three-column RecyclerView grid. A non-empty list gets an RTTrendingAdapter, which also
 * receives this fragment. An empty list or an unknown status code shows the no-data view. Status
 * 30000 toasts and logs out, and a failed request toasts the wrapper's message.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTTrendingAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTSocialWallResponse;
import com.welvalia.redtag.api.response.RTTrendingResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Trending images (getTrending) in a three-column grid.
 */
public class RTTrendingFragment extends RTBaseFragment {

    private RecyclerView trendingList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_trending, container, false);
        trendingList = (RecyclerView) fragmentView.findViewById(R.id.trending_grid);
        // The grid is set up before getTrending() so the adapter can be attached as soon as the
        // response arrives.
        trendingList.setLayoutManager(new GridLayoutManager(activityContext, 3));
        getTrending();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Trending");
    }

    private void getTrending() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // Paired with requestDidFinish at the top of the callback.
            requestDidStart();
            RTNetworkManager.post(activityContext, "getTrending", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTTrendingResponse trendingResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTTrendingResponse.class);
                        // A null parse or a missing status code matches no branch, so nothing is
                        // shown and no toast appears.
                        if (trendingResponse != null && trendingResponse.getStatusCode() != null) {
                            if (10000 == trendingResponse.getStatusCode()) {
                                List<RTSocialWallResponse.RTSocialWall> trending = trendingResponse.getData();
                                // An empty list is treated like a missing one and shows the
                                // no-data view.
                                if (trending != null && trending.size() > 0) {
                                    trendingList.setAdapter(new RTTrendingAdapter(activityContext, trending, RTTrendingFragment.this));
                                } else {
                                    fragmentView.findViewById(R.id.trending_no_data).setVisibility(View.VISIBLE);
                                }
                            } else if (30000 == trendingResponse.getStatusCode()) {
                                // Status 30000: the server's status text is shown, then the host,
                                // cast to RTContainerActivity, logs out.
                                showToast(trendingResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else {
                                fragmentView.findViewById(R.id.trending_no_data).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from the JSON body or from starting the request are only printed, leaving
            // an empty grid with no no-data view.
            e.printStackTrace();
        }
    }
}
