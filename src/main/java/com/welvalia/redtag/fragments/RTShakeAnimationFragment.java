/*
 * Fills the shared dashboard_cell layout with the shake header, message and image when the view is
 * created. The layout is the same one the refer-a-friend cell uses; only the content differs.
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

public class RTShakeAnimationFragment extends RTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, so the fragment manager can add the returned view itself.
        fragmentView = inflater.inflate(R.layout.dashboard_cell, container, false);
        initView();
        return fragmentView;
    }

    private void initView(){
        // The lookups rely on dashboard_cell defining these IDs as TextViews. activityContext must
        // be set before onCreateView, because strings and the drawable are resolved through it.
        TextView headerTextView = (TextView) fragmentView.findViewById(R.id.dashboard_header);
        TextView messageTextView = (TextView) fragmentView.findViewById(R.id.dashboard_message);
        headerTextView.setText(activityContext.getResources().getString(R.string.dashboard_pager_shake_title));
        messageTextView.setText(activityContext.getResources().getString(R.string.dashboard_pager_shake_message));
        ((ImageView)fragmentView.findViewById(R.id.dashboard_image)).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.shake));
    }


}
