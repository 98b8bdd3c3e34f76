/*
 * A RelativeLayout with no behaviour of its own. The three constructors pass straight to the
 * platform ones, and the two-argument form is the one the layout inflater uses for XML.
 */
package com.welvalia.redtag.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout of a parallax screen (fragment_select_country); RTParallaxFragment holds it.
 */
public class RTParallaxRelativeLayout extends RelativeLayout {

    public RTParallaxRelativeLayout(Context context) {
        super(context);
    }

    public RTParallaxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTParallaxRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
