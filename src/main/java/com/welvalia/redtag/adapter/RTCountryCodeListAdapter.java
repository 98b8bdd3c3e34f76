/*
 * BaseAdapter that lists RTNationality entries by title, in Arabic when the stored language is
 * Arabic and otherwise in English. Rows are reused through a ListHolder kept in each view's tag.
 * The list can be swapped with setCountry and read back with getCountry.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTNationalityResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTCountryCodeListAdapter extends BaseAdapter {
    List<RTNationalityResponse.RTNationality> countryList;
    private Context context;

    public RTCountryCodeListAdapter(Context context, List<RTNationalityResponse.RTNationality> countryList) {
        this.context = context;
        this.countryList = countryList;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setCountry(List<RTNationalityResponse.RTNationality> countryCodeModel) {
        this.countryList = countryCodeModel;
    }

    public List<RTNationalityResponse.RTNationality> getCountry() {
        return this.countryList;
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public String getItem(int i) {
        // Always returns null, and getItemId always returns 0; entries are reached through
        // getCountry.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    private class
    ListHolder {
        private TextView countryCodeTextView;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListHolder listHolder;
        // Inflates only when no recycled view exists, keeping the holder in the tag for later
        // calls.
        if (view == null) {
            listHolder = new ListHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_cell_country_code, viewGroup, false);
            listHolder.countryCodeTextView = (TextView) view.findViewById(R.id.countryCodeTextView);
            view.setTag(listHolder);


        } else {
            listHolder = (ListHolder) view.getTag();
        }

        // A null language falls back to getTitle; Arabic, in any case, picks getTitleAr.
        String countryName = RTPreferenceUtils.getLanguage(context) == null ? countryList.get(i).getTitle() :
                RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? countryList.get(i).getTitleAr() :
                        countryList.get(i).getTitle();
        listHolder.countryCodeTextView.setText(countryName);
        return view;
    }
}
