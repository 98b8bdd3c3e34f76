/*
 * Builds a language-specific URL from page() and hands it to the inherited loadResource in a white
 * WebView drawn in software; onResume reports screenName(). Subclasses can override both hooks to
 * show another page from the same path.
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

/**
 * The terms and conditions web page, in the stored language, loaded as RTFAQFragment loads its
 * page.
 */
public class RTTermsAndConditionFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        // Any stored language other than "Arabic" (in any case), null included, gives "en". For
        // Arabic with page() "terms", the URL ends in /ar/webviews/terms.
        String language = "Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext)) ? "ar" : "en";
        WebView webViewTerms = (WebView) fragmentView.findViewById(R.id.terms_web_view);
        webViewTerms.setBackgroundColor(Color.WHITE);
        webViewTerms.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loadResource(webViewTerms, "https://loyalty.example/" + language + "/webviews/" + page());
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), screenName());
    }

    /**
     * Last path segment of the URL; override it to load another page.
     */
    protected String page() {
        return "terms";
    }

    protected String screenName() {
        return "Terms and Conditions";
    }
}
