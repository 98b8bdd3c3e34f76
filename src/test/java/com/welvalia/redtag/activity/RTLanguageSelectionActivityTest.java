/*
 * Runs the language screen in both launch modes. On first run, reached from the splash, the choice
 * is stored, applied to resources, and leads into the intro. On later runs it leads straight to
 * the welcome page. The first test then walks every following screen to show their labels, hints
 * and buttons come from the Arabic resources.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RTLanguageSelectionActivityTest extends RTTestBase {

    @Test
    public void firstRunStoresArabicAppliesItAndOpensTheIntro() {
        RTSplashScreenActivity splash = Robolectric.buildActivity(RTSplashScreenActivity.class).setup().get();
        RTLanguageSelectionActivity language = launch(nextStarted(splash));
        language.findViewById(R.id.arabic).performClick();
        // The choice is stored as a language name.
        assertEquals("Arabic", RTPreferenceUtils.getLanguage(language));
        RTDashBoardActivity intro = launch(nextStarted(language));
        // The intro pager builds its fragments after launch, so the test waits for the header.
        waitFor(() -> intro.findViewById(R.id.dashboard_header) != null);
        // Both strings must match the Arabic resources exactly.
        assertEquals("الواقع المعزز", text(intro, R.id.dashboard_header));
        assertEquals("التالي", text(intro, R.id.dash_board_next));

        // The screens' own labels, hints and buttons come from the Arabic resources.
        Intent next;
        // Next is pressed until the intro starts an activity, so no page count is assumed. The
        // loop ends when the last press starts the welcome page.
        while ((next = shadowOf(intro).getNextStartedActivity()) == null) {
            intro.findViewById(R.id.dash_board_next).performClick();
        }
        RTWelcomePageActivity welcome = launch(next);
        assertEquals("رجوع", text(welcome, R.id.back));
        assertEquals("تسجيل الدخول", text(welcome, R.id.sign_in));
        assertEquals("التسجيل", text(welcome, R.id.register));
        welcome.findViewById(R.id.sign_in).performClick();
        RTSelectCountryActivity country = launch(nextStarted(welcome));
        // The next button appears once the country list has loaded.
        waitFor(() -> country.findViewById(R.id.select_country_next).getVisibility() == View.VISIBLE);
        assertEquals("التالي", text(country, R.id.select_country_next));
        country.findViewById(R.id.select_country_next).performClick();
        RTLoginActivity login = launch(nextStarted(country));
        assertEquals("رقم الجوال", ((TextView) login.findViewById(R.id.login_mobile_number)).getHint().toString());
        assertEquals("نسيت كلمة المرور؟", text(login, R.id.login_forgot_password));
        assertEquals("تسجيل الدخول عبر فيسبوك", text(login, R.id.login_submit_facebook));
    }

    @Test
    public void laterRunStoresEnglishAndOpensTheWelcomePage() {
        // Marking the first run as done is what sends the English choice to the welcome page
        // instead of the intro.
        RTPreferenceUtils.setIsFirstTime(RuntimeEnvironment.getApplication(), false);
        RTLanguageSelectionActivity language = Robolectric.buildActivity(RTLanguageSelectionActivity.class).setup().get();
        language.findViewById(R.id.english).performClick();
        assertEquals("English", RTPreferenceUtils.getLanguage(language));
        Intent next = nextStarted(language);
        assertEquals(RTWelcomePageActivity.class.getName(), next.getComponent().getClassName());
    }
}
