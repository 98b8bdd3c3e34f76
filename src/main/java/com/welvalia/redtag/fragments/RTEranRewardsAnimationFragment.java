/*
 * Fills one dashboard pager page about earning rewards. onCreateView inflates the shared
 * dashboard_cell layout, and initView sets its header and message from string resources and its
 * image from a drawable. It reads those resources through the activity stored in onAttach.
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

public class RTEranRewardsAnimationFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the pager's fragment manager, not this call, attaches the view.
        fragmentView = inflater.inflate(R.layout.dashboard_cell, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        TextView tvHeaderTxt = (TextView) fragmentView.findViewById(R.id.dashboard_header);
        TextView tvMessageTxt = (TextView) fragmentView.findViewById(R.id.dashboard_message);
        tvHeaderTxt.setText(activityContext.getResources().getString(R.string.dashboard_pager_earn_reward_title));
        tvMessageTxt.setText(activityContext.getResources().getString(R.string.dashboard_pager_earn_reward_message));

        ImageView imgView = (ImageView) fragmentView.findViewById(R.id.dashboard_image);
        // ContextCompat chooses the getDrawable overload that matches the running API level.
        imgView.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.earn_reward_0));
    }
}
