/*
 * Shows the signed-in user's scanned products in a list and lets the user delete one. On creation
 * it posts a products request with the stored language and user id, and a status of 10000 with
 * rows fills the recycler through setScannedData. The adapter reports each row tap back to
 * showDeleteDialog, and confirming that dialog posts a delete request for the tapped product. A
 * successful delete trims the row locally and also fetches the list again. A status of 30000 from
 * either request ends the session through logout.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTScannedProductAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTOfferProductsResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RTScanedProductActivity extends RTBaseActivity {

    private RecyclerView scannedProductRecycler;
    /**
     * Created only after a fetch that returns rows, so it stays null until then;
     * deleteScannedProduct checks for that before removing a row.
     */
    private RTScannedProductAdapter rtScannedProductAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_products);
        // Views are bound before the request starts because the response callback writes into the
        // recycler field and the no-data view.
        initViews();
        getUserProducts();
    }

    private void initViews() {
        // The shared header layout carries social controls that this screen hides.
        findViewById(R.id.instagram_connect).setVisibility(View.GONE);
        findViewById(R.id.social_info).setVisibility(View.GONE);
        RTUtils.setValueToView(findViewById(R.id.header_name), getString(R.string.scenned_products));
        scannedProductRecycler = findViewById(R.id.scanned_product_list);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a JSON body of api key, language and user id, enters the progress state with
     * requestDidStart and posts it. requestDidFinish runs first in the callback, so the progress
     * state ends on every response, success or not. An exception while building the body is only
     * printed, and then no request is sent and the list stays empty.
     */
    private void getUserProducts() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getUserProducts", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // Serialises the wrapper's JSON object back to text and maps it with Gson
                        // onto the typed products response.
                        RTOfferProductsResponse rTOfferListResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTOfferProductsResponse.class);
                        if (rTOfferListResponse != null) {
                            // Status 10000 with a null or empty list changes nothing on screen;
                            // the no-data view appears only for status 20000, and any other status
                            // is ignored.
                            if (10000 == rTOfferListResponse.getStatusCode()) {
                            if (rTOfferListResponse.getData()!=null&&rTOfferListResponse.getData().size()>0) {
                                /** Set the data in different views in here */
                                setScannedData(rTOfferListResponse);
                            }
                        } else if (20000 == rTOfferListResponse.getStatusCode()) {
                                findViewById(R.id.scanned_product_no_data).setVisibility(View.VISIBLE);
                        } else if (30000 == rTOfferListResponse.getStatusCode()) {
                                // The server's status text is shown before the session is ended.
                                showToast(rTOfferListResponse.getStatus());
                                logout();
                            }
                        }
                    } else {
                        // A failed request shows the wrapper's message and no status code is read.
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over the response's list, so a refetch replaces the old rows
     * instead of appending to them.
     */
    private void setScannedData(RTOfferProductsResponse rTOfferListResponse) {
        if (rTOfferListResponse.getData() != null && rTOfferListResponse.getData().size() > 0) {
            rtScannedProductAdapter = new RTScannedProductAdapter(this, rTOfferListResponse.getData(), activityContext, new RTScannedProductAdapter.ClickListener() {
                @Override
                public void onclickPosition(RTOfferProductsResponse.RTOfferProduct rTOfferData, int position) {
                    showDeleteDialog(rTOfferData, position);
                }
            });
            scannedProductRecycler.setAdapter(rtScannedProductAdapter);
            scannedProductRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        } else {
            findViewById(R.id.scanned_product_no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the logout dialog layout with the delete message as its title; the dialog is a local
     * held only by its own button listeners.
     */
    private void showDeleteDialog(final RTOfferProductsResponse.RTOfferProduct rtOfferProduct, final int position) {
        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.logout_dialog);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) activityContext.getSystemService(activityContext.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the window to the screen minus 20 px wide and 80 px tall, so a 1080x1920 screen
        // gives a 1060x1840 dialog.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the dialog's other window settings, so only
        // width and height change.
        layoutParams.copyFrom(deleteDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        deleteDialog.getWindow().setAttributes(layoutParams);
        deleteDialog.show();
        RTUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.notification_delete_message));
        deleteDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so only the progress state is
                // visible while it runs.
                deleteDialog.dismiss();
                deleteScannedProduct(rtOfferProduct, position);
            }
        });
        deleteDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * A null product skips the request without any message. The body is the list request's fields
     * plus the product id.
     */
    private void deleteScannedProduct(RTOfferProductsResponse.RTOfferProduct rtOfferProduct, final int position) {
        if (rtOfferProduct != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("apiKey", "YOUR_API_KEY");
                jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
                jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
                jsonObject.put("productId", rtOfferProduct.getId());
                requestDidStart();
                RTNetworkManager.post(activityContext, "deleteProducts", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(RTApiResponseWrapper response) {
                        requestDidFinish();
                        if (response.isSuccess()) {
                            RTBaseResponse baseResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTBaseResponse.class);
                            if (baseResponse != null) {
                                // Status 30000 logs out here without a toast, unlike the list
                                // fetch.
                                if (30000 == baseResponse.getStatusCode()) {
                                    logout();
                                } else if (10000 == baseResponse.getStatusCode()) {
                                    // On success the list is requested again and the row at the
                                    // tapped position is removed at once; when the new list
                                    // arrives setScannedData swaps in a fresh adapter, so the
                                    // local removal only covers the time until then.
                                    getUserProducts();
                                    if (rtScannedProductAdapter != null)
                                        rtScannedProductAdapter.removeAt(position);
                                } else if (20000 == baseResponse.getStatusCode()) {
                                    // Status 20000 shows the server text only when it is present;
                                    // any other status does nothing.
                                    if (baseResponse.getStatus() != null)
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

    /**
     * Clears the stored user state through RTUtils, finishes this activity and every one below it
     * in the task, opens the welcome page, ends the analytics user session and finally finishes
     * this activity.
     */
    public void logout() {
        RTUtils.logout(RTScanedProductActivity.this);
        ActivityCompat.finishAffinity(RTScanedProductActivity.this);
        startActivity(new Intent(this, RTWelcomePageActivity.class));
        /** WebEngage user session logout */
        logOutWebEngageUser();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs on every resume, including returns from other screens, not only on first
        // creation.
        RTApplication.getInstance().trackEvent("Scanned Product", "event_get_scanned_offer_list", "");
        RTApplication.getInstance().trackScreenView(this,"Scanned Product");
    }
}
