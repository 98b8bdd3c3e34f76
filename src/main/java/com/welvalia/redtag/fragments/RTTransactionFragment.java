/*
 * Loads the signed-in member's transactions and shows them in a vertical RecyclerView.
 * onCreateView reads the optional "points" argument and fills the heading from it in initViews. It
 * then posts user/transactions with the stored language, user id and session id. The callback
 * parses the JSON with Gson and picks an outcome by status code: the list, the no-data view, or a
 * toast followed by logout.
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
import com.welvalia.redtag.adapter.RTTransactionAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.Transaction;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.api.response.RTTransactionResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * The member's transactions (user/transactions), headed by the points handed in the "points"
 * argument. Without that argument the heading stays hidden.
 */
public class RTTransactionFragment extends RTBaseFragment {

    private RecyclerView transactionList;
    /**
     * Read from the arguments only; null leaves the points heading hidden.
     */
    private RTMyPointsResponse.TFMyPoints points;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_transaction, container, false);
        if (getArguments() != null) {
            points = (RTMyPointsResponse.TFMyPoints) getArguments().getSerializable("points");
        }
        // initViews must come first: it sets the layout manager and the transactionList field that
        // the response callback uses.
        initViews();
        getTransactions();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Transactions");
    }

    private void initViews() {
        transactionList = (RecyclerView) fragmentView.findViewById(R.id.transaction_list);
        transactionList.setLayoutManager(new LinearLayoutManager(activityContext));

        if (points != null) {
            fragmentView.findViewById(R.id.transaction_points_layout).setVisibility(View.VISIBLE);
            RTUtils.setValueToView(fragmentView.findViewById(R.id.transaction_points), points.getPoints());
            RTUtils.setValueToView(fragmentView.findViewById(R.id.transaction_tier), points.getCurrentSlab());
        }
    }

    private void getTransactions() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            // Matched by requestDidFinish as the first step of the callback, whatever the outcome.
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/transactions", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // Parsed from the response's JSON text. A null parse or a missing status
                        // code falls through every branch and leaves the screen unchanged, with no
                        // toast and no no-data view.
                        RTTransactionResponse transactionResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTTransactionResponse.class);
                        if (transactionResponse != null && transactionResponse.getStatusCode() != null) {
                            if (10000 == transactionResponse.getStatusCode()) {
                                List<Transaction> transactions = transactionResponse.getData();
                                // An empty or missing list shows the no-data view instead of an
                                // empty adapter; the analytics event is sent only when there is at
                                // least one transaction.
                                if (transactions != null && transactions.size() > 0) {
                                    RTApplication.getInstance().trackEvent("Transactions", "event_transactions", "");
                                    transactionList.setAdapter(new RTTransactionAdapter(activityContext, transactions));
                                } else {
                                    fragmentView.findViewById(R.id.transaction_no_data).setVisibility(View.VISIBLE);
                                }
                            } else if (30000 == transactionResponse.getStatusCode()) {
                                showToast(transactionResponse.getStatus());
                                ((RTContainerActivity) activityContext).logout();
                            } else {
                                // Any other status code is shown as no data, without a message.
                                fragmentView.findViewById(R.id.transaction_no_data).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A failed request shows the wrapper's message; the no-data view is not
                        // shown.
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building the JSON body or starting the request are only printed; the
            // screen stays as initViews left it.
            e.printStackTrace();
        }
    }
}
