/*
 * Tests country selection. The screen loads countries from the test server and shows Next only
 * once they arrive, so open and the fragment test wait for that button. Next saves the chosen
 * country's id, calling code, slug, default OTP, org id and phone to preferences. It then starts
 * sign-in or registration, as IS_FROM_REGISTER decides. The fragment version must save the same
 * org id, and an unreachable server leaves Next hidden.
 */
package com.welvalia.redtag.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.fragments.RTSelectCountryFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTSelectCountryActivityTest extends RTTestBase {

    private RTSelectCountryActivity open(boolean fromRegister) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTSelectCountryActivity.class);
        // false leads to sign-in and true to registration after Next.
        intent.putExtra("IS_FROM_REGISTER", fromRegister);
        RTSelectCountryActivity country = launch(intent);
        waitFor(() -> country.findViewById(R.id.select_country_next).getVisibility() == View.VISIBLE);
        return country;
    }

    @Test
    public void keptDefaultCountryIsSavedAndSignInOpens() {
        RTSelectCountryActivity country = open(false);
        country.findViewById(R.id.select_country_next).performClick();
        Context app = RuntimeEnvironment.getApplication();
        // Without any pick on the wheel, the kept default is country 2 with calling code 966.
        assertEquals("2", RTPreferenceUtils.getCountryId(app));
        assertEquals("966", RTPreferenceUtils.getCountryCode(app));
        assertEquals("Redtag Saudi", RTPreferenceUtils.getCountrySlug(app));
        assertEquals("1234", RTPreferenceUtils.getDefaultOtp(app));
        assertEquals("102", RTPreferenceUtils.getOrgId(app));
        assertEquals("8001240114", RTPreferenceUtils.getPhone(app));
        assertEquals(RTLoginActivity.class.getName(), shadowOf(country).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryPickedOnTheWheelIsSavedAndRegisterOpens() {
        RTSelectCountryActivity country = open(true);
        ((WheelPicker) country.findViewById(R.id.select_country_wheel)).setSelectedItemPosition(0);
        country.findViewById(R.id.select_country_next).performClick();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1", RTPreferenceUtils.getCountryId(app));
        assertEquals("971", RTPreferenceUtils.getCountryCode(app));
        assertEquals("101", RTPreferenceUtils.getOrgId(app));
        assertEquals("80073382", RTPreferenceUtils.getPhone(app));
        assertEquals(RTRegisterActivity.class.getName(), shadowOf(country).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryFragmentSavesTheKeptDefaultsOrgId() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the wait below looks
        // for Next.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RTSelectCountryFragment()).commitNow();
        waitFor(() -> host.findViewById(R.id.select_country_next).getVisibility() == View.VISIBLE);
        host.findViewById(R.id.select_country_next).performClick();
        assertEquals("102", RTPreferenceUtils.getOrgId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unreachableServerShowsItsMessageAndNoCountries() throws Exception {
        // The server is stopped before launch, so the country request fails and its error message
        // is shown as a toast.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTSelectCountryActivity.class);
        RTSelectCountryActivity country = launch(intent);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Next stays INVISIBLE, the state it has before any countries load.
        assertEquals(View.INVISIBLE, country.findViewById(R.id.select_country_next).getVisibility());
    }
}
