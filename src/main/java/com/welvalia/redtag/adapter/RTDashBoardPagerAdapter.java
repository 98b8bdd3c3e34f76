/*
 * Adds nothing to RTHomeImageAdapter: it passes the manager and the fragment list straight
 * through, so paging behaves exactly as it does there.
 */
package com.welvalia.redtag.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager of the onboarding pages, one page per fragment in list order.
 */
public class RTDashBoardPagerAdapter extends RTHomeImageAdapter {

    public RTDashBoardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
