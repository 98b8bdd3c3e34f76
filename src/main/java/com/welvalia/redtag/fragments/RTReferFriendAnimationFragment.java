/*
 * Fills the shared dashboard_cell layout with the refer-a-friend header, message and image, so the
 * same cell layout can serve several pages. All content is set once, when the view is created.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.redtag.R;

public class RTReferFriendAnimationFragment extends RTBaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run after inflation because it looks its views up inside fragmentView.
        fragmentView = inflater.inflate(R.layout.dashboard_cell, container, false);
        initView();
        return fragmentView;
    }

    /**
     * Only forwards to the superclass, so menu visibility behaves exactly as in RTBaseFragment.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    private void initView(){
        // The casts assume these IDs are TextViews in dashboard_cell, and activityContext must
        // already be set when onCreateView runs, because strings and the drawable are resolved
        // through it.
        TextView headerTextView = (TextView) fragmentView.findViewById(R.id.dashboard_header);
        TextView messageTextView = (TextView) fragmentView.findViewById(R.id.dashboard_message);
        headerTextView.setText(activityContext.getResources().getString(R.string.dashboard_pager_refer_friend_title));
        messageTextView.setText(activityContext.getResources().getString(R.string.dashboard_pager_refer_friend_message));
        ((ImageView)fragmentView.findViewById(R.id.dashboard_image)).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.refer_a_friend_32));
    }


}
