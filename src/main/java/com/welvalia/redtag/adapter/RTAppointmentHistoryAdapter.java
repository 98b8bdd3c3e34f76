/*
 * Binds a list of appointments to recycled RecyclerView rows. Each row shows the store name
 * (Arabic or default by saved language), date, start time and a status badge. A rating row appears
 * only for completed appointments. Row taps and rating-link taps go to the listener set through
 * setListener. Because holders are reused, every bind rewrites the views it depends on, and the
 * status message visibility is reset on each bind.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.kikt.view.CustomRatingBar;

import java.util.List;

/**
 * Appointment History Adapter
 */
public class RTAppointmentHistoryAdapter extends RecyclerView.Adapter<RTAppointmentHistoryAdapter.ViewHolder> {
    /**
     * Shared with the caller: addDataAndNotify clears and refills this same list object, so the
     * list passed to the constructor or setAppointments changes too.
     */
    private List<RTAppointmentHistoryResponse.Appointments> appointments;
    private Context context;
    private int lastPosition = -1;
    private RTAppointmentHistoryAdapter.OnItemSelectedListener listener;

    public RTAppointmentHistoryAdapter(Context context, List<RTAppointmentHistoryResponse.Appointments> appointments) {
        this.context = context;
        this.appointments = appointments;
    }

    /**
     * Set the appointment history.
     * @param appointments appointments
     */
    public void setAppointments(List<RTAppointmentHistoryResponse.Appointments> appointments) {
        // Only swaps the reference; nothing is redrawn until the adapter is notified.
        this.appointments = appointments;
    }

    /**
     * Set OnItemSelectedListener.
     * @param listener RTAppointmentHistoryAdapter.OnItemSelectedListener
     */
    public void setListener(final RTAppointmentHistoryAdapter.OnItemSelectedListener listener) {
        // Must be set before any row is tapped, since both click handlers call the listener
        // directly.
        this.listener = listener;
    }

    /**
     * Replaces the rows with the contents of list in place and redraws them all; an empty list
     * leaves no rows.
     */
    public void addDataAndNotify(List<RTAppointmentHistoryResponse.Appointments> list) {
        appointments.clear();
        appointments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RTAppointmentHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_appoinments, parent, false);
        return new RTAppointmentHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(RTAppointmentHistoryAdapter.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(final RTAppointmentHistoryAdapter.ViewHolder holder, final int position) {
        // The click handlers capture this appointment object, so a tap reports the item bound to
        // the row at that moment.
        final RTAppointmentHistoryResponse.Appointments appointmentData = appointments.get(position);
        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(appointmentData);
            }
        });

        holder.rateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewRating(appointmentData);
            }
        });

        // Only completed appointments (status 4) show the rating row; the others use INVISIBLE,
        // which keeps the row's layout space.
        if (appointmentData.getStatus() == 4) {
            holder.ratingBarContainer.setVisibility(View.VISIBLE);

                // isReviewed 1 shows the user's stored rating under the view label; any other
                // value shows zero stars with the review prompt, both underlined.
                if(appointmentData.getIsReviewed() == 1) {
                    holder.rateAction.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.rateAction.setText(Html.fromHtml(context.getString(R.string.view_uderLined)));
                    holder.ratingBar.setStars(appointmentData.getUserRating());
                } else {
                    holder.rateAction.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.rateAction.setText(Html.fromHtml(context.getString(R.string.review)));
                    holder.ratingBar.setStars(Float.parseFloat("0"));
                }


        } else {
            holder.ratingBarContainer.setVisibility(View.INVISIBLE);
        }

        RTUtils.setValueToView(holder.date, RTUtils.getDateOnly(appointmentData.getDate()));
        RTUtils.setValueToView(holder.startTime, RTUtils.getLocaltime(appointmentData.getStartTime()));

        // The Arabic store name is used only when the saved language equals "Arabic" exactly; any
        // other value uses the default name.
        if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
            RTUtils.setValueToView(holder.storeName, appointmentData.getStoreNameArabic());
        } else {
            RTUtils.setValueToView(holder.storeName, appointmentData.getStoreName());
        }

        // Status codes 1 to 5 map to pending, accepted, rejected, completed and cancelled. Each
        // code sets the label, border drawable, text colour and message together. For example,
        // status 3 gives the rejected label with a red border and red text.
        if(appointmentData.getStatus() == 1) {
            RTUtils.setValueToView(holder.status, context.getString(R.string.status_pending));
            holder.status.setBackground(context.getDrawable(R.drawable.orang_border));
            holder.status.setTextColor(RTUtils.getColor(context, R.color.theme_orang));
            RTUtils.setValueToView(holder.statusMessage, context.getString(R.string.appointment_pending_status_msg));
        } else if(appointmentData.getStatus() == 2) {
            RTUtils.setValueToView(holder.status, context.getString(R.string.status_accept));
            holder.status.setBackground(context.getDrawable(R.drawable.green_border));
            holder.status.setTextColor(RTUtils.getColor(context, R.color.theme_green));
            RTUtils.setValueToView(holder.statusMessage, context.getString(R.string.appointment_status_accepted_msg));
        } else if(appointmentData.getStatus() == 3) {
            RTUtils.setValueToView(holder.status, context.getString(R.string.status_rejected));
            holder.status.setBackground(context.getDrawable(R.drawable.red_border));
            holder.status.setTextColor(RTUtils.getColor(context, R.color.theme_red));
            RTUtils.setValueToView(holder.statusMessage, context.getString(R.string.appointment_status_rejected_msg));
        } else if(appointmentData.getStatus() == 4) {
            RTUtils.setValueToView(holder.status, context.getString(R.string.status_completed));
            holder.status.setBackground(context.getDrawable(R.drawable.blue_border));
            holder.status.setTextColor(RTUtils.getColor(context, R.color.theme_blue));
            RTUtils.setValueToView(holder.statusMessage, context.getString(R.string.appointment_status_completed_msg));
        } else if(appointmentData.getStatus() == 5) {
            RTUtils.setValueToView(holder.status, context.getString(R.string.status_canceled));
            holder.status.setBackground(context.getDrawable(R.drawable.red_border));
            holder.status.setTextColor(RTUtils.getColor(context, R.color.theme_red));
            RTUtils.setValueToView(holder.statusMessage, context.getString(R.string.appointment_canceled));
        }

        // A pending appointment whose date checkAvailable rejects has its status message hidden;
        // every other row shows it, also when the holder hid it for an earlier item.
        holder.statusMessage.setVisibility(View.VISIBLE);
        if(!RTUtils.checkAvailable(appointmentData.getDate())) {
            if(appointmentData.getStatus() == 1) {
                holder.statusMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView storeName, status, startTime, date, statusMessage, rateAction;
        Button cancelAppointment;
        View mainContainer, bottomDivider, ratingBarContainer;
        private CustomRatingBar ratingBar;


        public ViewHolder(View view) {
            super(view);

            storeName = (TextView) view.findViewById(R.id.storeName);
            date = (TextView) view.findViewById(R.id.visit_date);
            startTime = (TextView) view.findViewById(R.id.visit_time);
            status = (TextView) view.findViewById(R.id.status);
            mainContainer = view.findViewById(R.id.main_container);
            statusMessage = (TextView) view.findViewById(R.id.statusMsg);
            bottomDivider = view.findViewById(R.id.bottomDivider);
            ratingBar = (CustomRatingBar) view.findViewById(R.id.rating);
            ratingBarContainer = view.findViewById(R.id.startContainer);
            rateAction = (TextView) view.findViewById(R.id.rateAction);

            // For the Arabic setting the rating bar is mirrored horizontally by scaleX -1, so its
            // stars run from the right, and it is shifted one pixel along x.
            if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
                ratingBar.setScaleX(-1);
                ratingBar.setScaleY(1);
                ratingBar.setTranslationX(1);
            }
        }
    }

    /**
     * onItemSelected receives taps on the row body and onViewRating receives taps on the rating
     * link.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(RTAppointmentHistoryResponse.Appointments item);
        void onViewRating(RTAppointmentHistoryResponse.Appointments item);
        void onRateNow(RTAppointmentHistoryResponse.Appointments item);
    }
}
