/*
 * Shows marital status strings in a list, one per row in the custom_cell_country_code layout. Rows
 * are recycled through a holder that caches each row's single text view. getItem returns null and
 * getItemId returns 0 for every position. The text shown at a position comes straight from the
 * list passed in.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;

import java.util.List;

public class RTMaritalListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so the row count and texts follow the list's current contents.
     */
    private List<String> popUpContentsMaritalStatus;

    public RTMaritalListAdapter(Context context, List<String> maritalStatus) {
        this.context = context;
        this.popUpContentsMaritalStatus = maritalStatus;
    }

    @Override
    public int getCount() {
        return popUpContentsMaritalStatus.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListHolder viewHolder = null;

        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the row to it; the adapter's caller places the returned row.
        if (convertView == null) {
            viewHolder = new ListHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.custom_cell_country_code, parent, false);
            viewHolder.countryCodeTextView = (TextView) convertView.findViewById(R.id.countryCodeTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListHolder) convertView.getTag();
        }

        // Position indexes the list directly, so it must be below the list's size.
        viewHolder.countryCodeTextView.setText(popUpContentsMaritalStatus.get(position));

        return convertView;
    }


    private class ListHolder {

        private TextView countryCodeTextView;
    }
}
