/*
 * Walks the language screen from home: it picks the second wheel item, confirms, and checks that
 * the container starts home again, finishes itself and stores the language preference. It then
 * launches the restart intent and checks the new home's configuration locale and one translated
 * string, so the stored preference must take effect when home is created.
 */
package com.welvalia.redtag.fragments;

import android.content.Intent;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RTLanguageChangeFragmentTest extends RTTestBase {

    @Test
    public void choosingArabicRestartsHomeInArabic() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_language).performClick();
        RTContainerActivity container = launch(nextStarted(home));
        ((WheelPicker) container.findViewById(R.id.language_select_wheel)).setSelectedItemPosition(1);
        container.findViewById(R.id.language_select).performClick();

        Intent restart = nextStarted(container);
        assertEquals(RTHomeActivity.class.getName(), restart.getComponent().getClassName());
        // The container finishes, so the restarted home replaces it rather than stacking above it.
        assertTrue(container.isFinishing());
        assertEquals("Arabic", RTPreferenceUtils.getLanguage(container));
        RTHomeActivity arabicHome = launch(restart);
        // The locale is read from the new activity's resources, which shows the language is
        // applied when the activity is created.
        assertEquals("ar", arabicHome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("الملف الشخصي", arabicHome.getString(R.string.profile));
    }
}
