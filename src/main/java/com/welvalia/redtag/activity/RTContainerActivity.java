/*
 * Hosts one screen chosen by an integer id from the launching intent, adding its fragment to
 * fragment_container; the intent also carries header text, a sub-category list, optional points
 * data and an animation flag. Nearly every screen is pushed with the same string as fragment tag
 * and back-stack name, and getActiveFragment relies on that match to find the top screen. Back
 * handling treats a one-entry back stack as the last screen and finishes the activity rather than
 * leaving an empty container. Public methods let hosted fragments push further screens, change the
 * header, toggle the Instagram icon or log out.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.app.RTConstants;
import com.welvalia.redtag.fragments.RTAboutUsFragment;
import com.welvalia.redtag.fragments.RTAffiliateProgramFragment;
import com.welvalia.redtag.fragments.RTAppoinmentHistoryFragment;
import com.welvalia.redtag.fragments.RTBaseFragment;
import com.welvalia.redtag.fragments.RTChekAppoinemtSlotAvailabilityFragment;
import com.welvalia.redtag.fragments.RTEditProfileFragment;
import com.welvalia.redtag.fragments.RTFAQFragment;
import com.welvalia.redtag.fragments.RTFeedbackFragment;
import com.welvalia.redtag.fragments.RTFindStoreFragment;
import com.welvalia.redtag.fragments.RTGiftCardFragment;
import com.welvalia.redtag.fragments.RTLanguageChangeFragment;
import com.welvalia.redtag.fragments.RTMyProfileFragment;
import com.welvalia.redtag.fragments.RTNotificationFragment;
import com.welvalia.redtag.fragments.RTOffersFragment;
import com.welvalia.redtag.fragments.RTReferFriendFragment;
import com.welvalia.redtag.fragments.RTSlotDetailFragment;
import com.welvalia.redtag.fragments.RTSocialWallFragment;
import com.welvalia.redtag.fragments.RTStoreViewFragment;
import com.welvalia.redtag.fragments.RTSubCategoryFragment;
import com.welvalia.redtag.fragments.RTTermsAndConditionFragment;
import com.welvalia.redtag.fragments.RTTransactionFragment;
import com.welvalia.redtag.fragments.RTTrendingFragment;
import com.welvalia.redtag.fragments.RTViewFSDescriptionFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

import java.util.ArrayList;

public class RTContainerActivity extends RTBaseActivity implements View.OnClickListener {

	/**
	 * Defaults to 0 when the extra is absent, which makes checkFragment open the profile screen.
	 */
	private int FRAGMENT_ID = 0;
	private String FRAGMENT_NAME = "";
	private String CAT_NAME = "";
	/**
	 * Only read by checkFragment for id 15.
	 */
	private ArrayList<RTImages> imageSubCat ;

	/**
	 * Read once in onCreate; when true, the same flag makes finish play the matching slide-out.
	 */
	private boolean needAnimation = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CAT_NAME = getIntent().getStringExtra("CAT_NAME");
		FRAGMENT_NAME = getIntent().getStringExtra("FRAGMENT_NAME");
		FRAGMENT_ID = getIntent().getIntExtra("FRAGMENT_ID", 0);
		// The unchecked cast assumes the sender put an ArrayList of RTImages; when the extra is
		// absent the field is null.
		imageSubCat = (ArrayList<RTImages>) getIntent().getSerializableExtra("SUB_CAT_LIST");
		needAnimation = getIntent().getBooleanExtra("NEED_ANIMATION", false);

		// Content must be set before initViews and the listeners, which look up header views in
		// this layout.
		setContentView(R.layout.activity_container);
		if (needAnimation) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.staystill);
		}

		// Points are stored before checkFragment runs, so id 6 passes them to the transaction
		// screen; if the extra is missing or null, myPointData stays null.
		if(getIntent() != null && getIntent().hasExtra("points") && getIntent().getExtras().getSerializable("points")
         != null){
			myPointData = (RTMyPointsResponse.TFMyPoints) getIntent().getExtras().getSerializable("points");
		}

		initViews();
		setOnClickListener();
		checkFragment();

		// Registered after the first screen is added, so the header change it makes applies on
		// later back-stack changes.
		fragmentBackStackListener();
	}

	/**
	 * Id 13 hides the info button and keeps the Instagram icon only while Instagram is not yet
	 * connected; any other id hides both header icons.
	 */
	private void initViews() {
		setHeaderName(FRAGMENT_NAME);

		// 13 is the social wall screen
		if (13 == FRAGMENT_ID) {
			findViewById(R.id.social_info).setVisibility(View.GONE);
			if (RTPreferenceUtils.instagramConnected(activityContext))
				findViewById(R.id.instagram_connect).setVisibility(View.GONE);
		} else {
			findViewById(R.id.instagram_connect).setVisibility(View.GONE);
			findViewById(R.id.social_info).setVisibility(View.GONE);
		}
	}

	/////Method for hiding Instagram icon from header
	public void hideInstagramIcon() {
		findViewById(R.id.instagram_connect).setVisibility(View.GONE);
	}

	/////Method for showing Instagram icon from header
	public void showInstagramIcon() {
		findViewById(R.id.instagram_connect).setVisibility(View.VISIBLE);
	}

	/////Method for set header name
	public void setHeader(String name) {
		setHeaderName(name);
	}

	///////Click implementation
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.header_back:
				// With a single entry, popping would leave an empty container, so the activity
				// closes instead; otherwise the custom onBackPressed rules apply.
				if (getActiveFragmentCount() == 1) {
					finish();
				} else {
					onBackPressed();
				}
				break;
			case R.id.instagram_connect:
				connectInstagram();
				break;
			case R.id.social_info:
				showSharePointsDialog();
				break;
		}
	}

	/////Method for show details
	private void showSharePointsDialog() {
		// The dialog is built with no title and a transparent window background, so only the
		// layout's own drawing shows.
		final Dialog collectPointDialog = new Dialog(activityContext);
		collectPointDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		collectPointDialog.setContentView(R.layout.how_collect_point_dialog);
		collectPointDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		/////Height width adjustment of the dialogue
		int width;
		int height;
		WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Size is the screen minus fixed pixel margins, e.g. a 1080x1920 display gives a 1060x1840
		// dialog.
		width = (size.x - 20);
		height = (size.y - 80);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current window attributes first so that only width and height change.
		lp.copyFrom(collectPointDialog.getWindow().getAttributes());
		lp.width = width;
		lp.height = height;
		collectPointDialog.getWindow().setAttributes(lp);

		collectPointDialog.show();

		collectPointDialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				collectPointDialog.dismiss();
			}
		});
	}

	private void connectInstagram() {
		// Does nothing unless the social wall is the top back-stack entry.
		RTBaseFragment socialFragment = getActiveFragment();
		if (socialFragment instanceof RTSocialWallFragment) {
			((RTSocialWallFragment) socialFragment).setInstagram();
		}
	}

	//////click listener
	private void setOnClickListener() {
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.social_info).setOnClickListener(this);
		findViewById(R.id.instagram_connect).setOnClickListener(this);
	}

	/////Method for check which fragment needs to show
	private void checkFragment() {
		// Ids without a case, such as 2, 4 and 10, add no fragment and leave the container empty.
		switch (FRAGMENT_ID) {
			case 0:
				showMyProfile();
				break;
			case 1:
				showOffers();
				break;
			case 3:
				showNotification();
				break;
			case 5:
				showReferFriend();
				break;
			case 6:
				showMyTransaction();
				break;
			case 7:
				showFaq();
				break;
			case 8:
				showFeedback();
				break;
			case 9:
				showLanguage();
				break;
			case 11:
				showAboutUs();
				break;
			case 12:
				showFindStore();
				break;
			case 13:
				showSocialWall();
				break;
			case 14:
				showTrending();
				break;
			case 15:
				showSubCategory(imageSubCat , CAT_NAME);
				break;
			case 16:
				showTermsCondition();
				break;
			case 17:
				showStoreView();
				break;
			case 18:
				showAffiliateScreen();
				break;
			case 19:
				showGiftCardFragment();
				break;
			case 20:
				fationAndStylist();
				break;
			case 21:
				showFashionStylistDescription();
			default:
				break;
		}
	}

	//////to show appoinment history fragment
	private void fationAndStylist() {
		// Id 20 opens the appointment history; onBackPressed closes the activity whenever this
		// screen is on top.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
		 new RTAppoinmentHistoryFragment(), "RTAppoinmentHistoryFragment").addToBackStack
		 ("RTAppoinmentHistoryFragment").commit();
	}

	//////To show store view
	private void showStoreView() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
		 new RTStoreViewFragment(), "storeViewFragment").addToBackStack("storeViewFragment").commit();
	}

	//////Show terms and condition
	private void showTermsCondition() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
		 new RTTermsAndConditionFragment(), "termsAndConditionFragment").addToBackStack
		 ("termsAndConditionFragment").commit();
	}

	//////Show change language
	private void showLanguage() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
		 new RTLanguageChangeFragment(), "languageChangeFragment").addToBackStack("languageChangeFragment")
		 .commit();
	}

	//////show refer a friend
	private void showReferFriend() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
		 new RTReferFriendFragment(), "referFriendFragment").addToBackStack("referFriendFragment").commit();
	}

	/////show all kind of offers
	private void showOffers() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
			new RTOffersFragment(), "offersFragment").addToBackStack("offersFragment")
		 .commit();
	}

	////////////////////Method to logout user
	public void logout() {
		// Session data is cleared first, then finishAffinity closes every activity in this task
		// before the welcome page starts.
		RTUtils.logout(this);
		ActivityCompat.finishAffinity(this);
		startActivity(new Intent(this, RTWelcomePageActivity.class));
		logOutWebEngageUser();
		finish();
	}

	////show profile fragment
	private void showMyProfile() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTMyProfileFragment(),
		 "myProfileFragment").addToBackStack("myProfileFragment").commit();
	}

	////show store list
	private void showFindStore() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTFindStoreFragment(),
		 "findStoreFragment").addToBackStack("findStoreFragment").commit();
	}

	////show socialWall fragment
	private void showSocialWall() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTSocialWallFragment(),
		 "socialWallFragment").addToBackStack("socialWallFragment").commit();
	}

	////show trending list
	private void showTrending() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTTrendingFragment(),
		 "trendingFragment").addToBackStack("trendingFragment").commit();
	}

	// ///// show notification list
	private void showNotification() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTNotificationFragment(),
		 "notificationFragment").addToBackStack("notificationFragment").commit();
	}

	/**
	 * Filled in onCreate from the "points" extra and handed to the transaction screen as a
	 * serializable argument.
	 */
	RTMyPointsResponse.TFMyPoints myPointData = null;

	////show transaction list
	private void showMyTransaction() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment f = new RTTransactionFragment();
		Bundle b = new Bundle();
		// The value may be null, in which case the bundle holds a null "points" entry.
		b.putSerializable("points", myPointData);
		f.setArguments(b);
		ft.add(R.id.fragment_container, f, "transactionFragment").addToBackStack("transactionFragment").commit();
	}

	////show affiliate program screen
	private void showAffiliateScreen(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment f = new RTAffiliateProgramFragment();
		Bundle b = new Bundle();
		// An empty bundle is attached, so the fragment gets arguments that are non-null but hold
		// no keys.
		f.setArguments(b);
		ft.add(R.id.fragment_container, f, "RTAffiliateProgramFragment").addToBackStack("RTAffiliateProgramFragment").commit();
	}

	////show about us
	private void showAboutUs() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTAboutUsFragment(),
		 "aboutUsFragment").addToBackStack("aboutUsFragment").commit();
	}

	////////show feedback
	private void showFeedback() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTFeedbackFragment(),
		 "feedbackFragment").addToBackStack("feedbackFragment").commit();
	}

	////show FAQ
	private void showFaq() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTFAQFragment(),
		 "fAQFragment").addToBackStack("fAQFragment").commit();
	}

	////show gift card
	private void showGiftCardFragment() {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTGiftCardFragment(),
		 "GIFTFragment").addToBackStack("GIFTFragment").commit();
	}

	////show Slot availability fragment
	public void showcheckSlotavailability() {
		// Called from a hosted fragment; the header is set here because this screen is pushed onto
		// the existing stack.
		setHeader(activityContext.getString(R.string.header_book_appoinment));
		// Unlike the other screens, this back-stack entry is pushed without a name.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RTChekAppoinemtSlotAvailabilityFragment(),
		 "RTChekAppoinemtSlotAvailabilityFragment").addToBackStack(null).commit();

	}

	////show slot details
	public void showBooknowFragment(RTAppointmentHistoryResponse.Appointments slotDetail) {
		setHeader(activityContext.getString(R.string.header_book_appoinment));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = new RTSlotDetailFragment();
		Bundle b = new Bundle();
		// The chosen appointment travels as the serializable "data" argument.
		b.putSerializable("data", slotDetail);
		fragment.setArguments(b);
		ft.add(R.id.fragment_container, fragment, "RTSlotDetailFragment").addToBackStack("RTSlotDetailFragment")
		 .commit();
	}

	////show fashion and stylist fragment
	public void showFashionStylistDescription() {
		setHeader(activityContext.getString(R.string.fashion_stylist));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment f = new RTViewFSDescriptionFragment();
		Bundle b= new Bundle();
		f.setArguments(b);
		ft.add(R.id.fragment_container, f, "RTViewFSDescriptionFragment").addToBackStack
		 ("RTViewFSDescriptionFragment").commit();
	}

	//////Override onBackPressed() method for fragment transaction
	@Override
	public void onBackPressed() {
		// Order matters: the single-entry check runs first, so even the slot detail or history
		// screen closes the activity when it is alone.
		if (getActiveFragmentCount() == 1) {
			finish();
		} else if (getActiveFragment() instanceof RTSlotDetailFragment) {
			// For example, with history, slot availability and slot detail stacked (three
			// entries), this pop plus the superclass pop removes both booking screens and returns
			// to the history.
			if(getActiveFragmentCount()==3) getSupportFragmentManager().popBackStack();
			super.onBackPressed();
		} else if (getActiveFragment() instanceof RTAppoinmentHistoryFragment) {
			finish();
		} else {
			// All other screens are popped one entry at a time.
			popFragment();
		}
	}

	//////pop fragment
	public void popFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// popBackStackImmediate removes the top entry before returning, so the back-stack listener
		// sees the new top screen.
		fragmentManager.popBackStackImmediate();
		fragmentTransaction.commit();
	}

	////////Method to get Active fragment count in stack
	public int getActiveFragmentCount() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null) {
			return 0;
		}
		// With no entries it returns 0, which matches neither the single-screen check nor the
		// slot-detail count.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			return 0;
		}
		return fragmentManager.getBackStackEntryCount();
	}

	/////Method to get Active Fragment in view
	public RTBaseFragment getActiveFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null) {
			return null;
		}
		if (fragmentManager.getBackStackEntryCount() == 0) {
			return null;
		}
		// Reads the name of the top back-stack entry and uses it as the fragment tag, so the
		// result is only right where tag and back-stack name match.
		String tag = getSupportFragmentManager()
		 .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		return (RTBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
	}

	////////////Forward activity results to the edit profile fragment
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		RTBaseFragment activeFragment = getActiveFragment();
		// A result is forwarded only when the edit profile screen is on top, and it is not passed
		// to the superclass.
		if (activeFragment instanceof RTEditProfileFragment) {
			((RTEditProfileFragment) activeFragment).onActivityResult(requestCode, resultCode, data);
		}
	}

	/////Method to setup header when the back stack changes
	private void fragmentBackStackListener() {
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				RTBaseFragment activeFragment = getActiveFragment();
				if (activeFragment instanceof RTMyProfileFragment) {
					// The static flag is cleared before the reload, so a single profile update
					// triggers only one refresh when the profile becomes the top screen again.
					if (RTConstants.IS_PROFILE_UPDATED) {
						RTConstants.IS_PROFILE_UPDATED = false;
						((RTMyProfileFragment) activeFragment).getMyProfile();
					}
					setHeader(activityContext.getString(R.string.profile));
				} else if (activeFragment instanceof RTAboutUsFragment) {
					setHeader(activityContext.getString(R.string.slider_about));
				}
			}
		});
	}

	/**
	 * Data goes to the fragment through setters instead of an arguments bundle, so it sits only on
	 * this fragment instance.
	 */
	private void showSubCategory(ArrayList<RTImages> subCategories, String name) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RTSubCategoryFragment subCategoryFragment = new RTSubCategoryFragment();
		subCategoryFragment.setSubCategory(subCategories);
		subCategoryFragment.setCatHeaderName(name);
		ft.add(R.id.fragment_container, subCategoryFragment , "subCategory").addToBackStack("subCategory").commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit animation replaces the default one, mirroring the
		// slide-in chosen in onCreate.
		if (needAnimation) { overridePendingTransition(R.anim.staystill, R.anim.slide_out_right); }
	}
}
