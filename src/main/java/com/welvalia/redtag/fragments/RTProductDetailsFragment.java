/*
 * Shows the product details screen. onCreateView inflates fragment_product_details into the
 * inherited fragmentView, runs view setup before wiring clicks, and hands the root back to the
 * fragment manager.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;

public class RTProductDetailsFragment extends RTBaseFragment implements View.OnClickListener {

    public RTProductDetailsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to the
        // container, so attaching it now would add it twice.
        fragmentView = inflater.inflate(R.layout.fragment_product_details, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onClick(View view) {
    }

    private void initViews() {

    }


    private void setOnClickListener() {

    }

}
