/*
 * Shows a five-page introductory pager with an ink page indicator and one button that either moves
 * to the next page or, on the last page, opens the welcome page and closes this activity.
 * currentPosition is kept in step only by the page-change listener, and both the button label and
 * the click handler compare it with the last index of fragments. Swiping and pressing the button
 * share that state, so the label reads close whenever the last page is shown.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.adapter.RTDashBoardPagerAdapter;
import com.welvalia.redtag.fragments.RTARAnimationFragment;
import com.welvalia.redtag.fragments.RTEranRewardsAnimationFragment;
import com.welvalia.redtag.fragments.RTFeedbackAnimationFragment;
import com.welvalia.redtag.fragments.RTReferFriendAnimationFragment;
import com.welvalia.redtag.fragments.RTShakeAnimationFragment;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.List;
import java.util.Vector;

public class RTDashBoardActivity extends RTBaseActivity implements View.OnClickListener {
	private ViewPager dashboardPager;
	private InkPageIndicator inkPageIndicator;
	private RTDashBoardPagerAdapter rtDashBoardPagerAdapter;
	/**
	 * Updated only by onPageSelected, whether the page changed by swipe or by setCurrentItem from
	 * the button.
	 */
	private int currentPosition = 0;
	private boolean isFromRegister = false;

	/**
	 * Page order here is the order shown; the last entry decides when the button reads close and
	 * leads to the welcome page.
	 */
	List<Fragment> fragments = new Vector<Fragment>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromRegister = getIntent().getBooleanExtra("IS_FROM_REGISTER", false);
		setContentView(R.layout.activity_dashboard);
		initViews();
		setOnClickListener();
	}

	private void initViews() {
		fragments.add(new RTARAnimationFragment());
		fragments.add(new RTReferFriendAnimationFragment());
		fragments.add(new RTEranRewardsAnimationFragment());
		fragments.add(new RTShakeAnimationFragment());
		fragments.add(new RTFeedbackAnimationFragment());

		dashboardPager = (ViewPager) findViewById(R.id.dashboard_pager);
		rtDashBoardPagerAdapter = new RTDashBoardPagerAdapter(getSupportFragmentManager(), fragments);
		dashboardPager.setAdapter(rtDashBoardPagerAdapter);
		// ViewPager raises values below 1 to 1, so neighbouring pages are still kept in memory.
		dashboardPager.setOffscreenPageLimit(0);

		inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
		inkPageIndicator.setViewPager(dashboardPager);
		dashboardPager.setCurrentItem(0);
		dashboardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// With five pages, selecting position 4 sets the button to close; any other
				// position shows next.
				if (position == fragments.size() - 1) {
					((TextView) findViewById(R.id.dash_board_next)).setText(getString(R.string.close));
				} else {
					((TextView) findViewById(R.id.dash_board_next)).setText(getString(R.string.next));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setOnClickListener() {
		findViewById(R.id.dash_board_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.dash_board_next) {
			// With five pages, position 4 opens the welcome page; from position 2,
			// setCurrentItem(3) fires onPageSelected, which updates currentPosition and the label.
			if ((fragments.size() - 1) == currentPosition) {
				Intent intent = new Intent(this, RTWelcomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// CLEAR_TOP removes any activities above an existing welcome page instance in the
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Zero animations suppress the transition for this switch, matching the
				// NO_ANIMATION flag on the intent.
				overridePendingTransition(0, 0);
				finish();
			} else {
				dashboardPager.setCurrentItem(currentPosition + 1);
			}
		}
	}
}
