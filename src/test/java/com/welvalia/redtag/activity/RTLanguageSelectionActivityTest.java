package com.welvalia.redtag.activity;

import android.content.Intent;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class RTLanguageSelectionActivityTest extends RTTestBase {

    @Test
    public void firstRunStoresArabicAppliesItAndOpensTheIntro() {
        RTSplashScreenActivity splash = Robolectric.buildActivity(RTSplashScreenActivity.class).setup().get();
        RTLanguageSelectionActivity language = launch(nextStarted(splash));
        language.findViewById(R.id.arabic).performClick();
        assertEquals("Arabic", RTPreferenceUtils.getLanguage(language));
        RTDashBoardActivity intro = launch(nextStarted(language));
        waitFor(() -> intro.findViewById(R.id.dashboard_header) != null);
        assertEquals("الواقع المعزز", text(intro, R.id.dashboard_header));
    }

    @Test
    public void laterRunStoresEnglishAndOpensTheWelcomePage() {
        RTPreferenceUtils.setIsFirstTime(RuntimeEnvironment.getApplication(), false);
        RTLanguageSelectionActivity language = Robolectric.buildActivity(RTLanguageSelectionActivity.class).setup().get();
        language.findViewById(R.id.english).performClick();
        assertEquals("English", RTPreferenceUtils.getLanguage(language));
        Intent next = nextStarted(language);
        assertEquals(RTWelcomePageActivity.class.getName(), next.getComponent().getClassName());
    }
}
