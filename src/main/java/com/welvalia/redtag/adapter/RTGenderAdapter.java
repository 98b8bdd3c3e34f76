/*
 * Backs a gender spinner from a string array, showing each entry in spinner_item. The closed view
 * reuses rows through a ViewHolder, and each open-list entry gets a freshly inflated row with
 * black text. Of the three screens passed in, only the edit-profile fragment is acted on. A
 * drop-down click forwards the chosen string to it, and only when no register activity was given.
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
import com.welvalia.redtag.activity.RTRegisterActivity;
import com.welvalia.redtag.fragments.RTEditProfileFragment;
import com.welvalia.redtag.fragments.RTFeedbackFragment;

public class RTGenderAdapter extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater mInflater;
    private RTEditProfileFragment rtEditProfileFragment;
    private RTRegisterActivity rtRegisterActivity;
    private RTFeedbackFragment rtFeedbackFragment;

    /**
     * This is the array handed to the superclass, and each lookup by position expects a value from
     * 0 to length minus 1.
     */
    private String[] genderList;

    public RTGenderAdapter(Context context, int textViewResourceId, String[] genderList,RTRegisterActivity rtRegisterActivity,
                           RTEditProfileFragment rtEditProfileFragment, RTFeedbackFragment rtFeedbackFragment) {
        super(context, textViewResourceId, genderList);
        this.context = context;
        this.genderList = genderList;
        mInflater = LayoutInflater.from(context);
        this.rtEditProfileFragment = rtEditProfileFragment;
        this.rtRegisterActivity = rtRegisterActivity;
        this.rtFeedbackFragment = rtFeedbackFragment;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A new row gets its holder stored as a tag, and a recycled row reads that tag back
        // instead of searching its views again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.country = (TextView) convertView.findViewById(R.id.country_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.country.setText(genderList[position]);

        return convertView;
    }

    @Override
    public int getCount() {
        return genderList.length;
    }

    // This is used to access the Item.
    @Override
    public String getItem(int position) {
        return genderList[position];
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView textView = (TextView) v.findViewById(R.id.country_text);
        textView.setTextColor(Color.BLACK);
        // Each drop-down row is inflated fresh rather than recycled, so the listener set below
        // always uses this call's position.
        textView.setText(genderList[position]);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a register activity is present, the click does nothing here. With a null
                // activity, a non-null edit-profile fragment and position 1, the fragment receives
                // genderList[1].
                if(rtRegisterActivity==null && rtEditProfileFragment != null)
                    rtEditProfileFragment.setGenderData(genderList[position]);
            }
        });

        return textView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so index 0 reports id 0.
        return position;
    }

    static class ViewHolder {
        TextView country;

        public ViewHolder(View view) {
            country = (TextView) view.findViewById(R.id.country_text);
        }
    }
}
