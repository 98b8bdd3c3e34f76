/*
 * Shows the deals-for-you screen by inflating fragment_deals_for_you into fragmentView; initViews
 * and setOnClickListener run between inflation and returning the view.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;

public class RTDealsForYouFragment extends RTBaseFragment implements View.OnClickListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        fragmentView = inflater.inflate(R.layout.fragment_deals_for_you, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }


    private void initViews() {
    }

    private void setOnClickListener() {
    }


    @Override
    public void onClick(View v) {

    }

}
