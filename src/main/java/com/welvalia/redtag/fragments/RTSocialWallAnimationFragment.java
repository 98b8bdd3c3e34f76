/*
 * Fills a dashboard cell with a fixed title, message and image for the social wall. All of this
 * happens in onCreateView, so the view is complete when it is returned.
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

public class RTSocialWallAnimationFragment extends RTBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.dashboard_cell, container, false);
        initView();
        return fragmentView;
    }
    /**
     * Reads strings and the drawable through the inherited activityContext, so that context must
     * be set before onCreateView runs.
     */
    private void initView() {
        TextView mTitle = (TextView) fragmentView.findViewById(R.id.dashboard_header);
        TextView mMsg = (TextView) fragmentView.findViewById(R.id.dashboard_message);
        ImageView mImage = (ImageView) fragmentView.findViewById(R.id.dashboard_image);
        mTitle.setText(activityContext.getResources().getString(R.string.dashboard_pager_social_title));
        mMsg.setText(activityContext.getResources().getString(R.string.dashboard_pager_social_message));
        mImage.setImageDrawable(ContextCompat.getDrawable(activityContext,R.drawable.social_onboard));
    }
}
