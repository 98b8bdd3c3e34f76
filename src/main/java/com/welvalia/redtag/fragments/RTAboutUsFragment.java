/*
 * Builds the About Us screen: onCreateView inflates fragment_about_us, initView sets up the header
 * image and a white description WebView, and setOnClickListener routes six buttons to onClick.
 * onClick switches on the view id to open a web page in the browser, dial the stored phone number,
 * or push the terms-and-conditions fragment on top. Each onResume reports an About event and
 * screen view to the application's analytics.
 */
package com.welvalia.redtag.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

public class RTAboutUsFragment extends RTBaseFragment implements View.OnClickListener {

    private ImageView aboutUsMainImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_about_us, container, false);
        // initView and setOnClickListener both read fragmentView, so they must follow the inflate
        // call.
        initView();
        setOnClickListener();
        return fragmentView;
    }

    private void initView() {
        aboutUsMainImage = (ImageView) fragmentView.findViewById(R.id.about_us_main_image);
        WebView aboutUsDescription = (WebView) fragmentView.findViewById(R.id.about_us_description);
        aboutUsDescription.getSettings();
        aboutUsDescription.setBackgroundColor(Color.WHITE);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.about_us_website).setOnClickListener(this);
        fragmentView.findViewById(R.id.about_us_facebook).setOnClickListener(this);
        fragmentView.findViewById(R.id.about_us_twitter).setOnClickListener(this);
        fragmentView.findViewById(R.id.about_us_instagram).setOnClickListener(this);
        // terms_conditions and contact_us share this fragment as listener with the four link
        // buttons, and onClick tells them apart by id.
        fragmentView.findViewById(R.id.terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_website:
                // The four link cases differ only in the address passed to RTUtils.openBrowser.
                RTUtils.openBrowser(activityContext, "http://www.example-shop.example/");
                break;
            case R.id.about_us_facebook:
                RTUtils.openBrowser(activityContext, "https://www.facebook.com/ExampleShop/");
                break;
            case R.id.about_us_twitter:
                RTUtils.openBrowser(activityContext, "https://twitter.com/ExampleShop");
                break;
            case R.id.about_us_instagram:
                RTUtils.openBrowser(activityContext, "https://www.instagram.com/exampleshop/");
                break;
            case R.id.terms_conditions:
                showTermsCondition();
                break;
            case R.id.contact_us:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed, and Uri.fromParts escapes the
                    // number into a tel URI. If no app handles the intent, the exception below is
                    // swallowed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", RTPreferenceUtils.getPhone(activityContext), null)));
                } catch (ActivityNotFoundException activityException) {
                    // No dialer available; ignore the click
                }
                break;
            default:
                break;
        }
    }

    private void showTermsCondition() {
        RTTermsAndConditionFragment termsAndConditionFragment = new RTTermsAndConditionFragment();
        // add, not replace, keeps this fragment under the new one in fragment_container, and
        // addToBackStack lets Back pop the terms screen to show About Us again.
        activityContext.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, termsAndConditionFragment, "termsAndConditionFragment").addToBackStack("termsAndConditionFragment").commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackEvent("About", "event_about", "");
        RTApplication.getInstance().trackScreenView(getActivity(), "About");
    }
}
