package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

public class AccountsTest extends AppTest {
    private static final String NEW_PASSWORD = "Kx7#Qm4@Lp9w";

    // A8: the dashboard shows the server's account and approval counts; its cards and drawer open the lists.
    @Test
    public void dashboardShowsCountsAndOpensTheLists() {
        DashboardActivity dashboard = dashboard("jdoe");
        assertEquals("4", text(dashboard, R.id.acc_count));
        assertEquals(String.valueOf(server.pendingIgiActivityIds("jdoe").size()), text(dashboard, R.id.act_count));
        click(dashboard, R.id.acc_card_view);
        next(dashboard, AccountListActivity.class);
        click(dashboard, R.id.app_card_view);
        next(dashboard, ApprovalListActivity_new.class);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.manage_pass, 0);
        next(dashboard, AccountListActivity.class);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.settings, 0);
        next(dashboard, SettingsActivity.class);
    }

    // A8: with no pending approval the approval card and its drawer entry are hidden.
    @Test
    public void dashboardHidesApprovalsWhenThereAreNone() {
        DashboardActivity dashboard = dashboard("bwhite");
        assertEquals("1", text(dashboard, R.id.acc_count));
        assertEquals(View.GONE, dashboard.findViewById(R.id.app_card_view).getVisibility());
        assertEquals(false, dashboard.navigationView.getMenu().findItem(R.id.manage_approval).isVisible());
    }

    // A9: the account list shows the user's accounts, searches them, counts the selection and reloads on a pull.
    @Test
    public void accountListSearchesSelectsAndRefreshes() {
        AccountListActivity list = accountList("jdoe");
        ListView rows = list.findViewById(R.id.acc_list);
        assertEquals(4, rows.getAdapter().getCount());
        select(list, "jdoe.erp");
        select(list, "jdoe.mail");
        assertEquals(View.VISIBLE, list.findViewById(R.id.acc_navigation_inner).getVisibility());
        assertEquals(list.getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL) + " ( 2 )", text(list, R.id.app_sub_header));

        list.onOptionsItemSelected(list.searchMenuItem);
        ((SearchView) list.searchMenuItem.getActionView()).setQuery("mail", true);
        Host.waitFor("the search", 5, () -> rows.getAdapter().getCount() == 1);
        assertNotNull(shadowOf(rows).findItemContainingText("jdoe.mail"));
        assertEquals(View.GONE, list.findViewById(R.id.acc_navigation_inner).getVisibility());

        int before = server.requestLog().size();
        SwipeRefreshLayout pull = list.findViewById(R.id.pullToRefresh);
        // The end of a pull gesture: the layout calls its refresh listener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        Host.waitFor("the reload", 20, () -> server.requestLog().size() > before && rows.getAdapter().getCount() == 4);
    }

    // A11: a new password for a selected igi account is set on the server and the full list comes back.
    @Test
    public void changePasswordOfASelectedAccount() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        ChangePasswordActivity change = changePassword(list, "Erp#2024pass", NEW_PASSWORD);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        backToList(list, change);
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("202"));
        assertEquals(4, ((ListView) list.findViewById(R.id.acc_list)).getAdapter().getCount());
        assertEquals(list.getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL), text(list, R.id.app_sub_header));
    }

    // A11: when some accounts refuse the change, the list shows only the failed ones with the server's reason.
    @Test
    public void partialPasswordChangeListsTheFailedAccounts() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        ChangePasswordActivity change = changePassword(list, "", NEW_PASSWORD);
        assertEquals(View.VISIBLE, change.findViewById(R.id.first_ed_err).getVisibility());

        type(change, R.id.first_ed, "Passw0rd!");
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.wrong_password)));
        pressAlert(change, false);
        assertEquals("", text(change, R.id.second_ed));
        change.onBackPressed();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

        select(list, "jdoe");
        change = changePassword(list, "Passw0rd!", NEW_PASSWORD);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.CHANGE_PWD_NO_SUCESS_SOME)));
        backToList(list, change);
        ListView rows = list.findViewById(R.id.acc_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.FAILED_REQUESTS), text(list, R.id.app_sub_header));
        assertNotNull(shadowOf(rows).findItemContainingText("jdoe.erp"));
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("201"));
        assertEquals("Erp#2024pass", server.igiAccountPassword("202"));
    }

    /** Opens the password change for the selection and submits the two fields. */
    private ChangePasswordActivity changePassword(AccountListActivity list, String oldPassword, String newPassword) {
        click(list, R.id.chng_pass);
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent);
        type(change, R.id.first_ed, oldPassword);
        type(change, R.id.second_ed, newPassword);
        click(change, R.id.chng_password);
        return change;
    }

    /** Presses the result alert's button and hands the screen's result to the list (request 921). */
    private void backToList(AccountListActivity list, ChangePasswordActivity change) {
        pressAlert(change, false);
        assertTrue(change.isFinishing());
        assertEquals(921, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
    }

    /** Signs in through the login screen and waits for the dashboard's counts. */
    private DashboardActivity dashboard(String user) {
        LoginActivity login = LoginTest.signIn(app, server.igiUrl(), user, server.igiPassword(user));
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        Host.waitFor("the dashboard's counts", 20, () -> !text(dashboard, R.id.acc_count).isEmpty()
                && (!text(dashboard, R.id.act_count).isEmpty() || dashboard.findViewById(R.id.app_card_view).getVisibility() == View.GONE));
        Host.settle(200);
        return dashboard;
    }

    private AccountListActivity accountList(String user) {
        DashboardActivity dashboard = dashboard(user);
        click(dashboard, R.id.acc_card_view);
        return next(dashboard, AccountListActivity.class);
    }

    private void select(AccountListActivity list, String account) {
        ListView rows = list.findViewById(R.id.acc_list);
        shadowOf(rows).populateItems();
        shadowOf(rows).findItemContainingText(account).performClick();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
