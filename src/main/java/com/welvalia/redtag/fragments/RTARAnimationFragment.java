/*
 * Fills one dashboard pager page about augmented reality. onCreateView inflates the shared
 * dashboard_cell layout into fragmentView, then initView looks up its header, message and image
 * views. It sets them from string and drawable resources, reading those through the activity that
 * the base class stores in onAttach.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.redtag.R;

public class RTARAnimationFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.dashboard_cell, container, false);
        // Must run after fragmentView is assigned, since initView finds every child view through
        // it.
        initView();
        return fragmentView;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
    }

    private void initView() {
        TextView tvHeaderTxt = (TextView) fragmentView.findViewById(R.id.dashboard_header);
        TextView tvMessageTxt = (TextView) fragmentView.findViewById(R.id.dashboard_message);
        tvHeaderTxt.setText(activityContext.getResources().getString(R.string.dashboard_pager_ar_title));
        tvMessageTxt.setText(activityContext.getResources().getString(R.string.dashboard_pager_ar_message));
        ImageView imgView = (ImageView) fragmentView.findViewById(R.id.dashboard_image);
        // ContextCompat picks the right getDrawable call for the device's API level.
        imgView.setImageDrawable(ContextCompat.getDrawable(activityContext,R.drawable.augmented_reality_15));
    }
}
