/*
 * Backs a spinner of feedback subcategories, showing each subcategory title as given, with no
 * trimming, in the spinner_item layout. The closed spinner reuses rows through a tagged
 * ViewHolder, while each drop-down entry gets a freshly inflated black-text row. Clicking a
 * drop-down row passes that subcategory object to the feedback fragment's setSubCategory.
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
import com.welvalia.redtag.api.response.RTFeedbackCategoryResponse;
import com.welvalia.redtag.fragments.RTFeedbackFragment;

import java.util.List;

public class RTFeedbackSubCategoryAdapter extends ArrayAdapter<RTFeedbackCategoryResponse.RTFeedbackSubcat> {

    private Context context;
    private LayoutInflater mInflater;
    private RTFeedbackFragment rtFeedbackFragment;

    /**
     * This is the list also given to the superclass; count, items and both row builders read it
     * directly, so positions must stay within its size.
     */
    List<RTFeedbackCategoryResponse.RTFeedbackSubcat> subcatList;

    public RTFeedbackSubCategoryAdapter(Context context, int textViewResourceId, List<RTFeedbackCategoryResponse.RTFeedbackSubcat> subcatList, RTFeedbackFragment rtFeedbackFragment) {
        super(context, textViewResourceId, subcatList);
        this.context = context;
        this.subcatList = subcatList;
        mInflater = LayoutInflater.from(this.context);
        this.rtFeedbackFragment = rtFeedbackFragment;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates only when nothing can be recycled, and tags the row with its holder so a reused
        // row finds its text view without searching again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.subCategory = (TextView) convertView.findViewById(R.id.country_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.subCategory.setText(subcatList.get(position).getTitle());

        return convertView;
    }

    @Override
    public int getCount() {
        return subcatList.size();
    }

    // This is used to access the Item.
    @Override
    public RTFeedbackCategoryResponse.RTFeedbackSubcat getItem(int position) {
        return subcatList.get(position);
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup parent) {
        // The drop-down row is built fresh on every call, so its listener always refers to the
        // position of this call.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.spinner_item, parent, false);

        TextView textView = (TextView) v.findViewById(R.id.country_text);
        textView.setTextColor(Color.BLACK);
        textView.setText(subcatList.get(position).getTitle());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the whole subcategory object for the clicked position.
                rtFeedbackFragment.setSubCategory(subcatList.get(position));
            }
        });

        return textView;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so for example the third row always reports id 2.
        return position;
    }

    static class ViewHolder {
        TextView subCategory;

        public ViewHolder(View view) {
            subCategory = (TextView) view.findViewById(R.id.country_text);
        }
    }
}
