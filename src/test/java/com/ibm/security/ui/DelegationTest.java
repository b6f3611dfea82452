/*
 * Tests the "act as delegate" flow against the test server. The igi user opens the delegator list
 * from the drawer, picks a row, views that delegator's details and switches the app to act for
 * them. The user then returns with "act as self". The helpers delegateList, drawerToDelegates and
 * delegatorDetails run in that order, and each waits for the server's data before the next step.
 * Results are checked in three places: the views on screen, the preferences that hold the
 * delegation flag and user ID, and the approval count the server returns for whichever user is
 * active.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import app.util.AppUtils;
import host.Host;

public class DelegationTest extends AppTest {

    // A18: from the drawer, pick a delegator, see their details and act as them; the dashboard then shows their approvals.
    @Test
    public void actingAsDelegatorShowsTheirApprovals() {
        DelegateDetailActivity detail = delegatorDetails(delegateList(), "asmith");
        assertEquals("Alice", text(detail, R.id.first_name));
        assertEquals("Smith", text(detail, R.id.last_name));
        assertEquals("alice.smith@example.com", text(detail, R.id.del_email));
        LinearLayout entitlements = detail.findViewById(R.id.entitlement_tbl_content);
        // Only the last child row of the entitlement table is read, so the check holds however
        // many rows come before it.
        assertEquals("ERP approver", text(entitlements.getChildAt(entitlements.getChildCount() - 1), R.id.entitlement_name));

        click(detail, R.id.select_btn);
        DashboardActivity dashboard = next(detail, DashboardActivity.class);
        // Selecting a delegator is recorded in two preferences: the delegation flag and the
        // delegator's user ID.
        assertTrue(AppUtils.getBoolPref(app, "is_Acting_as_Delegator"));
        assertEquals("asmith", AppUtils.getStringPref(app, "DelegateUserID"));
        // The server now answers for asmith: her one pending approval, not jdoe's four.
        Host.waitFor("the delegator's approval count", 20, () -> "1".equals(text(dashboard, R.id.act_count)));
        // This card is gone while acting for another user; actingAsSelfEndsTheDelegation checks
        // that it shows again.
        assertEquals(View.GONE, dashboard.findViewById(R.id.acc_card_view).getVisibility());
    }

    // A18: a tap on the picked delegator picks it, a second tap clears it; the row says so to a screen reader.
    @Test
    public void tappingPickedDelegatorAgainClearsIt() {
        DelegateListActivity list = delegateList();
        RecyclerView rows = list.delegateList;
        String check = list.getString(R.string.checkbox_cd);
        // The first tap picks the row; performClick is true because the row has a click listener.
        assertTrue(row(rows, 0).performClick());
        // The description is the checkbox label directly followed by the selected label, with no
        // separator, so both are concatenated before the check.
        assertTrue(String.valueOf(row(rows, 0).getContentDescription()).startsWith(check + list.getString(R.string.selected_cd)));
        assertTrue(row(rows, 0).performClick());
        // With nothing picked, the delegate navigation bar is hidden again.
        assertEquals(View.GONE, list.findViewById(R.id.delegate_navigation).getVisibility());
        assertTrue(String.valueOf(row(rows, 0).getContentDescription()).startsWith(check + list.getString(R.string.not_selected_cd)));
    }

    /** The row at a position, after the list has laid out its changes. */
    private static View row(RecyclerView rows, int position) {
        // The list changes after a tap, so the helper lays it out again before the holder is read.
        // A stale layout can leave findViewHolderForAdapterPosition returning null.
        Host.waitFor("the list", 5, () -> true);
        // Robolectric does not draw the list. A zero spec (UNSPECIFIED) measure and a fixed 1080
        // by 1920 layout make it create holders for the rows that fit.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    // A19: while acting as a delegator, "act as self" returns to one's own dashboard and data.
    @Test
    public void actingAsSelfEndsTheDelegation() {
        DelegateDetailActivity detail = delegatorDetails(delegateList(), "asmith");
        click(detail, R.id.select_btn);
        DashboardActivity asDelegator = next(detail, DashboardActivity.class);
        // Waits for the delegator's count before opening the drawer, so the delegation is in
        // effect when "act as self" is used.
        Host.waitFor("the delegator's approval count", 20, () -> "1".equals(text(asDelegator, R.id.act_count)));

        DelegateListActivity list = drawerToDelegates(asDelegator);
        // The act-as-self button is checked here, while a delegation is active.
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_as_self_btn).getVisibility());
        click(list, R.id.act_as_self_btn);
        DashboardActivity self = next(list, DashboardActivity.class);
        assertFalse(AppUtils.getBoolPref(app, "is_Acting_as_Delegator"));
        // Ending the delegation clears the delegator ID to an empty string rather than leaving the
        // old one.
        assertEquals("", AppUtils.getStringPref(app, "DelegateUserID"));
        Host.waitFor("jdoe's own approval count", 20, () -> "4".equals(text(self, R.id.act_count)));
        assertEquals(View.VISIBLE, self.findViewById(R.id.acc_card_view).getVisibility());
    }

    // A19: when the session has ended while acting as a delegator, "act as self" says so and leads to unlock.
    @Test
    public void actAsSelfWithEndedSessionFallsBackToUnlock() {
        DelegateDetailActivity detail = delegatorDetails(delegateList(), "asmith");
        click(detail, R.id.select_btn);
        DashboardActivity asDelegator = next(detail, DashboardActivity.class);
        DelegateListActivity list = drawerToDelegates(asDelegator);
        // Revokes the user's auth tokens on the server, so the switch back to self cannot reuse
        // the session.
        server.revokeTokens("auth", "jdoe");
        click(list, R.id.act_as_self_btn);
        assertEquals(list.getString(R.string.fallback_to_Selfmode), alert(list).messageView.getText().toString());
        pressAlert(list, false);
        next(list, UnlockActivity.class);
        // The failed switch clears the stored token, which is why the app moves on to the unlock
        // screen.
        assertEquals("", AppUtils.getStringPref(app, "AuthToken"));
        assertFalse(AppUtils.getBoolPref(app, "is_Acting_as_Delegator"));
    }

    // A18: a delegator list that the server cannot give (a 500 naming no error type) is reported.
    @Test
    public void failedDelegatorListIsReported() {
        DashboardActivity dashboard = next(signIn(server.igiUrl(), "jdoe", "Passw0rd!"), DashboardActivity.class);
        // From here on, the server fails the delegates request with this body. The body has a
        // detail but no error type.
        server.failing = "GET /igi/v2/agc/delegates";
        server.failBody = "{\"detail\":\"Delegations are not available\"}";
        // performIdentifierAction returns true when the item's action ran.
        assertTrue(dashboard.navigationView.getMenu().performIdentifierAction(R.id.act_as_delegate, 0));
        DelegateListActivity list = next(dashboard, DelegateListActivity.class);
        // Only the start is checked, because the message part depends on how the app reports a
        // failure that has no error type.
        assertTrue(alertText(list), alertText(list).startsWith(": ("));
        // The adapter may be null if the list was never filled; that case counts as zero rows too.
        assertEquals(0, list.delegateList.getAdapter() == null ? 0 : list.delegateList.getAdapter().getItemCount());
    }

    /** jdoe logs in and opens "act as delegate" from the drawer; waits for the delegators. */
    private DelegateListActivity delegateList() {
        return drawerToDelegates(next(signIn(server.igiUrl(), "jdoe", "Passw0rd!"), DashboardActivity.class));
    }

    private DelegateListActivity drawerToDelegates(BaseActivity from) {
        // from may be the dashboard of the user or of an active delegation; the drawer item must
        // be visible in both cases.
        assertTrue(from.navigationView.getMenu().findItem(R.id.act_as_delegate).isVisible());
        assertTrue(from.navigationView.getMenu().performIdentifierAction(R.id.act_as_delegate, 0));
        DelegateListActivity list = next(from, DelegateListActivity.class);
        // The wait ends only at exactly two rows, the number the test server lists for this user.
        // Any other count never satisfies it.
        Host.waitFor("the delegators", 20, () -> list.delegateList.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Selects the delegator's row and opens the details; waits until they are shown. */
    private DelegateDetailActivity delegatorDetails(DelegateListActivity list, String code) {
        RecyclerView rows = list.delegateList;
        // Same layout as in row. Only laid-out children are scanned, so the wanted row must fit in
        // the 1080 by 1920 box.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Clicks every row whose code matches. If none matches, the navigation bar stays
            // hidden and the visibility check below fails.
            if (code.equals(text(row, R.id.code))) {
                assertTrue(row.performClick());
            }
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.delegate_navigation).getVisibility());
        click(list, R.id.select_btn);
        DelegateDetailActivity detail = next(list, DelegateDetailActivity.class);
        // Waits until the details screen shows the picked code, which means the server's answer
        // for that user has been displayed.
        Host.waitFor("the delegator's details", 20, () -> code.equals(text(detail, R.id.user_id)));
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity overload, but it looks inside a single row view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
