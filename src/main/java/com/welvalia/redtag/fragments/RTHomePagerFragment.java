/*
 * Shows one banner of the home pager and turns a tap on it into navigation. setBanner and
 * setHomeFragment must be called before the view is created, because initViews reads the banner
 * once to pick the language-specific image, show the play control for video banners and load the
 * picture with Glide. When the picture is ready, the spinner hides and the home fragment is asked
 * to switch pages using the banner's duration. A tap goes through checkType, which picks by banner
 * type a container screen, an activity, a zoomed image or, for external links, a Shopify customer
 * lookup that may end in a multipass login URL opened in the browser.
 */
package com.welvalia.redtag.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTScanActivity;
import com.welvalia.redtag.activity.RTScanedProductActivity;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.api.models.RTShopifyCustomer;
import com.welvalia.redtag.api.response.RTShopifyTokenResponse;
import com.welvalia.redtag.api.response.RTShopifyUserResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class RTHomePagerFragment extends RTBaseFragment {

    private View fragmentView;
    private ImageView homePagerImage, playcontrol;
    /**
     * Receives the switchPager call once the image is loaded; if it stays null, no timed switch is
     * requested.
     */
    private RTHomeFragment rtHomeFragment;
    /**
     * Banner supplied by setBanner; when it is null the view keeps its spinner and gets no image
     * and no tap handler on the picture.
     */
    private RTImages image;
    private String imageUrl;


    public void setBanner(RTImages image) {
        this.image = image;
    }

    public void setHomeFragment(RTHomeFragment homeFragment) {
        this.rtHomeFragment = homeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        homePagerImage = (ImageView) fragmentView.findViewById(R.id.home_pager_image);
        playcontrol = (ImageView) fragmentView.findViewById(R.id.playControl);
        playcontrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the banner's video URL to whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(image.getVideo_url())));
            }
        });
        // The spinner starts visible and only onResourceReady hides it, so it stays up when the
        // banner is null or the load fails.
        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.VISIBLE);

        if (image == null)
            return;

        // This test is case-sensitive, unlike the type checks in checkType, so only exactly
        // "Video" shows the play control.
        if ("Video".equals(image.getType())) {
            playcontrol.setVisibility(View.VISIBLE);
        } else {
            playcontrol.setVisibility(View.GONE);
        }

        String imageUrl;
        // A null language falls back to the default image, as does any stored language other than
        // Arabic compared ignoring case: "arabic" picks getImage_ar and "English" picks getImage.
        if(RTPreferenceUtils.getLanguage(activityContext) == null) {
            imageUrl = image.getImage();
        }else {
            if(RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic")) {
                imageUrl = image.getImage_ar();
            }else {
                imageUrl = image.getImage();
            }
        }
        Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves error handling to Glide; the spinner is not hidden on
                // this path.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                if (rtHomeFragment != null) {
                    // The duration string is parsed as an int, e.g. "5" becomes 5, so the timed
                    // switch only starts once the image is on screen.
                    rtHomeFragment.switchPager(Integer.parseInt(image.getDuration()));
                }
                // Returning false lets Glide put the drawable into homePagerImage as usual.
                return false;
            }
        }).into(homePagerImage);
        homePagerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkType(image);
            }
        });
    }

    private void checkType(RTImages rtImages) {
        // Every tap is tracked first, even for types that match no branch below.
        RTApplication.getInstance().trackEvent("banner", "banner - " + rtImages.getImage() + " and type - " +rtImages.getType(), "");
        // Types are matched ignoring case; a type with no branch, such as "Video", does nothing
        // beyond the tracking call.
        if ("SocialWall".equalsIgnoreCase(rtImages.getType())) {
            showSocialWall();
        } else if ("Feedback".equalsIgnoreCase(rtImages.getType())) {
            showFeedback();
        } else if ("Notification".equalsIgnoreCase(rtImages.getType())) {
            showNotification();
        } else if ("Offers".equalsIgnoreCase(rtImages.getType())) {
            showOffers();
        } else if ("ReferAFriend".equalsIgnoreCase(rtImages.getType())) {
            showReferFriend();
        } else if ("Scan".equalsIgnoreCase(rtImages.getType())) {
            showScanActivity();
        } else if ("Store".equalsIgnoreCase(rtImages.getType())) {
            showFindStore();
        } else if ("Transactions".equalsIgnoreCase(rtImages.getType())) {
            showMyTransaction();
        } else if ("ScannedProducts".equalsIgnoreCase(rtImages.getType())) {
            showScanProductActivity();
        } else if ("External".equalsIgnoreCase(rtImages.getType())) {
            String externalLink;
            // equalsIgnoreCase with a null language returns false, so with no stored language the
            // default link is used.
            if("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
                externalLink = rtImages.getExternal_link_ar();
            }else {
                externalLink = rtImages.getExternal_link();
            }
            // The link is not opened directly: the customer lookup decides between the plain link
            // and a multipass login.
            checkUserExistShopify(externalLink);
        } else if ("Zoom".equalsIgnoreCase(rtImages.getType())){
            RTUtils.showZoomedImage(activityContext, rtImages.getImage(), false);
        }

    }

    /**
     * Each show* helper that uses RTContainerActivity passes a FRAGMENT_ID and a localized
     * FRAGMENT_NAME string; the id values must stay in step with what that activity reads, since
     * nothing here checks them.
     */
    private void showFindStore() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 12);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.slider_find_store));
        startActivity(intent);
    }

    private void showSocialWall() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 13);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.slider_red_tag_social_wall));
        startActivity(intent);
    }

    private void showNotification() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 3);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.notifications));
        startActivity(intent);
    }

    private void showMyTransaction() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 6);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.transaction_title));
        startActivity(intent);
    }

    private void showFeedback() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 8);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.dashboard_pager_feedback_title));
        startActivity(intent);
    }

    private void showReferFriend() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 5);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.slider_refer_friend));
        startActivity(intent);
    }

    private void showOffers() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 1);
        intent.putExtra("FRAGMENT_NAME", getString(R.string.my_offers));
        startActivity(intent);
    }

    /**
     * The scan and scanned-product screens are separate activities started without extras.
     */
    private void showScanActivity() {
        Intent intent = new Intent(activityContext, RTScanActivity.class);
        startActivity(intent);
    }

    private void showScanProductActivity() {
        Intent intent = new Intent(activityContext, RTScanedProductActivity.class);
        startActivity(intent);
    }

    // Shopify related code
    private void checkUserExistShopify(final String externalLink) {
        // Paired with requestDidFinish in the callback; on a failed response only that call runs
        // and nothing is opened.
        requestDidStart();
        RequestParams query = new RequestParams();
        // Searches customers by the stored email as "email:" followed by the address.
        query.put("query", "email:" + RTPreferenceUtils.getEmail(activityContext));

        RTNetworkManager.getShopify(activityContext, query, new RTNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(RTApiResponseWrapper apiResponseWrapper) {
                requestDidFinish();
                if (apiResponseWrapper.isSuccess()) {
                    Gson gson = new Gson();
                    RTShopifyUserResponse rtShopifyUserResponse = gson.fromJson(apiResponseWrapper.getJsonObjectResponse().toString(), RTShopifyUserResponse.class);
                    // A null parse result stops here without opening anything.
                    if (rtShopifyUserResponse == null)
                        return;
                    // Only the first matching customer is used; with no match, or no multipass
                    // identifier, the plain link opens instead.
                    if (rtShopifyUserResponse.getCustomers().size() > 0) {
                        RTShopifyCustomer rtShopifyCustomer = rtShopifyUserResponse.getCustomers().get(0);
                        if (rtShopifyCustomer.getMultipassIdentifier() == null) {
                            openExternalLink(externalLink);
                        } else {
                            generateShopifyToken(rtShopifyCustomer, externalLink);
                        }
                    } else {
                        openExternalLink(externalLink);
                    }
                }
            }
        });
    }

    private void openExternalLink(String externalLink) {
        // Appends the current time in milliseconds as a t parameter, so each call produces a
        // different URL.
        RTUtils.openBrowser(activityContext, externalLink + "?t=" + System.currentTimeMillis());
    }

    /**
     * Asks the server for a multipass token, sending the customer's identifier as email and the
     * link as return_to; on success it opens the login URL built from the token plus the same
     * timestamp parameter, and on failure nothing opens.
     */
    private void generateShopifyToken(RTShopifyCustomer rtShopifyCustomer, final String externalLink) {
        requestDidStart();
        RequestParams params = new RequestParams();
        params.put("email", rtShopifyCustomer.getMultipassIdentifier());
        params.put("return_to", externalLink);

        RTNetworkManager.postShopify(activityContext, params, new RTNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(RTApiResponseWrapper rtApiResponseWrapper) {
                requestDidFinish();
                if (rtApiResponseWrapper.isSuccess()) {
                    Gson gson = new Gson();
                    String token = gson.fromJson(rtApiResponseWrapper.getJsonObjectResponse().toString(), RTShopifyTokenResponse.class).getToken();
                    token = "https://store.example/account/login/multipass/" + token;
                    RTUtils.openBrowser(activityContext, token + "?t=" + System.currentTimeMillis());
                }
            }
        });
    }
}
