/*
 * Spinner adapter over a list of RTCities that shows each name in English or Arabic according to
 * the stored language. getView fills the closed spinner, reusing rows through a ViewHolder kept in
 * the view tag. getDropDownView inflates a new row each time and sends taps to the
 * StoreSpinnerListener. The list passed to the constructor is also handed to the ArrayAdapter
 * superclass, and the count and items are read from it.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTCities;
import com.welvalia.redtag.fragments.RTFeedbackFragment;
import com.welvalia.redtag.fragments.RTOffersFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTCityAdapter extends ArrayAdapter<RTCities> {
    private Context context;
    private RTFeedbackFragment rtFeedbackFragment;
    private RTOffersFragment rtOffersFragment;
    private LayoutInflater mInflater;
    private
    List<RTCities> cittList;
    /**
     * Set through setListener; drop-down taps call it directly, so it must be set before the list
     * opens.
     */
    StoreSpinnerListener listener;

    public RTCityAdapter(Context context, int textViewResourceId, List<RTCities> objects, RTOffersFragment rtOffersFragment, RTFeedbackFragment rtFeedbackFragment) {
        super(context, textViewResourceId, objects);
        this.context = context;
        cittList = objects;
        this.rtOffersFragment = rtOffersFragment;
        this.rtFeedbackFragment = rtFeedbackFragment;
        mInflater = LayoutInflater.from(context);
    }

    public void setListener(StoreSpinnerListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return cittList.size();
    }

    @Override
    public RTCities getItem(int i) {

        return cittList.get(i);

    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // convertView is ignored and the row is inflated fresh on every call.
        final RTCities city = cittList.get(position);
            /* inflate the spinner item layout */
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView countryText = (TextView) convertView.findViewById(R.id.country_text);
        countryText.setTextColor(Color.BLACK);

        // A null language falls back to name_en; Arabic, in any case, picks name_ar.
        String cityName = RTPreferenceUtils.getLanguage(context) == null ? city.getName_en() : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? city.getName_ar() : city.getName_en();
        countryText.setText(cityName);
        // A tap reports the city for this row straight to the listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(city);
            }
        });


        return countryText;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RTCities city = cittList.get(position);
        RTCityAdapter.ViewHolder holder;
        // Inflates without a parent the first time and keeps the holder in the tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, null);
            holder = new RTCityAdapter.ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (RTCityAdapter.ViewHolder) convertView.getTag();
        }
        String cityName = RTPreferenceUtils.getLanguage(context) == null ? city.getName_en() : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? city.getName_ar() : city.getName_en();

        holder.locationName.setText(cityName);
        holder.locationName.setTextColor(Color.BLACK);
        return convertView;
    }


    class ViewHolder {
        public TextView locationName;

        public ViewHolder(View itemView) {
            locationName = (TextView) itemView.findViewById(R.id.country_text);
        }

    }

    public interface StoreSpinnerListener {
        void onItemClick(RTCities city);
    }
}
