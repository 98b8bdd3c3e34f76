/*
 * Pages through offer images in a ViewPager, one page per offer. Each page shows a spinner until
 * Glide has loaded the offer image or failed to, then hides it. Each page view is added to the
 * pager by hand and returned as its own key, and destroyItem removes that same view.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.api.response.RTGeneralOfferResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class RTStoreOffersPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<RTGeneralOfferResponse.OfferData> offers;
    private LayoutInflater inflater;

    private OnItemSelectedListener listener;


    public RTStoreOffersPagerAdapter(Context context, List<RTGeneralOfferResponse.OfferData> offers, OnItemSelectedListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, so the root of pager_adapter_offers must be a
        // LinearLayout for this cast and the one in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating without attaching lets the code add the view itself below and return the page
        // view, not the container.
        View itemView = inflater.inflate(R.layout.pager_adapter_offers, container, false);

        final RTGeneralOfferResponse.OfferData offerData = offers.get(position);

        ImageView offersImage = (ImageView) itemView.findViewById(R.id.offers_image);

        final ProgressBar offerProgress = (ProgressBar) itemView.findViewById(R.id.offer_progress);

        // Both callbacks return false, so Glide still places the loaded image or the error
        // drawable in the view after the spinner is hidden.
        Glide.with(context)
                .load(offerData.getImage())
                .listener(new RequestListener<Object, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                        offerProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        offerProgress.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(offersImage);

        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Callbacks that each take an appointment history item: a selection, a request to rate, and a
     * request to view a rating.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(RTAppointmentHistoryResponse.Appointments historyData);

        void onRateNow(RTAppointmentHistoryResponse.Appointments historyData);

        void onViewRating(RTAppointmentHistoryResponse.Appointments historyData);
    }
}
