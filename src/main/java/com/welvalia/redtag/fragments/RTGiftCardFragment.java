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
 * The gift card information page, in the stored language, loaded as RTFAQFragment loads its page.
 */
public class RTGiftCardFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_gift_card, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        String language = "Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext)) ? "ar" : "en";
        WebView webViewGiftCard = (WebView) fragmentView.findViewById(R.id.gift_card_web_view);
        webViewGiftCard.setBackgroundColor(Color.WHITE);
        webViewGiftCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loadResource(webViewGiftCard, "https://loyalty.example/" + language + "/webviews/giftcard");
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Gift Card");
    }
}
