/*
 * Shows appointment time slots as tappable chips with single selection. Each item's
 * slotAvailability decides whether its chip is inactive grey. The item's selected flag decides
 * between the filled and outlined red styles. A tap on an available slot first reports it to the
 * listener, then moves the selected flag to that item and redraws the list.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.utils.RTUtils;

import java.util.List;

/**
 * Appointment Slot Adapter
 */
public class RTAppointmentSlotAdapter extends RecyclerView.Adapter<RTAppointmentSlotAdapter.ViewHolder> {
    /**
     * The selected flags on these items are the selection state; the click handler clears them all
     * before setting one.
     */
    private List<RTAppointmentHistoryResponse.Appointments> appointments;
    private Context context;
    private int lastPosition = -1;
    private RTAppointmentSlotAdapter.OnItemSelectedListener listener;

    public RTAppointmentSlotAdapter(Context context, List<RTAppointmentHistoryResponse.Appointments> appointments) {
        this.context = context;
        this.appointments = appointments;
    }

    /**
     * Set OnItemSelectedListener.
     * @param listener RTAppointmentSlotAdapter.OnItemSelectedListener
     */
    public void setListener(final RTAppointmentSlotAdapter.OnItemSelectedListener listener) {
        // Must be set before an available slot is tapped, since the click handler calls it
        // directly.
        this.listener = listener;
    }

    @Override
    public RTAppointmentSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_slots, parent, false);
        return new RTAppointmentSlotAdapter.ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(RTAppointmentSlotAdapter.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(final RTAppointmentSlotAdapter.ViewHolder holder, final int position) {
        final RTAppointmentHistoryResponse.Appointments appointmentData = appointments.get(position);

       // The start time is shown as received, without the getLocaltime conversion the history list
       // applies.
       RTUtils.setValueToView(holder.startTime, appointmentData.getStartTime());
        // Availability 0 draws a grey, inactive chip; otherwise the selected flag picks the filled
        // red style or the red outline with normal text colour.
        if(appointmentData.getSlotAvailability() == 0) {
            holder.startTime.setBackground(context.getDrawable(R.drawable.gray_border));
            holder.startTime.setTextColor(RTUtils.getColor(context, R.color.light_grey));
        } else {
            if(!appointmentData.isSelected()) {
                holder.startTime.setBackground(context.getDrawable(R.drawable.red_border));
                holder.startTime.setTextColor(RTUtils.getColor(context, R.color.text_color));
            } else {
                holder.startTime.setBackground(context.getDrawable(R.drawable.red_border_filled));
                holder.startTime.setTextColor(RTUtils.getColor(context, R.color.white));
            }
        }

        holder.startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unavailable slots ignore taps, so neither the listener nor the selection is
                // touched.
                if(appointmentData.getSlotAvailability() == 0) {
                    return;
                }

                // The listener hears of the slot before the flags change. All flags are then
                // cleared and this position is set; tapping the third of four slots leaves false,
                // false, true, false. notifyDataSetChanged then restyles every visible chip.
                listener.onItemSelected(appointmentData);

                for(int i = 0; i < appointments.size(); i++) {
                    appointments.get(i).setSelected(false);
                }

                appointments.get(position).setSelected(true);

                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView startTime;


        public ViewHolder(View view) {
            super(view);
            startTime = (TextView) view.findViewById(R.id.startTime);

        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RTAppointmentHistoryResponse.Appointments item);
    }
}
