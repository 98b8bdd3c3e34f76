/*
 * Drives the about-us screen reached from home and checks where each of its entries leads. The
 * website and social links fire ACTION_VIEW intents whose data is compared, and contact fires
 * ACTION_DIAL. The terms, FAQ and gift-card pages load into web views, whose last loaded URL is
 * read from the shadow. open clicks an entry on one activity and launches the activity that click
 * started, so it chains from home to each screen.
 */
package com.welvalia.redtag.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTSelectCountryActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTAboutUsFragmentTest extends RTTestBase {

    @Test
    public void aboutUsLinksOpenInTheBrowser() {
        Activity about = open(launch(signInAsMember()), R.id.home_about);
        assertEquals("http://www.example-shop.example/", clickAndGetUrl(about, R.id.about_us_website));
        assertEquals("https://www.facebook.com/ExampleShop/", clickAndGetUrl(about, R.id.about_us_facebook));
        assertEquals("https://twitter.com/ExampleShop", clickAndGetUrl(about, R.id.about_us_twitter));
        assertEquals("https://www.instagram.com/exampleshop/", clickAndGetUrl(about, R.id.about_us_instagram));
    }

    @Test
    public void contactDialsThePhoneOfTheCountryKeptAtSelection() {
        RTPreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "English");
        RTSelectCountryActivity country = Robolectric.buildActivity(RTSelectCountryActivity.class).setup().get();
        // Clicking before the next button is visible would not start the login screen, so the test
        // waits for it.
        waitFor(() -> country.findViewById(R.id.select_country_next).getVisibility() == View.VISIBLE);
        country.findViewById(R.id.select_country_next).performClick();
        Activity login = launch(nextStarted(country));
        ((TextView) login.findViewById(R.id.login_mobile_number)).setText("551234567");
        ((TextView) login.findViewById(R.id.login_password)).setText("Redtag@456");
        login.findViewById(R.id.login_submit).performClick();
        Activity about = open(launch(nextStarted(login)), R.id.home_about);

        about.findViewById(R.id.contact_us).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8001240114", dial.getDataString());
    }

    @Test
    public void termsOpenTheTermsPage() {
        Activity about = open(launch(signInAsMember()), R.id.home_about);
        about.findViewById(R.id.terms_conditions).performClick();
        // Lets the fragment work posted by the click run, so the web view exists and has been
        // given its URL before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://loyalty.example/en/webviews/terms", loaded(about, R.id.terms_web_view));
    }

    @Test
    public void faqAndGiftCardShowTheirPages() {
        RTHomeActivity home = launch(signInAsMember());
        assertEquals("https://loyalty.example/en/webviews/faq", loaded(open(home, R.id.home_faq), R.id.faq_web_view));
        // The gift-card page reuses the terms web view id, so both pages are read through
        // R.id.terms_web_view.
        assertEquals("https://loyalty.example/en/webviews/giftcard", loaded(open(home, R.id.home_gift_card), R.id.terms_web_view));
    }

    private Activity open(Activity home, int entry) {
        home.findViewById(entry).performClick();
        return launch(nextStarted(home));
    }

    private static String clickAndGetUrl(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // A failure here means the click started something other than a plain view intent, which
        // is reported before the URL is even compared.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    private static String loaded(Activity activity, int webView) {
        // Reads the URL the shadow recorded from the web view's most recent load call.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }
}
