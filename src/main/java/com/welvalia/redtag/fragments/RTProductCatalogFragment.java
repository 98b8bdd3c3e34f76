/*
 * Shows the product catalog screen. onCreateView inflates fragment_product_catalog into the
 * inherited fragmentView, runs view setup and then the click-listener hook, and returns that root
 * view.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;

public class RTProductCatalogFragment extends RTBaseFragment implements View.OnClickListener {

    public RTProductCatalogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_product_catalog, container, false);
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
