/*
 * Shows the user's notifications in a vertical list loaded from the server, and deletes single
 * notifications on request. onCreateView inflates the layout, sets up the list and then posts one
 * "user/notifications" request. Its callback parses the body with Gson and reacts to the status
 * code: 10000 appends the entries, 30000 logs out, and any other code shows the empty-state view.
 * The fragment owns tfNotificationList and hands that same list to the adapter, so both see its
 * changes. deleteNotification posts the entry's interaction id and, when the server confirms,
 * removes the row at the given position.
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
import com.welvalia.redtag.adapter.RTNotificationAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTNotificationResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTBottomSpacesItemDecoration;
import com.welvalia.redtag.utils.RTEndlessRecyclerOnScrollListener;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RTNotificationFragment extends RTBaseFragment implements View.OnClickListener {

    private RecyclerView notificationList;
    private RTNotificationAdapter rtNotificationAdapter;
    /**
     * Created in initViews, so initViews must run before any fetch callback touches it; each
     * successful fetch appends to it rather than replacing it.
     */
    private List<RTNotificationResponse.Entity> tfNotificationList;
    private int pageCount = 0;
    private int page = 1;
    /**
     * Set to the list size after every successful fetch and compared with pageCount in the scroll
     * listener.
     */
    private int totalCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first because initViews and the fetch callback both look up views inside
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_notification, container, false);
        initViews();
        setOnClickListener();
        // Runs last so the list, its layout manager and tfNotificationList already exist when the
        // response arrives.
        fetchNotifications();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts again and not only its
        // first creation.
        RTApplication.getInstance().trackScreenView(getActivity(),"Notifications");

    }

    private void initViews() {
        tfNotificationList = new ArrayList<>();
        notificationList = (RecyclerView) fragmentView.findViewById(R.id.notification_list);
        notificationList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        notificationList.setLayoutManager(linearLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_top_normal);
        // The spacing comes from the margin_top_normal dimension in pixels and is passed to the
        // item decoration.
        notificationList.addItemDecoration(new RTBottomSpacesItemDecoration(spacing));
        notificationList.addOnScrollListener(new RTEndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Only records the page the scroll listener reports, and only while pageCount
                // differs from totalCount; this method sends no request.
                if (pageCount != totalCount)
                    page = current_page;
            }
        });
    }

    private void fetchNotifications() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("source", "Mobile");
            jsonObject.put("deviceType", "Android");
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            // Paired with requestDidFinish at the top of the callback, which runs before the
            // success check, so it ends on both success and failure.
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/notifications", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // The wrapped JSON object is turned back into text so Gson can map it onto
                        // the response class.
                        RTNotificationResponse tfNotificationResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTNotificationResponse.class);
                        if (tfNotificationResponse != null) {
                            if (10000 == tfNotificationResponse.getStatusCode().intValue()) {
                                if (tfNotificationResponse.getData() != null) {
                                    RTApplication.getInstance().trackEvent("Notifications", "event_fetch_notifications", "");

                                    // Appends the new entries, then totalCount takes the combined
                                    // size; after one load of 5 entries it is 5.
                                    tfNotificationList.addAll(tfNotificationResponse.getData().getEntity());
                                    totalCount = tfNotificationList.size();
                                    // Sorting happens only when the adapter is first created.
                                    // Later loads pass the grown list back and refresh it without
                                    // re-sorting. A first load with no entries shows the empty
                                    // view and leaves the adapter null, so a later non-empty load
                                    // would still create it.
                                    if (rtNotificationAdapter == null) {
                                        if (tfNotificationList.size() > 0) {
                                            sortList(tfNotificationList);
                                            rtNotificationAdapter = new RTNotificationAdapter(activityContext, tfNotificationList, RTNotificationFragment.this);
                                            notificationList.setAdapter(rtNotificationAdapter);
                                        } else {
                                            fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        rtNotificationAdapter.setTfNotificationList(tfNotificationList);
                                        rtNotificationAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.VISIBLE);
                                }

                            } else if (30000 == tfNotificationResponse.getStatusCode().intValue()) {
                                // Session expired
                                showToast(tfNotificationResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else
                                fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A transport-level failure shows the wrapper's message and leaves the
                        // list and empty view as they were.
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Covers building the request body and starting the post. If a put throws,
            // requestDidStart has not run yet, so no request indicator is left open.
            e.printStackTrace();
        }
    }

    // Sorts notifications by sent time, newest first
    private void sortList(List<RTNotificationResponse.Entity> tfNotificationList) {
        Collections.sort(tfNotificationList, new Comparator<RTNotificationResponse.Entity>() {
            @Override
            public int compare(RTNotificationResponse.Entity lhs, RTNotificationResponse.Entity rhs) {
                // The pattern expects a space between date and time, so the "T" separator is
                // replaced first. Returning -1 when lhs is later puts newer items first: lhs at
                // 10:00 and rhs at 09:00 on the same day returns -1, so lhs comes first.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date lhsDate, rhsDate;

                try {
                    lhsDate = dateFormat.parse(lhs.getSentTime().replace("T", " "));
                    rhsDate = dateFormat.parse(rhs.getSentTime().replace("T", " "));

                    if (lhsDate.after(rhsDate)) {
                        return -1;
                    } else if (lhsDate.before(rhsDate)) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A time that cannot be parsed compares as equal to the other entry, so it
                    // keeps no defined place in the order.
                    return 0;
                }
            }
        });
    }

    private void setOnClickListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The position is kept final so the callback can remove that row when the server replies. The
     * request sends the entity's interaction id as "id".
     */
    public void deleteNotification(RTNotificationResponse.Entity entity, final int position) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("id", entity.getInteractionId());
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/deleteMessage", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTBaseResponse baseResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (baseResponse != null) {
                            if (10000 == baseResponse.getStatusCode().intValue()) {
                                RTApplication.getInstance().trackEvent("Notifications", "event_delete_notification", "");
                                // Only a 10000 code removes the row; a failed or unrecognised
                                // reply leaves the list unchanged.
                                rtNotificationAdapter.removeAt(position);
                            } else if (30000 == baseResponse.getStatusCode().intValue()) {
                                // Session expired
                                ((RTContainerActivity) activityContext).logout();
                            }
                            // Any non-null status text is shown, whether the code meant success,
                            // session expiry or something else.
                            if (baseResponse.getStatus() != null) {
                                showToast(baseResponse.getStatus());
                            }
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
}
