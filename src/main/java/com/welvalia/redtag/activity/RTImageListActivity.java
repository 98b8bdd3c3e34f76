/*
 * Shows the images of one category, or of the user's wishlist, as a RecyclerView list plus a
 * ViewPager with one page per image. The images come from the intent, or, when the wishlist extra
 * is present, from a server request whose callback builds the views. Tapping a row opens a zoomed
 * view. Tapping the favourite icon sends a like or unlike request; on success the adapter item and
 * every matching image in RTApplication's shared image tree are updated. In wishlist mode an
 * unliked image is removed from the list. Server status codes are handled in the same way
 * everywhere: 30000 logs out, 10000 applies the result and 20000 shows the status text.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTCategoryAdapter;
import com.welvalia.redtag.adapter.RTHomeImageAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.api.request.RTToggleLikeRequest;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTCategoryResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.fragments.RTHomePagerFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class RTImageListActivity extends RTBaseActivity {

    private RecyclerView imageList;
    private TextView nameTextView;
    /**
     * Starts empty, is set from the "name" extra, and is then replaced by "CAT_NAME". onResume
     * uses it for the analytics label.
     */
    private String headerText = "";
    private ArrayList<RTImages> images;
    /**
     * Passed to the adapter and checked after an unlike, to decide whether the row leaves the
     * list.
     */
    private boolean isFromWishlist = false;
    private RTCategoryAdapter categoryAdapter;
    private ViewPager homeViewPager;
    private InkPageIndicator inkPageIndicator;
    private LinearLayout pager_indicator;
    /**
     * One dot per pager page, built by setUiPageViewController.
     */
    private ImageView[] dots;
    private int dotsCount;
    private RTHomeImageAdapter gHomeImageAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtimage_list);
        overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);
        getImageFromBundle();
        setOnclickListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is made by putting headerText in place of "###", e.g. "Shoes" gives
        // "Shoes_level2".
        RTApplication.getInstance().trackEvent("Product Details", "###_level2".replace("###", headerText), "");
        RTApplication.getInstance().trackScreenView(this, "Product Details");

    }

    private void setOnclickListener() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getImageFromBundle() {
        // When the "images" extra is present, initViews runs before the "CAT_NAME" read below, so
        // the header shows this value. In wishlist mode the views are built later in the callback,
        // so the header shows CAT_NAME instead.
        headerText = getIntent().getStringExtra("name");
        images = (ArrayList) getIntent().getSerializableExtra("images");

        // The wishlist request is asynchronous; its callback replaces images and calls initViews
        // again.
        if (getIntent().hasExtra("IS_FROM_WISH_LIST")) {
            isFromWishlist = getIntent().getBooleanExtra("IS_FROM_WISH_LIST", false);
            getWishlist();
        }
        // If both extras are present, the views are first built from the intent images and rebuilt
        // when the wishlist response arrives.
        if (getIntent().hasExtra("images")) {
            images = (ArrayList) getIntent().getSerializableExtra("images");
            initViews();
        }

        headerText = getIntent().getStringExtra("CAT_NAME");
        // The social and Instagram sections of the shared layout are hidden on this screen.
        findViewById(R.id.instagram_connect).setVisibility(View.GONE);
        findViewById(R.id.social_info).setVisibility(View.GONE);

    }

    /**
     * Sends the stored user id, session and mobile number to "getWishList" and parses the reply as
     * RTCategoryResponse. Codes other than the three handled, and responses that are not a
     * success, are ignored without a toast.
     */
    private void getWishlist() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("source", "Mobile");
            jsonObject.put("mobile", RTPreferenceUtils.getMobileNumber(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            // Closed by requestDidFinish at the start of the callback, whatever the outcome.
            requestDidStart();
            RTNetworkManager.post(activityContext, "getWishList", jsonObject.toString(),
                    new RTNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(RTApiResponseWrapper responseWrapper) {
                            requestDidFinish();
                            if (responseWrapper.isSuccess()) {
                                RTCategoryResponse categoryResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTCategoryResponse.class);
                                if (categoryResponse != null) {
                                    if (30000 == categoryResponse.getStatusCode()) {
                                        logout();
                                    } else if (10000 == categoryResponse.getStatusCode()) {
                                        // The server data replaces the intent images, and the list
                                        // and pager are rebuilt from it.
                                        images = categoryResponse.getData();
                                        initViews();
                                    } else if (20000 == categoryResponse.getStatusCode()) {
                                        showToast(categoryResponse.getStatus());
                                    }

                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the views on each call, so it can run more than once. With null or empty images it
     * only shows the no-data view and builds no adapters.
     */
    private void initViews() {
        imageList = findViewById(R.id.image_list);
        nameTextView = (TextView) findViewById(R.id.header_name);
        homeViewPager = (ViewPager) findViewById(R.id.home_pager);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        nameTextView.setText(headerText);

        if (images == null || images.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            // Pages are created in list order, so pager page i shows the same image as list row i.
            List<Fragment> viewList = new Vector<Fragment>();

            for (int i = 0; i < images.size(); i++) {
                RTHomePagerFragment homePagerFragment = new RTHomePagerFragment();
                homePagerFragment.setBanner(images.get(i));
                viewList.add(homePagerFragment);
            }

            categoryAdapter = new RTCategoryAdapter(isFromWishlist, true, false, images, activityContext, new RTCategoryAdapter.ClickListener() {
                @Override
                public void onclickPosition(int position, ArrayList<RTImages> subCategories, String title, String externalLink) {
                    // Zooms the image at the tapped position in the list the adapter passes back.
                    showZoomedImage(subCategories.get(position).getImage());
                }

                @Override
                public void onFavoriteClicked(int position, RTImages image) {
                    // Sends the opposite of the current state, e.g. an image with liked true sends
                    // an unlike.
                    toggleLike(!image.getLiked(), image.getId(), position);

                }
            });
            imageList.setAdapter(categoryAdapter);
            imageList.setLayoutManager(new LinearLayoutManager(activityContext));

            gHomeImageAdapter = new RTHomeImageAdapter(getSupportFragmentManager(), viewList);
            homeViewPager.setAdapter(gHomeImageAdapter);

            // Bound after the pager has its adapter, so the indicator can read the page count.
            inkPageIndicator.setViewPager(homeViewPager);

            homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Builds the request with Gson. The endpoint depends on isLike: true posts to "magazine-like"
     * and false to "magazine-unLike". position is the row index captured when the tap happened.
     */
    private void toggleLike(Boolean isLike, String magazineId, final int position) {
        try {
            RTToggleLikeRequest toggleLikeRequest = new RTToggleLikeRequest();
            toggleLikeRequest.setApiKey("YOUR_API_KEY");
            toggleLikeRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            toggleLikeRequest.setSource("Mobile");
            toggleLikeRequest.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            toggleLikeRequest.setOs("Android");
            toggleLikeRequest.setMagazineId(magazineId);
            toggleLikeRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            String params = new Gson().toJson(toggleLikeRequest);
            String state = "magazine-like";
            if (!isLike)
                state = "magazine-unLike";
            requestDidStart();
            RTNetworkManager.post(activityContext, state, params, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse baseResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (baseResponse != null) {
                            if (30000 == baseResponse.getStatusCode()) {
                                logout();
                            } else if (10000 == baseResponse.getStatusCode()) {
                                showToast(baseResponse.getStatus());
                                // The adapter row is updated, and setstatus copies the state into
                                // the app-wide image tree so other screens reading it see the
                                // change.
                                categoryAdapter.getItem(position).setLiked(isLike);
                                setstatus(categoryAdapter.getItem(position).getId(), isLike);
                                categoryAdapter.notifyDataSetChanged();

                                // Only in wishlist mode does an unlike remove the row; the
                                // notifyDataSetChanged above has already run.
                                if (!isLike && isFromWishlist) {
                                    categoryAdapter.removeAndNotify(position);
                                }

                                // e.g. unliking the last wishlist item leaves 0 rows, so the
                                // no-data view appears.
                                if (categoryAdapter.getItemCount() == 0) {
                                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                                }
                            } else if (20000 == baseResponse.getStatusCode()) {
                                showToast(baseResponse.getStatus());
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

    /**
     * Walks categories, then subcategories, then images in RTApplication's tree, and sets the
     * state on every image whose id matches, not only the first one.
     */
    private void setstatus(String magazineId, boolean isLike) {
        for (int i = 0; i < RTApplication.getInstance().getImages().size(); i++) {
            ArrayList<RTImages> subCategoryList = RTApplication.getInstance().getImages().get(i).getSubcats();
            for (int j = 0; j < subCategoryList.size(); j++) {
                ArrayList<RTImages> imagesList = subCategoryList.get(j).getImages();
                for (int k = 0; k < imagesList.size(); k++) {
                    RTImages image = imagesList.get(k);
                    if (image.getId().equals(magazineId))
                        image.setLiked(isLike);
                }
            }
        }
    }

    /**
     * Delegates to RTUtils with false as the third argument.
     */
    public void showZoomedImage(String imageUrl) {
        RTUtils.showZoomedImage(this, imageUrl, false);
    }

    /**
     * Needs gHomeImageAdapter, so initViews must first have run with a non-empty image list. It
     * adds one unselected dot per page with 4-pixel side margins, then marks dot 0 as selected.
     */
    private void setUiPageViewController() {

        dotsCount = gHomeImageAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot, activityContext.getTheme()));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Clears the stored login through RTUtils and finishes the task's activities before starting
     * the welcome page, so pressing back cannot return to logged-in screens.
     */
    public void logout() {
        RTUtils.logout(this);
        ActivityCompat.finishAffinity(this);
        startActivity(new Intent(this, RTWelcomePageActivity.class));
        logOutWebEngageUser();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the slide used in onCreate.
        overridePendingTransition(R.anim.staystill, R.anim.slide_out_right);
    }
}
