/*
 * Reads the stored fashion stylist description in the language chosen in preferences and renders
 * it as HTML in one TextView; onResume only reports the screen view.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;

/**
 * The full fashion stylist offer description (HTML), in the stored language, as home stored it from
 * getSettings. The history screen shows only its first lines.
 */
public class RTViewFSDescriptionFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_view_fs_description, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        String description;
        // Only "Arabic", in any case, picks the Arabic text; every other value, null included,
        // uses the English one.
        if ("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
            description = RTPreferenceUtils.getFashionOfferDescriptionArabic(activityContext);
        } else {
            description = RTPreferenceUtils.getFashionOfferDescriptionEnglish(activityContext);
        }
        TextView descriptionView = (TextView) fragmentView.findViewById(R.id.fs_description);
        // A missing description becomes an empty string, so the view is blank rather than failing.
        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
        descriptionView.setText(Html.fromHtml(description == null ? "" : description, Html.FROM_HTML_MODE_COMPACT));
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Fashion Stylist Description");
    }
}
