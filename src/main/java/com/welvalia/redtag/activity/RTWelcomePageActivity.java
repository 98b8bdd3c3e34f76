/*
 * Shows the welcome screen. It slides a welcome message in, and only when that animation ends does
 * it fade in the sign-in and register block. A tap on sign in or register opens country selection
 * with a flag recording which button was used, and back closes the screen.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.welvalia.redtag.R;
import com.facebook.FacebookSdk;

/**
 * The Class RTWelcomePageActivity.
 * 
 */
public class RTWelcomePageActivity extends RTBaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised right after the base class set-up and before the layout is
		// inflated.
		FacebookSdk.sdkInitialize(activityContext);
		setContentView(R.layout.activity_welcome);

		initViews();
		setOnClickListener();
		
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {

		// The sign-in and register block is revealed only from onAnimationEnd of this animation,
		// so it stays hidden until the welcome message has finished moving up.
		final Animation animMessageUp = AnimationUtils.loadAnimation(activityContext, R.anim.welcome_up);
		animMessageUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				Animation animFadeIn = AnimationUtils.loadAnimation(activityContext, R.anim.fade_in);
				LinearLayout container = (LinearLayout) findViewById(R.id.sign_in_reg_layout);
				container.setVisibility(View.VISIBLE);
				container.startAnimation(animFadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		LinearLayout messageContainer = (LinearLayout) findViewById(R.id.welcome_layout);
		messageContainer.setVisibility(View.VISIBLE);
		messageContainer.startAnimation(animMessageUp);

	}

	/**
	 * Sets the on click listener.
	 */
	private void setOnClickListener() {
		findViewById(R.id.sign_in).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sign_in:
			goCountrySelectView(false);
			break;

		case R.id.register:
			goCountrySelectView(true);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Go country select view.
	 */
	private void goCountrySelectView(boolean isFromRegister) {
		// Wraps a copy of an intent aimed at RTSelectCountryActivity; IS_FROM_REGISTER is true for
		// the register button and false for sign in.
		Intent intent = new Intent(
				new Intent(this, RTSelectCountryActivity.class));
		intent.putExtra("IS_FROM_REGISTER", isFromRegister);
		// setFlags replaces every flag, so it must run before addFlags or CLEAR_TOP would be lost;
		// NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.overridePendingTransition(0, 0);
	}
}
