/*
 * Builds one ViewPager page per appointment, using the same card layout and filling rules as the
 * appointment history list. instantiateItem inflates a fresh view, fills it, adds it to the pager
 * and returns it as the page key. destroyItem removes that view again. The listener given at
 * construction receives taps on the card and on the rating link. resetAndNotify replaces the
 * shared list contents in place.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.kikt.view.CustomRatingBar;

import java.util.List;

/**
 * Booking History Pager Adapter
 */
public class RTBookingHistoryPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Reassigned from the context on every instantiateItem call.
     */
    private LayoutInflater inflater;
    private List<RTAppointmentHistoryResponse.Appointments> appointments;
    private OnItemSelectedListener listener;

    /**
     * The listener is needed from the start, as both click handlers on each page call it directly.
     */
    public RTBookingHistoryPagerAdapter(Context context, List<RTAppointmentHistoryResponse.Appointments> appointments, OnItemSelectedListener listener ) {
        this.context = context;
        this.appointments = appointments;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, so an identity check matches a page to its
        // view; the cast requires the layout root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too,
     * then notifies the pager.
     */
    public void resetAndNotify(List<RTAppointmentHistoryResponse.Appointments> list) {
        appointments.clear();
        appointments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching because the view is added to the pager explicitly below; each
        // page gets a new view, so no state carries over from another appointment.
        View itemView = inflater.inflate(R.layout.adapter_appoinments, container,
                false);

        final RTAppointmentHistoryResponse.Appointments appointmentData = appointments.get(position);
        TextView storeName = (TextView) itemView.findViewById(R.id.storeName);
        TextView rateAction = (TextView) itemView.findViewById(R.id.rateAction);
        TextView date = (TextView) itemView.findViewById(R.id.visit_date);
        TextView startTime = (TextView) itemView.findViewById(R.id.visit_time);
        TextView status = (TextView) itemView.findViewById(R.id.status);
        View mainContainer = itemView.findViewById(R.id.main_container);
        TextView statusMessage = (TextView) itemView.findViewById(R.id.statusMsg);
        View bottomDivider = itemView.findViewById(R.id.bottomDivider);
        CustomRatingBar ratingBar = (CustomRatingBar) itemView.findViewById(R.id.rating);
        View ratingBarContainer = itemView.findViewById(R.id.startContainer);

        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(appointmentData);
            }
        });

        rateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewRating(appointmentData);
            }
        });

        // Only completed appointments (status 4) show the rating row; others are INVISIBLE and
        // keep its layout space.
        if (appointmentData.getStatus() == 4) {
            ratingBarContainer.setVisibility(View.VISIBLE);

            // isReviewed 1 shows the stored user rating with the view label; any other value shows
            // zero stars and the review prompt, both underlined.
            if (appointmentData.getIsReviewed() == 1) {
                rateAction.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                rateAction.setText(Html.fromHtml(context.getString(R.string.view_uderLined)));
                ratingBar.setStars(appointmentData.getUserRating());
            } else {
                rateAction.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                rateAction.setText(Html.fromHtml(context.getString(R.string.review)));
                ratingBar.setStars(Float.parseFloat("0"));
            }


        } else {
            ratingBarContainer.setVisibility(View.INVISIBLE);
        }

        RTUtils.setValueToView(date, RTUtils.getDateOnly(appointmentData.getDate()));
        RTUtils.setValueToView(startTime, RTUtils.getLocaltime(appointmentData.getStartTime()));

        // The Arabic store name is chosen only when the saved language equals "Arabic" exactly.
        if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
            RTUtils.setValueToView(storeName, appointmentData.getStoreNameArabic());
        } else {
            RTUtils.setValueToView(storeName, appointmentData.getStoreName());
        }

        // Codes 1 to 5 each set the label, border drawable, text colour and message together. For
        // example, status 2 gives the accepted label with a green border and green text.
        if (appointmentData.getStatus() == 1) {
            RTUtils.setValueToView(status, context.getString(R.string.status_pending));
            status.setBackground(context.getDrawable(R.drawable.orang_border));
            status.setTextColor(RTUtils.getColor(context, R.color.theme_orang));
            RTUtils.setValueToView(statusMessage, context.getString(R.string.appointment_pending_status_msg));
        } else if (appointmentData.getStatus() == 2) {
            RTUtils.setValueToView(status, context.getString(R.string.status_accept));
            status.setBackground(context.getDrawable(R.drawable.green_border));
            status.setTextColor(RTUtils.getColor(context, R.color.theme_green));
            RTUtils.setValueToView(statusMessage, context.getString(R.string.appointment_status_accepted_msg));
        } else if (appointmentData.getStatus() == 3) {
            RTUtils.setValueToView(status, context.getString(R.string.status_rejected));
            status.setBackground(context.getDrawable(R.drawable.red_border));
            status.setTextColor(RTUtils.getColor(context, R.color.theme_red));
            RTUtils.setValueToView(statusMessage, context.getString(R.string.appointment_status_rejected_msg));
        } else if (appointmentData.getStatus() == 4) {
            RTUtils.setValueToView(status, context.getString(R.string.status_completed));
            status.setBackground(context.getDrawable(R.drawable.blue_border));
            status.setTextColor(RTUtils.getColor(context, R.color.theme_blue));
            RTUtils.setValueToView(statusMessage, context.getString(R.string.appointment_status_completed_msg));
        } else if (appointmentData.getStatus() == 5) {
            RTUtils.setValueToView(status, context.getString(R.string.status_canceled));
            status.setBackground(context.getDrawable(R.drawable.red_border));
            status.setTextColor(RTUtils.getColor(context, R.color.theme_red));
            RTUtils.setValueToView(statusMessage, context.getString(R.string.appointment_canceled));
        }

        // A pending appointment whose date checkAvailable rejects has its status message removed
        // from the layout; since each page is inflated anew, no hidden state from another item can
        // reach this page.
        if(!RTUtils.checkAvailable(appointmentData.getDate())) {
            if(appointmentData.getStatus() == 1) {
                statusMessage.setVisibility(View.GONE);
            }
        }


        // Add the item view to the ViewPager
        ((ViewPager) container).addView(itemView);

        // The returned view becomes the key that isViewFromObject and destroyItem later receive.
        return itemView;
    }

    /**
     * Removes the view that instantiateItem returned for this position; the cast again assumes a
     * LinearLayout root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the item view from the ViewPager
        ((ViewPager) container).removeView((LinearLayout) object);

    }

    /**
     * onItemSelected receives taps on the card body and onViewRating receives taps on the rating
     * link.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(RTAppointmentHistoryResponse.Appointments item);
        void onViewRating(RTAppointmentHistoryResponse.Appointments item);
        void onRateNow(RTAppointmentHistoryResponse.Appointments item);
    }
}
