/*
 * Article-loading contract, either by category, section and label filters or for one section item;
 * both methods take a callback parameter.
 */
package zendesk.support.guide;

import Mf.g_2;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labels, g_2 getArticlesCallback);

    void getArticlesForSection(SectionItem sectionItem, String[] labels, g_2 helpCallback);
}
