/*
 * Lists stores in a ListView, each row showing the store name in the language stored in
 * preferences and, when stores carry a location, a distance in whole kilometres. Whether distances
 * show is decided once at construction from the first store and then applies to every row. Tapping
 * a row opens a map app through a geo URI that centres on the store's coordinates and labels the
 * pin with its name. Rows are recycled through a tagged holder, so text and listener are reset on
 * every bind.
 */
package com.welvalia.redtag.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTFindStoreListAdapter extends BaseAdapter {

    private List<RTStoreResponse.RTStore> rtStores;
    private Context context;
    /**
     * Read from the first store only, so the constructor needs a non-empty list; with an empty
     * list get(0) throws.
     */
    private boolean isLocationAvailable;

    public RTFindStoreListAdapter(Context context, List<RTStoreResponse.RTStore> rtStores) {
        this.context = context;
        this.rtStores = rtStores;
        this.isLocationAvailable = rtStores.get(0).isLocationAvailable();
    }

    @Override
    public int getCount() {
        return rtStores.size();
    }

    @Override
    public RTStoreResponse.RTStore getItem(int position) {
        return rtStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and kept as its tag, and the line after the
        // branch reads it back for both new and recycled rows.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_store_list, null);
            StoreLocateListViewHolder storeLocateListViewHolder = new StoreLocateListViewHolder(convertView);
            convertView.setTag(storeLocateListViewHolder);
        }
        StoreLocateListViewHolder holder = (StoreLocateListViewHolder) convertView.getTag();

        if(isLocationAvailable) {
            // The distance is divided by 1000 and cast to int, which truncates: 2500 shows as "2"
            // followed by the km string, and 999 shows as "0".
            holder.distance.setText((int) (getItem(position).getDistance() / 1000.0) + context.getResources().getString(R.string.km));
        }else{
            // Cleared explicitly because a recycled row may still show another store's distance.
            holder.distance.setText("");
        }
        // A null language falls back to the default name; only "Arabic", in any letter case, picks
        // the Arabic name, and any other value uses the default name.
        String storeName = RTPreferenceUtils.getLanguage(context)==null?getItem(position).getStoreName() : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? getItem(position).getArabicStoreName() : getItem(position).getStoreName();
        holder.locationName.setText(storeName);

        // The listener is set again on every bind, so a recycled row opens the store now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app handles the geo intent, the ActivityNotFoundException is
                // caught and the tap does nothing.
                try {
                    String lattitide = rtStores.get(position).getLattitide();
                    String longitude = rtStores.get(position).getLongitude();
                    String name = RTPreferenceUtils.getLanguage(context)==null?rtStores.get(position).getStoreName() : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? rtStores.get(position).getArabicStoreName() : rtStores.get(position).getStoreName();
                    // With latitude 25.2 and longitude 55.3 the URI reads
                    // geo:25.2,55.3?q=25.2,55.3(name), with the name URI-encoded, which asks the
                    // map app to place a labelled pin at that spot.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:" + lattitide + "," + longitude + "?q=" + lattitide + "," + longitude + "(" + Uri.encode(name) + ")"));
                    context.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                }

            }
        });

        return convertView;
    }

    class StoreLocateListViewHolder {
        public TextView locationName;
        public TextView distance;

        public StoreLocateListViewHolder(View view) {
            locationName = (TextView) view.findViewById(R.id.name);
            distance = (TextView) view.findViewById(R.id.distance);
        }
    }
}
