/*
 * Robolectric tests of the transactions screen, opened by the home screen's transactions button.
 * The first test waits for the home points pager to get its adapter before tapping. It then checks
 * the header's points and tier and the three rows of the transaction list. The second test
 * replaces the session id between the tap and the launch, so the transactions activity starts with
 * an ended session and must send the member to the welcome page.
 */
package com.welvalia.redtag.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RTTransactionFragmentTest extends RTTestBase {

    @Test
    public void transactionsAreListedUnderThePoints() {
        Activity home = launch(signInAsMember());
        waitFor(() -> ((ViewPager) home.findViewById(R.id.home_points_pager)).getAdapter() != null);
        home.findViewById(R.id.home_transactions).performClick();
        Activity transactions = launch(nextStarted(home));
        assertEquals("Transactions", text(transactions, R.id.header_name));
        assertEquals("1250", text(transactions, R.id.transaction_points));
        assertEquals("Gold", text(transactions, R.id.transaction_tier));

        RecyclerView list = (RecyclerView) transactions.findViewById(R.id.transaction_list);
        // getChildAt reads laid-out children, so the wait needs all three rows attached, not just
        // an adapter.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("INV-10001", text(list.getChildAt(0), R.id.invoice_number));
        assertEquals("420.00", text(list.getChildAt(0), R.id.transaction_amount));
        assertEquals("02-11-2024", text(list.getChildAt(0), R.id.transaction_date));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.transaction_status).getVisibility());
        assertEquals("-10", text(list.getChildAt(1), R.id.transaction_point));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.transaction_status).getVisibility());
    }

    @Test
    public void anEndedSessionLogsOut() {
        Activity home = launch(signInAsMember());
        home.findViewById(R.id.home_transactions).performClick();
        Intent container = nextStarted(home);
        // The intent is taken before the session id changes, so only the transactions screen's own
        // requests see the ended session.
        RTPreferenceUtils.setSessionId(home, "ended");
        Activity transactions = launch(container);
        Intent next = nextStarted(transactions);
        assertEquals(RTWelcomePageActivity.class.getName(), next.getComponent().getClassName());
    }
}
