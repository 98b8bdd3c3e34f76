/*
 * Presenter contract covering init with configuration and vote storage, lifecycle calls, search
 * submission and error-with-retry reports; two boolean queries decide which menu items show.
 */
package zendesk.support.guide;

import ek.l;

import java.util.List;

import zendesk.core.RetryAction;

public interface HelpCenterMvp$Presenter {
    void init(HelpCenterConfiguration config, List<l> articleVoteStorageList);

    void onErrorWithRetry(HelpCenterMvp$ErrorType errorType, RetryAction action);

    void onLoad();

    void onPause();

    void onResume(HelpCenterMvp$View notifier);

    void onSearchSubmit(String query);

    boolean shouldShowConversationsMenuItem();

    boolean shouldShowSearchMenuItem();
}
