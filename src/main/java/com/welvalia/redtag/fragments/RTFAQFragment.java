/*
 * Shows the FAQ web page in the user's language. initView chooses an Arabic or English address
 * from the stored language preference, then hands a white, software-rendered WebView to the base
 * class's loadResource. That method loads the page and shows the progress dialog while it loads.
 * Each onResume reports an FAQ event and screen view.
 */
package com.welvalia.redtag.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;

public class RTFAQFragment extends RTBaseFragment {

    /**
     * Static, so every instance shares it; each initView overwrites it before use.
     */
    private static String RESOURCE;
    private WebView webViewFaq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_faq, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {

        // A null preference, or any value other than Arabic matched ignoring case, selects en; for
        // example, arabic selects ar.
        if (RTPreferenceUtils.getLanguage(activityContext) == null) {
            RESOURCE = "https://loyalty.example/##/webviews/faq".replace("##", "en");
        } else {
            if (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic")) {
                RESOURCE = "https://loyalty.example/##/webviews/faq".replace("##", "ar");
            } else {
                RESOURCE = "https://loyalty.example/##/webviews/faq".replace("##", "en");
            }
        }

        webViewFaq = (WebView) fragmentView.findViewById(R.id.faq_web_view);
        webViewFaq.getSettings();
        webViewFaq.setBackgroundColor(Color.WHITE);
        webViewFaq.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loadResource(webViewFaq, RESOURCE);

    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackEvent("FAQ", "event_faq", "");
        RTApplication.getInstance().trackScreenView(getActivity(), "FAQ");
    }
}
