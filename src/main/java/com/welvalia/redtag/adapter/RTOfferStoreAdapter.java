/*
 * Supplies a spinner with store names, picking the Arabic name when the saved language is Arabic
 * and the default name otherwise. The closed view reuses rows through a ViewHolder tag, and each
 * drop-down row is built fresh with a click handler. A click hands the chosen store to the offers
 * fragment if one was given, else to the feedback fragment, and then, separately, to any
 * StoreSpinnerListener set through setListener.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.fragments.RTFeedbackFragment;
import com.welvalia.redtag.fragments.RTOffersFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTOfferStoreAdapter extends ArrayAdapter<RTStoreResponse.RTStore> {
    private Context context;
    private List<RTStoreResponse.RTStore> storeArrayList;
    private RTOffersFragment rtOffersFragment;
    private RTFeedbackFragment rtFeedbackFragment;
    private LayoutInflater mInflater;

    /**
     * May be called at any time, since the click handler reads the field only when a row is
     * clicked; passing null stops the callback.
     */
    public void setListener(StoreSpinnerListener listener) {
        this.listener = listener;
    }

    StoreSpinnerListener listener;

    public interface StoreSpinnerListener {
        void onItemClick(RTStoreResponse.RTStore store);
    }

    /**
     * Either fragment may be null; when both are given, only rtOffersFragment receives selections.
     */
    public RTOfferStoreAdapter(Context context, int textViewResourceId, List<RTStoreResponse.RTStore> storeArrayList, RTOffersFragment rtOffersFragment, RTFeedbackFragment rtFeedbackFragment) {
        super(context, textViewResourceId, storeArrayList);
        this.context = context;
        this.storeArrayList = storeArrayList;
        this.rtOffersFragment = rtOffersFragment;
        this.rtFeedbackFragment = rtFeedbackFragment;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return storeArrayList.size();
    }

    @Override
    public RTStoreResponse.RTStore getItem(int i) {
        return storeArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        public TextView locationName;

        public ViewHolder(View convertView) {
            locationName = (TextView) convertView.findViewById(R.id.country_text);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final RTStoreResponse.RTStore location = storeArrayList.get(i);
        ViewHolder holder;

        // No recycled row is available, so a new one is inflated and its holder kept in the tag
        // for later reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null language gives getStoreName; "Arabic" in any case, such as "ARABIC", gives
        // getArabicStoreName; any other value gives getStoreName.
        final String displayValue = RTPreferenceUtils.getLanguage(context) == null ? location.getStoreName()
                : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? location.getArabicStoreName()
                : location.getStoreName();

        holder.locationName.setText(displayValue);
        // Black is set on every bind, for reused rows as well as new ones.
        holder.locationName.setTextColor(Color.BLACK);
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final RTStoreResponse.RTStore rtStore = storeArrayList.get(position);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
        TextView country_text = (TextView) itemView.findViewById(R.id.country_text);
        country_text.setTextColor(Color.BLACK);
        final String displayValue = RTPreferenceUtils.getLanguage(context) == null ? rtStore.getStoreName()
                : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? rtStore.getArabicStoreName()
                : rtStore.getStoreName();
        country_text.setText(displayValue);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment call and the listener call are independent: with rtOffersFragment
                // set and a listener registered, both receive the same store.
                if (rtOffersFragment != null)
                    rtOffersFragment.setStoreName(rtStore);
                else if (rtFeedbackFragment != null)
                    rtFeedbackFragment.setStoreName(rtStore);
                if (listener != null)
                    listener.onItemClick(rtStore);
            }
        });
        return country_text;
    }
}
