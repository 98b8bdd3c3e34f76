/*
 * Stores user, session, country, offer and one-time flag values as key–value pairs in a private
 * SharedPreferences file. The Instagram flag is kept in a file of its own. Each setter writes one
 * key with apply(), and the matching getter reads the same key back with a fixed default when the
 * key is absent. Setters are synchronized on the RTPreferenceUtils class, so they never run at the
 * same time as each other; getters take no lock.
 */
package com.welvalia.redtag.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RTPreferenceUtils {

	/**
	 * Name of the file that holds every key except the Instagram flag. It is opened in
	 * MODE_PRIVATE.
	 */
	private static String PREFERENCE_KEY = "Preference";

	/**
	 * Looked up on every call. Android caches one SharedPreferences instance per file name in a
	 * process, so repeated lookups are cheap and share the same in-memory values.
	 */
	private static SharedPreferences getSharedPreferences(final Context cnt) {
		return cnt.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * apply() updates the in-memory map at once and writes to disk in the background, so a getter
	 * called right afterwards already sees the new value. Passing null for a string removes the
	 * key, and the getter then returns its default.
	 */
	public static synchronized void setLanguage(final Context cnt, String language) {
		getSharedPreferences(cnt).edit().putString("LANGUAGE", language).apply();
	}

	/**
	 * Returns null until a language has been stored.
	 */
	public static String getLanguage(final Context cnt) {
		return getSharedPreferences(cnt).getString("LANGUAGE", null);
	}
	
	public static synchronized void setCardNumber(final Context cnt, String cardNumber) {
		getSharedPreferences(cnt).edit().putString("CARD_NUMBER", cardNumber).apply();
	}

	public static String getCardNumber(final Context cnt) {
		return getSharedPreferences(cnt).getString("CARD_NUMBER", null);
	}

	public static synchronized void setDeviceToken(final Context cnt, String pushtoken) {
		getSharedPreferences(cnt).edit().putString("DEVICE_TOKEN", pushtoken).apply();
	}

	/**
	 * Unlike most string getters here, this one defaults to an empty string rather than null when
	 * nothing is stored.
	 */
	public static String getDeviceToken(final Context cnt) {
		return getSharedPreferences(cnt).getString("DEVICE_TOKEN", "");
	}

	public static synchronized void setCountryCode(final Context cnt, String countryCode) {
		getSharedPreferences(cnt).edit().putString("COUNTRY_CODE", countryCode).apply();
	}

	public static String getCountryCode(final Context cnt) {
		return getSharedPreferences(cnt).getString("COUNTRY_CODE", null);
	}

	public static synchronized void setCountrySlug(final Context cnt, String countrySlug) {
		getSharedPreferences(cnt).edit().putString("COUNTRY_SLUG", countrySlug).apply();
	}

	public static String getCountrySlug(final Context cnt) {
		return getSharedPreferences(cnt).getString("COUNTRY_SLUG", null);
	}

	/**
	 * Ids are kept as strings, and no parsing happens here.
	 */
	public static synchronized void setCountryId(final Context cnt, String id) {
		getSharedPreferences(cnt).edit().putString("COUNTRY_ID", id).apply();
	}

	public static String getCountryId(final Context cnt) {
		return getSharedPreferences(cnt).getString("COUNTRY_ID", null);
	}

	public static synchronized void setUserId(final Context cnt, String id) {
		getSharedPreferences(cnt).edit().putString("USER_ID", id).apply();
	}

	public static String getUserId(final Context cnt) {
		return getSharedPreferences(cnt).getString("USER_ID", null);
	}

	public static synchronized void setSessionId(final Context cnt, String id) {
		getSharedPreferences(cnt).edit().putString("SESSION_ID", id).apply();
	}

	public static String getSessionId(final Context cnt) {
		return getSharedPreferences(cnt).getString("SESSION_ID", null);
	}

	public static synchronized void setUserName(final Context cnt, String userName) {
		getSharedPreferences(cnt).edit().putString("USER_NAME", userName).apply();
	}

	public static String getUserName(final Context cnt) {
		return getSharedPreferences(cnt).getString("USER_NAME", null);
	}

	public static synchronized void setReferralCode(final Context cnt, String referralCode) {
		getSharedPreferences(cnt).edit().putString("REFERRAL_CODE", referralCode).apply();
	}

	public static String getReferralCode(final Context cnt) {
		return getSharedPreferences(cnt).getString("REFERRAL_CODE", null);
	}

	/**
	 * MOBILE_NUMBER and the PHONE key used by setPhone are separate entries, so writing one leaves
	 * the other unchanged.
	 */
	public static synchronized void setMobileNumber(final Context cnt, String mobileNumber) {
		getSharedPreferences(cnt).edit().putString("MOBILE_NUMBER", mobileNumber).apply();
	}

	public static String getMobileNumber(final Context cnt) {
		return getSharedPreferences(cnt).getString("MOBILE_NUMBER", null);
	}

	public static synchronized void setIsFirstTime(final Context cnt, boolean isFirstTime) {
		getSharedPreferences(cnt).edit().putBoolean("FIRST_TIME", isFirstTime).apply();
	}

	/**
	 * Defaults to true, so a fresh install reads as first time until setIsFirstTime(false) is
	 * stored.
	 */
	public static boolean getIsFirstTime(final Context cnt) {
		return getSharedPreferences(cnt).getBoolean("FIRST_TIME", true);
	}
	
	/**
	 * Pairs with getIsShownWishListInfo through the key FIRST_SHOWN_WISH_LIST, even though the
	 * method names differ.
	 */
	public static synchronized void setIsShowedWishListInfo(final Context cnt, boolean isShowed) {
		getSharedPreferences(cnt).edit().putBoolean("FIRST_SHOWN_WISH_LIST", isShowed).apply();
	}

	public static boolean getIsShownWishListInfo(final Context cnt) {
		// Unset reads as false, which is the opposite of the other first-time flags.
		return getSharedPreferences(cnt).getBoolean("FIRST_SHOWN_WISH_LIST", false);
	}

	public static synchronized void setEmail(final Context cnt, String email) {
		getSharedPreferences(cnt).edit().putString("EMAIL", email).apply();
	}

	public static String getEmail(final Context cnt) {
		return getSharedPreferences(cnt).getString("EMAIL", null);
	}

	public static synchronized void setProfilePicture(final Context cnt, String profilePic) {
		getSharedPreferences(cnt).edit().putString("PROFILE_PIC", profilePic).apply();
	}

	public static String getProfilePicture(final Context cnt) {
		return getSharedPreferences(cnt).getString("PROFILE_PIC", null);
	}

	public static synchronized void setScanBarcode(final Context cnt, String scanBarcode) {
		getSharedPreferences(cnt).edit().putString("SCAN_BARCODE", scanBarcode).apply();
	}

	public static String getScanBarcode(final Context cnt) {
		return getSharedPreferences(cnt).getString("SCAN_BARCODE", null);
	}
	
	public static synchronized void setUserSlab(final Context cnt, String userSlab) {
		getSharedPreferences(cnt).edit().putString("USER_SLAB", userSlab).apply();
	}

	public static String getUserSlab(final Context cnt) {
		// Defaults to an empty string rather than null.
		return getSharedPreferences(cnt).getString("USER_SLAB", "");
	}

	/**
	 * Stored under the key OTP like any other string; the getter returns null until it is set.
	 */
	public static synchronized void setDefaultOtp(final Context cnt, String otp) {
		getSharedPreferences(cnt).edit().putString("OTP", otp).apply();
	}

	public static String getDefaultOtp(final Context cnt) {
		return getSharedPreferences(cnt).getString("OTP", null);
	}

	public static synchronized void setOrgId(final Context cnt, String orgid) {
		getSharedPreferences(cnt).edit().putString("ORG_ID", orgid).apply();
	}

	public static String getOrgId(final Context cnt) {
		return getSharedPreferences(cnt).getString("ORG_ID", null);
	}

	public static boolean isSocialWallFirstTime(final Context cnt) {
		// Reads true until setSocialWallFirstTime(false) has been called.
		return getSharedPreferences(cnt).getBoolean("SOCIAL_WALL", true);
	}

	public static synchronized void setSocialWallFirstTime(final Context cnt, boolean isFirst) {
		getSharedPreferences(cnt).edit().putBoolean("SOCIAL_WALL", isFirst).apply();
	}

	public static boolean isScanFirstTime(final Context cnt) {
		// Reads true until setScanFirstTime(false) has been called.
		return getSharedPreferences(cnt).getBoolean("SCAN_AR", true);
	}

	public static synchronized void setScanFirstTime(final Context cnt, boolean isFirst) {
		getSharedPreferences(cnt).edit().putBoolean("SCAN_AR", isFirst).apply();
	}
	
	public static boolean instagramConnected(final Context cnt) {
		// Uses a separate preferences file named INSTAGRAM_CONNECTED instead of the PREFERENCE_KEY
		// file, so the flag lives apart from all other values. It defaults to false.
		SharedPreferences pref = cnt.getSharedPreferences("INSTAGRAM_CONNECTED", Context.MODE_PRIVATE);
		return pref.getBoolean("INSTAGRAM_CONNECTED", false);
	}

	public static synchronized void setinstagramConnected(final Context cnt, boolean connected) {
		// Writes to the same separate file that instagramConnected reads, so the two stay in step.
		cnt.getSharedPreferences("INSTAGRAM_CONNECTED", Context.MODE_PRIVATE).edit().putBoolean("INSTAGRAM_CONNECTED", connected).apply();
	}
	
	public static synchronized void setPhone(final Context cnt, String phone) {
		getSharedPreferences(cnt).edit().putString("PHONE", phone).apply();
	}

	public static String getPhone(final Context cnt) {
		return getSharedPreferences(cnt).getString("PHONE", null);
	}
	
	/**
	 * Points are kept as a string, so callers must parse the value if they need a number.
	 */
	public static synchronized void setPoint(final Context cnt, String point) {
		getSharedPreferences(cnt).edit().putString("POINT", point).apply();
	}

	public static String getPoint(final Context cnt) {
		return getSharedPreferences(cnt).getString("POINT", null);
	}
	
	/**
	 * The English and Arabic descriptions use separate keys ending in _EN and _AR, and each can be
	 * set or missing on its own.
	 */
	public static synchronized void setFashionOfferDescriptionEnglish(final Context cnt, String offerDescriptionEnglish) {
		getSharedPreferences(cnt).edit().putString("OFFER_DESCRIPTION_EN", offerDescriptionEnglish).apply();
	}

	public static String getFashionOfferDescriptionEnglish(final Context cnt) {
		return getSharedPreferences(cnt).getString("OFFER_DESCRIPTION_EN", null);
	}
	
	public static synchronized void setFashionOfferDescriptionArabic(final Context cnt, String offerDescriptionArabic) {
		getSharedPreferences(cnt).edit().putString("OFFER_DESCRIPTION_AR", offerDescriptionArabic).apply();
	}

	public static String getFashionOfferDescriptionArabic(final Context cnt) {
		return getSharedPreferences(cnt).getString("OFFER_DESCRIPTION_AR", null);
	}
	
	/**
	 * Stored as a raw string with no date format enforced here, so the code that writes it and the
	 * code that reads it must agree on the format.
	 */
	public static synchronized void setOfferlastDispalyedDateTime(final Context cnt, String offerlastDispalyedDateTime) {
		getSharedPreferences(cnt).edit().putString("LAST_DISPLAYED_DATE_TIME", offerlastDispalyedDateTime).apply();
	}

	public static String getOfferlastDispalyedDateTime(final Context cnt) {
		return getSharedPreferences(cnt).getString("LAST_DISPLAYED_DATE_TIME", null);
	}
}
