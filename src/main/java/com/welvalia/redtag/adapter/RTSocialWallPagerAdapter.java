/*
 * Pages through a list of strings in a ViewPager, one text view per page. Each page is inflated
 * without attaching, added to the pager by hand and returned as its own key. isViewFromObject
 * therefore compares by identity, and destroyItem removes that same view. The casts need the
 * layout's root to be a RelativeLayout and the container to be a ViewPager.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;

import java.util.List;

public class RTSocialWallPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> pagerStrings;
    private LayoutInflater inflater;

    public RTSocialWallPagerAdapter(Context context, List<String> pagerStrings) {
        this.context = context;
        this.pagerStrings = pagerStrings;
    }

    @Override
    public int getCount() {
        return pagerStrings.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.adapter_wall_pager_items, container, false);
        TextView mainText = (TextView) itemView.findViewById(R.id.social_wall_pager_text);
        mainText.setText(pagerStrings.get(position));

        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
