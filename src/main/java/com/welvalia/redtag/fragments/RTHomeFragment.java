/*
 * Builds a pager of banner pages and moves it on a timer that the pages themselves drive. Banners
 * can arrive through setBanners before or after onCreateView, and whichever comes second builds
 * the pages, since both the view and the data are needed. Each page gets a reference back to this
 * fragment and calls switchPager when it wants the pager to move. A single main-thread Handler
 * holds at most one pending move, and onDestroyView cancels it.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTHomeImageAdapter;
import com.welvalia.redtag.api.models.RTImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The home banner pager: one RTHomePagerFragment per banner, or an RTHomePagerVideoFragment for
 * type "Video". The pages ask it to move on with switchPager once they have loaded.
 */
public class RTHomeFragment extends RTBaseFragment {

    private ViewPager bannerPager;
    private RTHomeImageAdapter bannerAdapter;
    private ArrayList<RTImages> banners;
    /**
     * Bound to the main looper, so nextBanner touches the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextBanner = new Runnable() {
        @Override
        public void run() {
            // The null checks cover a move that fires after onDestroyView cleared bannerPager, and
            // with zero or one banner nothing moves. For example, 3 banners at index 2 go to
            // (2+1)%3 = 0.
            if (bannerPager != null && bannerAdapter != null && bannerAdapter.getCount() > 1) {
                // After the last banner the pager starts again at the first.
                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerAdapter.getCount(), true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        bannerPager = (ViewPager) fragmentView.findViewById(R.id.home_banner_pager);
        // Banners that arrived before the view are shown now.
        if (banners != null) {
            setBannerPager();
        }
        return fragmentView;
    }

    /**
     * May come before or after the view is created.
     */
    public void setBanners(ArrayList<RTImages> banners) {
        this.banners = banners;
        // Before onCreateView the list is only stored, and onCreateView builds the pages from it.
        if (bannerPager != null) {
            setBannerPager();
        }
    }

    private void setBannerPager() {
        List<Fragment> pages = new Vector<Fragment>();
        for (RTImages banner : banners) {
            // An exact, case-sensitive match on "Video"; every other type, null included, becomes
            // an image page.
            if ("Video".equals(banner.getType())) {
                RTHomePagerVideoFragment videoFragment = new RTHomePagerVideoFragment();
                videoFragment.setBanner(banner);
                videoFragment.setHomeFragment(this);
                pages.add(videoFragment);
            } else {
                RTHomePagerFragment pagerFragment = new RTHomePagerFragment();
                pagerFragment.setBanner(banner);
                pagerFragment.setHomeFragment(this);
                pages.add(pagerFragment);
            }
        }
        // The child fragment manager is used because the pages live inside this fragment. Calling
        // setBanners again replaces the adapter and its pages.
        bannerAdapter = new RTHomeImageAdapter(getChildFragmentManager(), pages);
        bannerPager.setAdapter(bannerAdapter);
    }

    /**
     * Moves to the next banner after the given number of seconds. A later call replaces a pending
     * one, so only one move is ever waiting.
     */
    public void switchPager(int seconds) {
        handler.removeCallbacks(nextBanner);
        // seconds * 1000L multiplies in long, so a large count cannot overflow int. For example, 5
        // gives a 5000 ms delay, and 0 moves on the next pass of the main loop.
        handler.postDelayed(nextBanner, seconds * 1000L);
    }

    /**
     * Moves to the next banner now: a video page calls it when it is done.
     */
    public void switchPager() {
        switchPager(0);
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending move so it cannot run against a torn-down view. bannerPager is
        // nulled so nextBanner and setBanners skip the view until it is created again.
        handler.removeCallbacks(nextBanner);
        bannerPager = null;
        super.onDestroyView();
    }
}
