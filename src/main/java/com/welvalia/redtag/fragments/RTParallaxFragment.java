package com.welvalia.redtag.fragments;

import android.support.v4.app.Fragment;

import com.welvalia.redtag.parallax.RTParallaxRelativeLayout;

/**
 * Base of fragments whose root is an RTParallaxRelativeLayout (RTSelectCountryFragment). The
 * subclass hands over the layout once its view exists.
 */
public class RTParallaxFragment extends Fragment {

    protected RTParallaxRelativeLayout parallaxRelativeLayout;

    public void setParallaxRelativeLayout(RTParallaxRelativeLayout parallaxRelativeLayout) {
        this.parallaxRelativeLayout = parallaxRelativeLayout;
    }
}
