/*
 * Help center model contract: settings lookup and filtered search, both void, each taking a
 * callback parameter.
 */
package zendesk.support.guide;

import Mf.g_2;

import java.util.List;

public interface HelpCenterMvp$Model {
    void getSettings(g_2 helpCenterSettingsCallback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String locale, String[] labels, g_2 searchArticleCallback);
}
