/*
 * Loads the wall's posts with getSocialWall and shows them in a RecyclerView. The adapter gets a
 * reference to this fragment and calls callLikeApi or callUnLikeApi with a post id. Every request
 * starts from getBaseBody: key, language, user and session ids. Like and unlike both go through
 * toggleLike, which posts to the matching endpoint and tells the adapter to update the post only
 * on status 10000, so the screen shows only changes the server accepted. Status 30000 on any call
 * shows the status and logs out through the container.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTSocialWallAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTSocialWallResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * The social wall's posts (getSocialWall) with like and unlike, which the adapter calls back here.
 * The container's Instagram icon calls setInstagram.
 */
public class RTSocialWallFragment extends RTBaseFragment {

    private RecyclerView socialWallList;
    private RTSocialWallAdapter socialWallAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_social_wall, container, false);
        socialWallList = (RecyclerView) fragmentView.findViewById(R.id.social_wall_list);
        // RecyclerView lays out nothing without a layout manager; this one gives a vertical list.
        socialWallList.setLayoutManager(new LinearLayoutManager(activityContext));
        getSocialWall();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Social Wall");
    }

    /**
     * Opens the brand's Instagram page.
     */
    public void setInstagram() {
        // The event is tracked first, and then the page opens through RTUtils.openBrowser.
        RTApplication.getInstance().trackEvent("Social Wall", "event_social_wall_instagram", "");
        RTUtils.openBrowser(activityContext, "https://www.instagram.com/exampleshop/");
    }

    /**
     * Declared to throw so that JSONException from put reaches the callers' try blocks. Each call
     * builds a fresh object, so "feedId" added to one body never shows up in another.
     */
    private JSONObject getBaseBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("apiKey", "YOUR_API_KEY");
        jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
        jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
        jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
        return jsonObject;
    }

    private void getSocialWall() {
        try {
            JSONObject jsonObject = getBaseBody();
            // Paired with requestDidFinish at the top of the callback, so every outcome ends the
            // progress state.
            requestDidStart();
            RTNetworkManager.post(activityContext, "getSocialWall", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTSocialWallResponse socialWallResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTSocialWallResponse.class);
                        if (socialWallResponse != null && socialWallResponse.getStatusCode() != null) {
                            if (10000 == socialWallResponse.getStatusCode()) {
                                // A null or empty list is treated like a failure code: the no-data
                                // view appears and socialWallAdapter stays null.
                                List<RTSocialWallResponse.Feed> feeds = socialWallResponse.getData();
                                if (feeds != null && feeds.size() > 0) {
                                    // The adapter holds this fragment so it can call the like
                                    // methods back.
                                    socialWallAdapter = new RTSocialWallAdapter(activityContext, feeds, RTSocialWallFragment.this);
                                    socialWallList.setAdapter(socialWallAdapter);
                                } else {
                                    fragmentView.findViewById(R.id.social_wall_no_data).setVisibility(View.VISIBLE);
                                }
                            } else if (30000 == socialWallResponse.getStatusCode()) {
                                showToast(socialWallResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else {
                                fragmentView.findViewById(R.id.social_wall_no_data).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // On a transport failure only the message is shown, and the list stays as
                        // it was.
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter calls this with the post's id; callUnLikeApi is the same call with the other
     * endpoint and a false flag.
     */
    public void callLikeApi(String id) {
        toggleLike("socialwall/like", id, true);
    }

    public void callUnLikeApi(String id) {
        toggleLike("socialwall/unlike", id, false);
    }

    /**
     * The feed changes only after the server confirms.
     */
    private void toggleLike(String endpoint, final String id, final boolean like) {
        try {
            JSONObject jsonObject = getBaseBody();
            // feedId is the only field added to the shared body.
            jsonObject.put("feedId", id);
            requestDidStart();
            RTNetworkManager.post(activityContext, endpoint, jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // Only the status is needed, so the answer is parsed as the base type.
                        RTBaseResponse baseResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (baseResponse != null && baseResponse.getStatusCode() != null) {
                            if (10000 == baseResponse.getStatusCode()) {
                                // The flag picks the event name: true gives
                                // "event_social_wall_like", false gives
                                // "event_social_wall_unlike".
                                RTApplication.getInstance().trackEvent("Social Wall", like ? "event_social_wall_like" : "event_social_wall_unlike", "");
                                // The callback captures id and like as finals, so the adapter
                                // updates the same post with the same direction the request was
                                // made for.
                                socialWallAdapter.updateFeeds(id, like);
                            } else if (30000 == baseResponse.getStatusCode()) {
                                showToast(baseResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else if (baseResponse.getStatus() != null) {
                                // Other codes show the server's status text when there is one and
                                // leave the post unchanged.
                                showToast(baseResponse.getStatus());
                            }
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the body is logged, and the post stays as shown.
            e.printStackTrace();
        }
    }
}
