/*
 * Drives the dashboard, account list, account details and password change screens through the UI
 * against the IdentityServer that AppTest resets, checking both what the screens show and what the
 * server then stores or logs. Each test signs in through dashboard or accountList, which wait for
 * the dashboard's counts before going on. Failures are staged by setting server.failing to a
 * request pattern with failStatus and failBody, and slow answers by delayedPath and delayMillis;
 * these settings stay in force for the rest of the test. Password changes go through
 * changePassword and come back through backToList, which hands the change screen's result to the
 * list as Android would.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;
import com.ibm.security.model.SearchAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppUtils;
import host.Host;

public class AccountsTest extends AppTest {
    /**
     * The new password every change test submits; the asserts compare the server's stored
     * passwords with it.
     */
    private static final String NEW_PASSWORD = "Kx7#Qm4@Lp9w";

    // A8: the dashboard shows the server's account and approval counts; its cards and drawer open the lists.
    @Test
    public void dashboardShowsCountsAndOpensTheLists() {
        DashboardActivity dashboard = dashboard("jdoe");
        assertEquals("4", text(dashboard, R.id.acc_count));
        // The expected approval count comes from the server's own pending list, so the check
        // follows the server's data rather than a fixed number.
        assertEquals(String.valueOf(server.pendingIgiActivityIds("jdoe").size()), text(dashboard, R.id.act_count));
        click(dashboard, R.id.acc_card_view);
        // Each next() takes the queued intent off the queue, so the following click's intent is
        // the one checked next.
        next(dashboard, AccountListActivity.class);
        click(dashboard, R.id.app_card_view);
        next(dashboard, ApprovalListActivity_new.class);
        // performIdentifierAction fires the drawer item the way a tap would, without opening the
        // drawer.
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.manage_pass, 0);
        next(dashboard, AccountListActivity.class);
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.settings, 0);
        next(dashboard, SettingsActivity.class);
    }

    // A8: with no pending approval the approval card and its drawer entry are hidden; so too when the server
    // refuses the approvals with a 401 that names no error type.
    @Test
    public void dashboardHidesApprovalsWhenThereAreNone() {
        DashboardActivity dashboard = dashboard("bwhite");
        assertEquals("1", text(dashboard, R.id.acc_count));
        assertEquals(View.GONE, dashboard.findViewById(R.id.app_card_view).getVisibility());
        assertFalse(dashboard.navigationView.getMenu().findItem(R.id.manage_approval).isVisible());

        // The approval search is refused with a 401 whose body has only a detail field, while the
        // account count must still show.
        server.failing = "POST /igi/v2/arm/workflows/.search";
        server.failStatus = 401;
        server.failBody = "{\"detail\":\"Not allowed to read workflows\"}";
        DashboardActivity refused = dashboard("jdoe");
        assertEquals("4", text(refused, R.id.acc_count));
        assertEquals(View.GONE, refused.findViewById(R.id.app_card_view).getVisibility());

        // An isim approval list answered with JSON that is no list is reported. The count, asked for beside the
        // list, answers later, so that its value is not posted over the list's error before the screen reads it.
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        // The delay on the count keeps its answer from arriving before the list's error has been
        // read.
        server.delayedPath = "/rest/activities/count";
        server.delayMillis = 500;
        server.failing = "GET /itim/rest/activities";
        // A 200 whose body is a JSON object where a list is expected.
        server.failStatus = 200;
        server.failBody = "{\"message\":\"Approvals are not available\"}";
        DashboardActivity isim = next(signIn(server.isimUrl(), "jsmith", "Secret#123"), DashboardActivity.class);
        // The alert's title is checked: the screen reports the bad answer with a "!" title.
        assertTrue(alertText(isim), alertText(isim).startsWith("!"));
    }

    // A8: a managed server address other than the stored one ends the session; OK opens the login for the new
    // address, also when pressed before the old session's logout answers.
    @Test
    public void dashboardTakesAChangedManagedServer() {
        // started() only takes the intent the login screen produced; the dashboard is built from
        // it by hand below so that it can be destroyed.
        Intent opened = started(signIn(server.igiUrl(), "jdoe", "Passw0rd!"));
        server.delayedPath = "/security/logout";
        // The logout answer is held back for longer than the steps up to the destroy, so OK is
        // pressed and the screen torn down before it arrives.
        server.delayMillis = 1000;
        Bundle managed = new Bundle();
        managed.putString("serverUrl", server.isimUrl());
        // The managed configuration now names the isim URL, which differs from the stored igi URL.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(managed);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, opened).setup();
        DashboardActivity dashboard = controller.get();
        // Clicked directly, without the settle that click() adds, so that nothing runs between the
        // tap and the destroy.
        alert(dashboard).getView().findViewById(R.id.dia_btn).performClick();
        controller.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), started(dashboard).getComponent().getClassName());
        // Waits past the held-back logout; the stored BaseUrl must then be the managed URL.
        Host.settle(1500);
        assertEquals(server.isimUrl(), AppUtils.getStringPref(app, "BaseUrl"));
    }

    // A9: the account list shows the user's accounts, searches them, counts the selection and reloads on a pull.
    @Test
    public void accountListSearchesSelectsAndRefreshes() {
        AccountListActivity list = accountList("jdoe");
        ListView rows = list.findViewById(R.id.acc_list);
        assertEquals(4, rows.getAdapter().getCount());
        // Two checks show the bottom bar and a count of 2 in the header.
        select(list, "jdoe.erp");
        select(list, "jdoe.mail");
        assertEquals(View.VISIBLE, list.findViewById(R.id.acc_navigation_inner).getVisibility());
        assertEquals(list.getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL) + " ( 2 )", text(list, R.id.app_sub_header));

        list.onOptionsItemSelected(list.searchMenuItem);
        ((SearchView) list.searchMenuItem.getActionView()).setQuery("mail", true);
        // The search answers asynchronously, so the test waits for the row count to drop to the
        // one match.
        Host.waitFor("the search", 5, () -> rows.getAdapter().getCount() == 1);
        assertNotNull(shadowOf(rows).findItemContainingText("jdoe.mail"));
        // While a search is active the bottom bar is hidden, even though two accounts are checked.
        assertEquals(View.GONE, list.findViewById(R.id.acc_navigation_inner).getVisibility());

        // A check made in one search stays with its account when the next search or closing the search moves the rows.
        SearchView search = (SearchView) list.searchMenuItem.getActionView();
        // The query matches all four accounts, so every row is back before the check is made.
        search.setQuery("jdoe", true);
        Host.waitFor("the search", 5, () -> rows.getAdapter().getCount() == 4);
        select(list, "jdoe");
        search.setQuery("mail", true);
        Host.waitFor("the search", 5, () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        // After the rows are rebuilt for the "mail" search, the only row is not checked, so the
        // check did not stay on its row position.
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.acc_chk)).isChecked());
        list.searchMenuItem.collapseActionView();
        shadowOf(rows).populateItems();
        // With the search closed, the checked account is back in row 0 and still checked. The
        // header's count of 1 shows that only the check made during the search is left.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.acc_chk)).isChecked());
        assertEquals(list.getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL) + " ( 1 )", text(list, R.id.app_sub_header));

        // The request count is taken first, so the wait below can see that the pull sent a new
        // request.
        int before = server.requestLog().size();
        SwipeRefreshLayout pull = list.findViewById(R.id.pullToRefresh);
        // The end of a pull gesture: the layout calls its refresh listener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // The reload counts only when a new request was logged and all four rows are back.
        Host.waitFor("the reload", 20, () -> server.requestLog().size() > before && rows.getAdapter().getCount() == 4);
    }

    // A10: the details page through the selected accounts and offer the password change for the one shown.
    @Test
    public void accountDetailsPageThroughTheSelection() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        // Two checks make the details screen page through exactly these accounts, showing the
        // first one at the start.
        select(list, "jdoe.old");
        click(list, R.id.details);
        AccountDetailActivity details = next(list, AccountDetailActivity.class);
        assertEquals("jdoe.erp", text(details, R.id.user_id));
        assertEquals("ERP", text(details, R.id.acc_type));
        assertEquals("Strong", text(details, R.id.grp));
        assertTrue(text(details, R.id.app_sub_header).endsWith("(1 " + details.getString(R.string.of_cd) + " 2)"));
        // On the first of two, only the right arrow can be used.
        assertFalse(details.findViewById(R.id.nav_left).isEnabled());

        click(details, R.id.nav_right);
        assertEquals("jdoe.old", text(details, R.id.user_id));
        assertEquals(details.getString(R.string.INACTIVE), text(details, R.id.status));
        // On the last one, the right arrow is disabled as well.
        assertFalse(details.findViewById(R.id.nav_right).isEnabled());

        click(details, R.id.chng_pass_detail);
        ChangePasswordActivity change = next(details, ChangePasswordActivity.class);
        // The change screen receives only the account on screen (id 204, the inactive one), not
        // the whole selection.
        assertEquals(1, change.selectedAccountCopy.size());
        assertEquals("204", ((SearchAccount) change.selectedAccountCopy.get(0)).getAccountId());
    }

    // A11: a new password for a selected igi account is set on the server and the full list comes back.
    @Test
    public void changePasswordOfASelectedAccount() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        ChangePasswordActivity change = changePassword(list, "Erp#2024pass", NEW_PASSWORD);
        // endsWith matches the message part of "title / message".
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        backToList(list, change);
        // The server now holds the new password for account 202, the one that was selected.
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("202"));
        assertEquals(4, ((ListView) list.findViewById(R.id.acc_list)).getAdapter().getCount());
        // After the change the list reloads all four rows, and the header loses its selection
        // count.
        assertEquals(list.getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL), text(list, R.id.app_sub_header));
    }

    // A11: accounts under one password policy change with one request; each policy gets its own, in any order.
    @Test
    public void changePasswordSetsEveryAccountOfEachPolicy() {
        AccountListActivity list = accountList("asmith");
        select(list, "asmith");
        select(list, "asmith.erp");
        select(list, "asmith.mail");
        ChangePasswordActivity change = changePassword(list, "Passw0rd!", NEW_PASSWORD);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.CHANGE_PWD_SUCCESS)));
        // Three accounts under two policies give exactly two successful password PUTs in the
        // request log, in whatever order they ran.
        assertEquals(2, server.requestLog().stream().filter(r -> r.startsWith("PUT ") && r.endsWith("/password 200")).count());
        assertEquals(NEW_PASSWORD, server.igiPassword("asmith"));
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("222"));
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("223"));
    }

    // A11: an empty old password is flagged, a wrong one is refused and clears the form, going back keeps the
    // selection; when some accounts refuse the change, the list shows only the failed ones with the reason.
    @Test
    public void partialPasswordChangeListsTheFailedAccounts() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        ChangePasswordActivity change = changePassword(list, "", NEW_PASSWORD);
        // The empty old password is caught on the screen, before any request is sent.
        assertEquals(View.VISIBLE, change.findViewById(R.id.first_ed_err).getVisibility());

        type(change, R.id.first_ed, "Passw0rd!");
        click(change, R.id.chng_password);
        // This old password is not the selected account's, so the server refuses it.
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.wrong_password)));
        pressAlert(change, false);
        // Dismissing the refusal clears the new-password field.
        assertEquals("", text(change, R.id.second_ed));
        change.onBackPressed();
        // Going back returns the result under the list's queued request; the header still counting
        // 1 shows the selection survived.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(text(list, R.id.app_sub_header).endsWith("( 1 )"));

        // Adds the main account, whose old password matches the one typed, to the selection, so
        // the two accounts get different answers.
        select(list, "jdoe");
        change = changePassword(list, "Passw0rd!", NEW_PASSWORD);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.CHANGE_PWD_NO_SUCESS_SOME)));
        backToList(list, change);
        ListView rows = list.findViewById(R.id.acc_list);
        // Only the refused account is left in the list, under the failed-requests header, and its
        // row carries the refusal reason.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.FAILED_REQUESTS), text(list, R.id.app_sub_header));
        shadowOf(rows).populateItems();
        assertNotNull(shadowOf(rows).findItemContainingText(list.getString(R.string.wrong_password)));
        assertEquals(NEW_PASSWORD, server.igiAccountPassword("201"));
        // The refused account keeps its old password while the other one changed.
        assertEquals("Erp#2024pass", server.igiAccountPassword("202"));
    }

    // A11: a refused change whose answer names no reason (a 500 without an error type, a page that is not JSON)
    // shows the general message; a 401 without one renews the session; the password stays as it was.
    @Test
    public void changePasswordFailureWithoutReasonShowsTheGeneralMessage() {
        AccountListActivity list = accountList("jdoe");
        select(list, "jdoe.erp");
        // The pattern holds ".*", so a password PUT for any account id fails.
        server.failing = "PUT /igi/v2/agc/accounts/.*/password";
        server.failBody = "{\"detail\":\"Directory not reachable\"}";
        ChangePasswordActivity change = changePassword(list, "Erp#2024pass", NEW_PASSWORD);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)));
        pressAlert(change, false);

        // The same request now gets a 200 whose body is an HTML page instead of JSON.
        server.failStatus = 200;
        server.failBody = "<html><body>Service unavailable</body></html>";
        type(change, R.id.first_ed, "Erp#2024pass");
        type(change, R.id.second_ed, NEW_PASSWORD);
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)));
        pressAlert(change, false);

        server.failStatus = 401;
        server.failBody = "{\"detail\":\"Not allowed\"}";
        // Both fields are typed again before every retry.
        type(change, R.id.first_ed, "Erp#2024pass");
        type(change, R.id.second_ed, NEW_PASSWORD);
        click(change, R.id.chng_password);
        // An auth failure renews the session.
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.auth_token_msg)));
        // None of the three failures changed the stored password.
        assertEquals("Erp#2024pass", server.igiAccountPassword("202"));
    }

    // A11: on isim the rules of every synchronised account are shown (each on its own row), a new password that
    // breaks them is refused, one that meets them is set on all those accounts.
    @Test
    public void changePasswordChecksTheIsimRules() {
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        // Adds a rule to service s2, so the synchronised accounts bring more than one rule set to
        // show.
        server.setIsimServiceRule("s2", "REVERSED_HISTORY_LENGTH", 2);
        AccountListActivity list = accountList(server.isimUrl(), "jsmith", "Secret#123");
        select(list, "jsmith.dir");
        // The new password is too short for the length rule, so the change is refused before
        // anything is set.
        ChangePasswordActivity change = changePassword(list, "Secret#123", "short1");
        LinearLayout rules = change.findViewById(R.id.pass_rules_ll);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.password_rules_not_satisfied)));
        pressAlert(change, false);
        // The rows show each verdict: the minimum-length rule is unmet and the maximum-length rule
        // is met.
        assertFalse(ruleRow(rules, "at least 10 characters").isEnabled());
        assertTrue(ruleRow(rules, "at most 16").isEnabled());
        assertEquals("Secret#123", server.isimPassword("jsmith"));

        // Only the new field is retyped; the old password is still filled in from the first
        // attempt.
        type(change, R.id.second_ed, "Tq8#Wz5!Rk");
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        // After the accepted password, the rows that were checked again all show as met.
        assertTrue(ruleRow(rules, "at least 10 characters").isEnabled());
        assertTrue(ruleRow(rules, "user ID").isEnabled());
        backToList(list, change);
        assertEquals("Tq8#Wz5!Rk", server.isimPassword("jsmith"));
        assertEquals("Tq8#Wz5!Rk", server.isimAccountPassword("3002"));
        // The same password reaches the user and both synchronised accounts.
        assertEquals("Tq8#Wz5!Rk", server.isimAccountPassword("3003"));
    }

    /**
     * Returns the first row whose text contains the fragment, and fails if no row does.
     */
    private static TextView ruleRow(LinearLayout rules, String text) {
        for (int i = 0; i < rules.getChildCount(); i++) {
            if (((TextView) rules.getChildAt(i)).getText().toString().contains(text)) {
                return (TextView) rules.getChildAt(i);
            }
        }
        throw new AssertionError("no rule with " + text);
    }

    /** Opens the password change for the selection and submits the two fields. */
    private ChangePasswordActivity changePassword(AccountListActivity list, String oldPassword, String newPassword) {
        click(list, R.id.chng_pass);
        // peek leaves the started intent queued, so backToList can later read its request code and
        // take it off.
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent);
        // Lets the change screen's first requests, such as the rule fetch, finish before the
        // fields are typed.
        Host.settle(300);
        type(change, R.id.first_ed, oldPassword);
        type(change, R.id.second_ed, newPassword);
        click(change, R.id.chng_password);
        return change;
    }

    /** Presses the result alert's button and hands the screen's result to the list (request 921). */
    private void backToList(AccountListActivity list, ChangePasswordActivity change) {
        pressAlert(change, false);
        assertTrue(change.isFinishing());
        // 921 is the code the list started the change screen with; receiving the result under it
        // makes the list react as it would on Android.
        assertEquals(921, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
    }

    /** Signs in through the login screen and waits for the dashboard's counts. */
    private DashboardActivity dashboard(String user) {
        // Signs in on igi with the password the server holds for that user.
        return dashboard(server.igiUrl(), user, server.igiPassword(user));
    }

    private DashboardActivity dashboard(String url, String user, String password) {
        LoginActivity login = signIn(url, user, password);
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        // Done when the account count is filled and the approval count is either filled or its
        // card is hidden, as for a user with no approvals.
        Host.waitFor("the dashboard's counts", 20, () -> !text(dashboard, R.id.acc_count).isEmpty()
                && (!text(dashboard, R.id.act_count).isEmpty() || dashboard.findViewById(R.id.app_card_view).getVisibility() == View.GONE));
        Host.settle(200);
        return dashboard;
    }

    private AccountListActivity accountList(String user) {
        return accountList(server.igiUrl(), user, server.igiPassword(user));
    }

    private AccountListActivity accountList(String url, String user, String password) {
        DashboardActivity dashboard = dashboard(url, user, password);
        click(dashboard, R.id.acc_card_view);
        return next(dashboard, AccountListActivity.class);
    }

    private void select(AccountListActivity list, String account) {
        ListView rows = list.findViewById(R.id.acc_list);
        // populateItems builds the row views so they can be searched and clicked.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The match is exact, so "jdoe" does not select "jdoe.erp"; an account without a row
            // fails the test.
            if (account.equals(((TextView) rows.getChildAt(i).findViewById(R.id.acc_usrname)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + account);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
