/*
 * Applies one of two bundled fonts to the text view as soon as it is built, chosen by the language
 * saved in preferences, and keeps each loaded Typeface in the app-wide font cache so later views
 * reuse it.
 */
package com.welvalia.redtag.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvalia.redtag.cache.RTCache;
import com.welvalia.redtag.utils.RTPreferenceUtils;

public class RTTextView extends TextView {

    private Context context;

    public RTTextView(Context context) {
        super(context);
        this.context = context;
        setCustomFont();
    }

    public RTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();
    }

    public RTTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont();
    }


    /**
     * Arabic, matched without regard to case, selects the Cairo font; any other value, null
     * included, selects Gotham.
     */
    private void setCustomFont(){

        // Locking on the cache map keeps the contains-check and the insert together, so views
        // built on different threads do not both read the asset for one key.
        synchronized (RTCache.getSharedGCache().getFontCache()) {

            if("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(context))){

                if(!RTCache.getSharedGCache().getFontCache().containsKey("cairo_v1_arabic_regular")){
                    RTCache.getSharedGCache().setFontCache("cairo_v1_arabic_regular",Typeface.createFromAsset(context.getAssets(),"fonts/cairo_v1_arabic_regular.ttf"));
                }
                setTypeface(RTCache.getSharedGCache().getFontCache().get("cairo_v1_arabic_regular"),Typeface.NORMAL);

            } else {
                if(!RTCache.getSharedGCache().getFontCache().containsKey("Gotham-Book")){
                    RTCache.getSharedGCache().setFontCache("Gotham-Book",Typeface.createFromAsset(context.getAssets(),"fonts/Gotham-Book.otf"));
                }
                setTypeface(RTCache.getSharedGCache().getFontCache().get("Gotham-Book"),Typeface.NORMAL);
            }
        }


    }

}
