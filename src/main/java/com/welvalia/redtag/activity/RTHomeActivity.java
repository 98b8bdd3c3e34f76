/*
 * Builds the signed-in home screen and sends each tap on it to the right screen. onCreate inflates
 * the layout, puts one click listener on every entry, and attaches or recovers the banner
 * fragment. It then fires four independent POSTs, for banners, categories, points and settings,
 * and each callback fills only its own views when its answer lands. myPoints is the state they
 * share: the points callback sets it, and the card and transactions launches pass it on once it
 * exists. Push links, from the launching Intent or a later one, become the same onClick calls a
 * tap makes, and a 30000 status from categories or points leads to logout.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvalia.redtag.BuildConfig;
import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTBottomSliderAdapter;
import com.welvalia.redtag.adapter.RTCategoryAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.api.response.RTCategoryResponse;
import com.welvalia.redtag.api.response.RTFationTierImagesResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.fragments.RTHomeFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home after sign-in: the banner pager (RTHomeFragment), the member's points, the categories and
 * one entry for every screen that nothing else opens. A push opens it with DEEP_LINK_ACTION, which
 * is routed like a notification's redtag://screen/ link.
 */
public class RTHomeActivity extends RTBaseActivity implements View.OnClickListener {

    /**
     * Sent as "apiKey" in the body of every request this activity builds.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * After recreation this is found again by its "homeFragment" tag, so the banners answer
     * reaches the instance that is actually on screen.
     */
    private RTHomeFragment homeFragment;
    /**
     * Has no adapter until the points answer arrives and setPoints installs one.
     */
    private ViewPager pointsPager;
    private RecyclerView categoryList;
    /**
     * Kept as a field because the click listener built in setCategories reads items back through
     * it.
     */
    private RTCategoryAdapter categoryAdapter;
    /**
     * Null until user/points answers; handed as the "points" extra to the card and the transactions.
     */
    private RTMyPointsResponse.TFMyPoints myPoints;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        setOnClickListener();

        // A null state means a fresh start, so the fragment is added. After recreation the
        // fragment manager has already restored it, and adding another would put a second copy in
        // the container.
        if (savedInstanceState == null) {
            homeFragment = new RTHomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.home_fragment_container, homeFragment,
                    "homeFragment").commit();
        } else {
            homeFragment = (RTHomeFragment) getSupportFragmentManager().findFragmentByTag("homeFragment");
        }

        // The four requests start one after another without waiting on each other. Each callback
        // touches only its own views or preferences, so the answers may arrive in any order.
        getBanners();
        getCategories();
        getPoints();
        getSettings();

        // Runs after setOnClickListener because a screen link is carried out by calling onClick on
        // the matching entry view.
        routeDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest Intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        routeDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, so coming back from a child screen records another Home view.
        RTApplication.getInstance().trackScreenView(this, "Home");
    }

    private void initViews() {
        pointsPager = (ViewPager) findViewById(R.id.home_points_pager);
        categoryList = (RecyclerView) findViewById(R.id.home_category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(activityContext));
        categoryList.setNestedScrollingEnabled(false);
    }

    private void setOnClickListener() {
        // Each id must exist in activity_home: findViewById returns null for a missing view, and
        // the loop would then throw. Each id also needs a case in onClick, or its tap does
        // nothing.
        int[] entries = {R.id.home_my_card, R.id.home_wishlist, R.id.home_shop, R.id.home_scan,
                R.id.home_scanned_products, R.id.home_profile, R.id.home_offers, R.id.home_notifications,
                R.id.home_refer, R.id.home_transactions, R.id.home_faq, R.id.home_feedback, R.id.home_language,
                R.id.home_about, R.id.home_find_store, R.id.home_social_wall, R.id.home_trending,
                R.id.home_store_view, R.id.home_affiliate, R.id.home_gift_card, R.id.home_appointments};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The first five entries start their own activities. The rest open RTContainerActivity
        // with a fixed FRAGMENT_ID and a header string. No entry here sends 2, 4, 10, 15 or 16;
        // showCategory sends 15.
        switch (view.getId()) {
            case R.id.home_my_card:
                showMyCard();
                break;
            case R.id.home_wishlist:
                showWishList();
                break;
            case R.id.home_shop:
                showShop();
                break;
            case R.id.home_scan:
                showScanActivity();
                break;
            case R.id.home_scanned_products:
                showScanProductActivity();
                break;
            case R.id.home_profile:
                showContainer(0, getString(R.string.profile));
                break;
            case R.id.home_offers:
                showContainer(1, getString(R.string.my_offers));
                break;
            case R.id.home_notifications:
                showContainer(3, getString(R.string.notifications));
                break;
            case R.id.home_refer:
                showContainer(5, getString(R.string.slider_refer_friend));
                break;
            case R.id.home_transactions:
                showContainer(6, getString(R.string.transaction_title));
                break;
            case R.id.home_faq:
                showContainer(7, getString(R.string.slider_faq));
                break;
            case R.id.home_feedback:
                showContainer(8, getString(R.string.dashboard_pager_feedback_title));
                break;
            case R.id.home_language:
                showContainer(9, getString(R.string.home_language));
                break;
            case R.id.home_about:
                showContainer(11, getString(R.string.slider_about));
                break;
            case R.id.home_find_store:
                showContainer(12, getString(R.string.slider_find_store));
                break;
            case R.id.home_social_wall:
                showContainer(13, getString(R.string.slider_red_tag_social_wall));
                break;
            case R.id.home_trending:
                showContainer(14, getString(R.string.home_trending));
                break;
            case R.id.home_store_view:
                showContainer(17, getString(R.string.store_view));
                break;
            case R.id.home_affiliate:
                showContainer(18, getString(R.string.home_affiliate));
                break;
            case R.id.home_gift_card:
                showContainer(19, getString(R.string.home_gift_card));
                break;
            case R.id.home_appointments:
                showContainer(20, getString(R.string.fashion_stylist));
                break;
        }
    }

    /**
     * Routes a push action the way RTNotificationAdapter routes a notification's link: a
     * redtag://screen/ name opens its screen as its home entry does, an http link opens in the
     * browser, anything else is ignored.
     */
    private void routeDeepLink(Intent intent) {
        // A normal launch carries no such extra and returns here.
        String link = intent.getStringExtra("DEEP_LINK_ACTION");
        if (link == null) {
            return;
        }
        if (link.contains("redtag://screen/")) {
            // screens and entries are parallel arrays: index i of one pairs with index i of the
            // other, so they must be edited together. Example: "transactions" is index 6 and
            // clicks home_transactions, which opens container screen 6.
            String[] screens = {"socialwall", "feedback", "offers", "refer", "scan", "findstore", "transactions",
                    "scannedproduct", "about", "faq", "storeview"};
            int[] entries = {R.id.home_social_wall, R.id.home_feedback, R.id.home_offers, R.id.home_refer, R.id.home_scan,
                    R.id.home_find_store, R.id.home_transactions, R.id.home_scanned_products, R.id.home_about, R.id.home_faq,
                    R.id.home_store_view};
            for (int i = 0; i < screens.length; i++) {
                if (("redtag://screen/" + screens[i]).equalsIgnoreCase(link)) {
                    onClick(findViewById(entries[i]));
                }
            }
        } else if (link.contains("http")) {
            RTUtils.loadUrl(activityContext, link);
        }
    }

    /**
     * FRAGMENT_ID picks the container's screen and FRAGMENT_NAME is its header. The transactions
     * screen also gets the points, when they have arrived.
     */
    private void showContainer(int fragmentId, String fragmentName) {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        // Before user/points has answered, myPoints is null and the extra is left out, so the
        // transactions screen starts without it.
        if (fragmentId == 6 && myPoints != null) {
            intent.putExtra("points", myPoints);
        }
        startActivity(intent);
    }

    private void showMyCard() {
        Intent intent = new Intent(activityContext, RTMyCardActivity.class);
        // Also left out while myPoints is null, for example when the card is opened before the
        // points answer arrives.
        if (myPoints != null) {
            intent.putExtra("points", myPoints);
        }
        startActivity(intent);
    }

    private void showWishList() {
        Intent intent = new Intent(activityContext, RTImageListActivity.class);
        // RTImageListActivity also serves showCategory; here it gets this flag and a title but no
        // images extra.
        intent.putExtra("IS_FROM_WISH_LIST", true);
        intent.putExtra("CAT_NAME", getString(R.string.home_wishlist));
        startActivity(intent);
    }

    private void showShop() {
        Intent intent = new Intent(activityContext, RTWebActivity.class);
        // When a "redtag.shop_url" system property is set, it replaces the build's shop URL;
        // RTNetworkManager.shopUrl makes the same lookup.
        intent.putExtra("SHOPIFY_URL", System.getProperty("redtag.shop_url", BuildConfig.BASE_URL_SHOPIFY));
        startActivity(intent);
    }

    private void showScanActivity() {
        startActivity(new Intent(activityContext, RTScanActivity.class));
    }

    private void showScanProductActivity() {
        startActivity(new Intent(activityContext, RTScanedProductActivity.class));
    }

    /**
     * A category with sub-categories opens them in the container (id 15); any other opens its
     * images.
     */
    private void showCategory(RTImages category, String title) {
        // A null list and an empty one both fall through to the images branch.
        if (category.getSubcats() != null && category.getSubcats().size() > 0) {
            Intent intent = new Intent(activityContext, RTContainerActivity.class);
            intent.putExtra("FRAGMENT_ID", 15);
            intent.putExtra("FRAGMENT_NAME", title);
            // The title goes out twice: as the container header and as CAT_NAME.
            intent.putExtra("CAT_NAME", title);
            intent.putExtra("SUB_CAT_LIST", category.getSubcats());
            startActivity(intent);
        } else {
            Intent intent = new Intent(activityContext, RTImageListActivity.class);
            // A null images field becomes an empty list, so the extra is always present.
            intent.putExtra("images", category.getImages() == null ? new ArrayList<RTImages>() : category.getImages());
            intent.putExtra("name", title);
            intent.putExtra("CAT_NAME", title);
            startActivity(intent);
        }
    }

    private void getBanners() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            // Every callback below calls requestDidFinish first, whatever the answer, so each
            // answered request balances its requestDidStart.
            requestDidStart();
            RTNetworkManager.post(activityContext, "getBanners", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTCategoryResponse bannerResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTCategoryResponse.class);
                        // Integer.valueOf(10000).equals copes with a null status code, where 10000
                        // == x would unbox it and throw. Any other code, 30000 included, is
                        // ignored, so banners never trigger a logout.
                        if (bannerResponse != null && Integer.valueOf(10000).equals(bannerResponse.getStatusCode()) && bannerResponse.getData() != null) {
                            homeFragment.setBanners(bannerResponse.getData());
                        }
                    } else {
                        // A failed request, or an answer that was not a JSON object, shows the
                        // wrapper's message.
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCategories() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            // Unlike the banners and settings bodies, this body and the points body also carry
            // userId and sessionId.
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getCategories", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTCategoryResponse categoryResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTCategoryResponse.class);
                        // The status code is checked for null first because 10000 == x unboxes it
                        // and would throw on null.
                        if (categoryResponse != null && categoryResponse.getStatusCode() != null) {
                            if (10000 == categoryResponse.getStatusCode() && categoryResponse.getData() != null) {
                                // The image list walks this tree when a like changes.
                                RTApplication.getInstance().setImages(categoryResponse.getData());
                                setCategories(categoryResponse.getData());
                            } else if (30000 == categoryResponse.getStatusCode()) {
                                showToast(categoryResponse.getStatus());
                                logout();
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

    private void setCategories(ArrayList<RTImages> categories) {
        // The listener ignores its subCategories and externalLink arguments and fetches the item
        // at position from the adapter, so showCategory decides from that item's own subcats.
        categoryAdapter = new RTCategoryAdapter(false, false, true, categories, activityContext, new RTCategoryAdapter.ClickListener() {
            @Override
            public void onclickPosition(int position, ArrayList<RTImages> subCategories, String title, String externalLink) {
                showCategory(categoryAdapter.getItem(position), title);
            }

            @Override
            public void onFavoriteClicked(int position, RTImages image) {
            }
        });
        // A new adapter replaces the old one, so a repeated answer redraws the list instead of
        // adding to it.
        categoryList.setAdapter(categoryAdapter);
    }

    private void getPoints() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("userId", RTPreferenceUtils.getUserId(activityContext));
            jsonObject.put("sessionId", RTPreferenceUtils.getSessionId(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "user/points", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTMyPointsResponse pointsResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTMyPointsResponse.class);
                        if (pointsResponse != null && pointsResponse.getStatusCode() != null) {
                            if (10000 == pointsResponse.getStatusCode() && pointsResponse.getData() != null) {
                                setPoints(pointsResponse.getData());
                            } else if (30000 == pointsResponse.getStatusCode()) {
                                showToast(pointsResponse.getStatus());
                                logout();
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

    /**
     * Stores the points and the slab first: the slider and the card read them from the preferences.
     */
    private void setPoints(RTMyPointsResponse.TFMyPoints points) {
        myPoints = points;
        RTPreferenceUtils.setPoint(activityContext, points.getPoints());
        RTPreferenceUtils.setUserSlab(activityContext, points.getCurrentSlab());

        // The slider adapter is built from the points object directly, and all three of its tap
        // callbacks open the same card screen.
        RTBottomSliderAdapter bottomSliderAdapter = new RTBottomSliderAdapter(this, points);
        bottomSliderAdapter.setCallback(new RTBottomSliderAdapter.PagerClickCallbacl() {
            @Override
            public void onClickInfo() {
                showMyCard();
            }

            @Override
            public void onClickPointInfo() {
                showMyCard();
            }

            @Override
            public void onClickTierInfo() {
                showMyCard();
            }
        });
        pointsPager.setAdapter(bottomSliderAdapter);

        // Until this answer arrives, the appointments entry keeps the visibility set in the
        // layout.
        findViewById(R.id.home_appointments).setVisibility(points.isFashionStylistEnabled() ? View.VISIBLE : View.GONE);
    }

    private void getSettings() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", API_KEY);
            jsonObject.put("language", RTPreferenceUtils.getLanguage(activityContext));
            jsonObject.put("countryId", RTPreferenceUtils.getCountryId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getSettings", jsonObject.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTFationTierImagesResponse settingsResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTFationTierImagesResponse.class);
                        // Uses the same null-tolerant status test as getBanners. Only the two
                        // descriptions are stored; no other field of the settings answer is read
                        // here.
                        if (settingsResponse != null && Integer.valueOf(10000).equals(settingsResponse.getStatusCode()) && settingsResponse.getData() != null) {
                            // The stylist screens read these descriptions.
                            RTPreferenceUtils.setFashionOfferDescriptionEnglish(activityContext, settingsResponse.getData().getProgram_desc_en());
                            RTPreferenceUtils.setFashionOfferDescriptionArabic(activityContext, settingsResponse.getData().getProgram_desc_ar());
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

    public void logout() {
        // Several calls may answer 30000; the first one logs out.
        if (isFinishing()) {
            return;
        }
        RTUtils.logout(this);
        // finishAffinity closes the activities stacked in this task before the welcome screen
        // starts, so no signed-in screen stays beneath it.
        ActivityCompat.finishAffinity(this);
        startActivity(new Intent(this, RTWelcomePageActivity.class));
        logOutWebEngageUser();
        finish();
    }
}
