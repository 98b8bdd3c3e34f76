/*
 * Backs a spinner of feedback categories, showing each category's trimmed title in the
 * spinner_item layout. getView reuses rows through a tagged ViewHolder for the closed spinner.
 * getDropDownView builds a fresh black-text row for every entry in the open list. Clicking a
 * drop-down row hands that category object to the feedback fragment given at construction, so the
 * fragment learns the choice through setCategory.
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
import com.welvalia.redtag.api.response.RTFeedbackCategoryResponse;
import com.welvalia.redtag.fragments.RTEditProfileFragment;
import com.welvalia.redtag.fragments.RTFeedbackFragment;

import java.util.List;

public class RTFeedbackCategoryAdapter extends ArrayAdapter<RTFeedbackCategoryResponse.RTFeedbackCategory> {

    private Context context;
    private LayoutInflater mInflater;
    private RTEditProfileFragment rtEditProfileFragment;
    private RTRegisterActivity rtRegisterActivity;
    private RTFeedbackFragment rtFeedbackFragment;

    /**
     * This is the same list passed to the superclass, and getCount, getItem and both view methods
     * index into it, so every position must be below its current size.
     */
    List<RTFeedbackCategoryResponse.RTFeedbackCategory> rtFeedbackCategories;

    public RTFeedbackCategoryAdapter(Context context, int textViewResourceId, List<RTFeedbackCategoryResponse.RTFeedbackCategory> rtFeedbackCategories, RTFeedbackFragment rtFeedbackFragment) {
        super(context, textViewResourceId, rtFeedbackCategories);
        this.context = context;
        this.rtFeedbackCategories = rtFeedbackCategories;
        mInflater = LayoutInflater.from(context);
        this.rtFeedbackFragment = rtFeedbackFragment;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A null convertView means there is no recycled row, so one is inflated and its holder
        // stored as the tag; later binds of that row then skip the view lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.category = (TextView) convertView.findViewById(R.id.country_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Surrounding whitespace is trimmed before display, so a title of " Shoes " shows as
        // "Shoes".
        viewHolder.category.setText(rtFeedbackCategories.get(position).getTitle().trim());

        return convertView;
    }

    @Override
    public int getCount() {
        return rtFeedbackCategories.size();
    }

    // This is used to access the Item.
    @Override
    public RTFeedbackCategoryResponse.RTFeedbackCategory getItem(int position) {
        return rtFeedbackCategories.get(position);
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup parent) {
        // Each drop-down row is inflated anew with the parent's context rather than recycled, so
        // the click listener below always captures this call's position.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView textView = (TextView) v.findViewById(R.id.country_text);
        textView.setTextColor(Color.BLACK);
        textView.setText(rtFeedbackCategories.get(position).getTitle().trim());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category object itself, not its title, so the fragment gets the whole
                // response entry for the chosen row.
                rtFeedbackFragment.setCategory(rtFeedbackCategories.get(position));
            }
        });

        return textView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they stay tied to an item only while the list order
        // stays the same.
        return position;
    }

    static class ViewHolder {
        TextView category;

        public ViewHolder(View view) {
            category = (TextView) view.findViewById(R.id.country_text);
        }
    }
}
