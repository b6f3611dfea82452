/*
 * Checks the approval list and its detail views against the shared test server. Each test logs in
 * through openList, then sorts, searches and selects rows, or opens the bottom-sheet dialog or
 * ApprovalDetailActivity. On igi, sorting and search work on the loaded rows, while on isim the
 * search asks the server, as its request log shows. Attributes and entitlements are removed before
 * login so the views' fallbacks for missing data can be checked. The two text helpers read a
 * TextView's string from an activity's window or from any view.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.List;

import host.Host;

public class ApprovalListTest extends ApprovalScreens {

    // A13: the pending approvals sorted by due date, priority and status, searched, and selected.
    @Test
    public void igiListSortsSearchesAndSelects() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        // The first load shows rows by due date.
        assertEquals(List.of("Alice Smith [asmith]", "Bob White [bwhite]", "Mary Change [mchange]", "Bob White [bwhite]"),
                column(list, R.id.app_requestee));
        click(list, R.id.prio_sort_tab);
        // The app_date column shows whichever key the list is sorted by, here priorities from High
        // down to Unassigned.
        assertEquals(List.of("High", "Medium", "Low", "Unassigned"), column(list, R.id.app_date));
        click(list, R.id.status_sort_tab);
        // Only the first row is checked for the status sort.
        assertEquals("Partly awaiting authorization", column(list, R.id.app_date).get(0));

        // The search leaves the one row whose requestee matches "mary".
        search(list, "mary");
        assertEquals(List.of("Mary Change [mchange]"), column(list, R.id.app_requestee));
        tapInRow(list, 0, R.id.app_chk);
        Host.waitFor("the action bar", 5, () -> list.findViewById(R.id.navigation_inner).getVisibility() == View.VISIBLE);
        // The sub-header counts the selection, so one checked row gives "( 1 )".
        assertEquals("Pending approvals ( 1 )", text(list, R.id.app_sub_header));
    }

    // A13: on isim the search goes to the server.
    @Test
    public void isimSearchAsksTheServer() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        // isim has no sort tabs, so the tab layout is gone.
        assertEquals(View.GONE, list.findViewById(R.id.tab_layout).getVisibility());
        // Noting the log size first limits the check to the requests the search made.
        int calls = server.requestLog().size();
        search(list, "ERP");
        assertTrue(server.requestLog().subList(calls, server.requestLog().size()).contains("GET /itim/rest/activities 200"));
        assertEquals(List.of("Approve account: ERP for Richard Roe"), column(list, R.id.app_type));

        // A search answered with JSON that is no list is reported, once.
        server.failing = "GET /itim/rest/activities";
        // The reply keeps status 200, so only the JSON's shape makes it fail.
        server.failStatus = 200;
        server.failBody = "{\"message\":\"Search is not available\"}";
        Toolbar toolbar = list.findViewById(R.id.app_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Roe", true);
        alert(list);
        // The pause lets any second alert appear, so a count of one proves the error is shown
        // once.
        Host.settle(300);
        assertEquals(1, list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialogFragment).count());
    }

    // A17: a row's details in the bottom sheet, with the extra details from the server; approved from there.
    @Test
    public void igiDetailSheetShowsServerDetailsAndApproves() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 0, R.id.front_layout);
        // The sheet's view and the server's extra details arrive separately, so the wait needs
        // both.
        Host.waitFor("the extra details", 20,
                () -> list.adapter.dialog.getView() != null && list.adapter.dialog.entitlementView.length() > 0);
        View sheet = list.adapter.dialog.getView();
        assertEquals("5004", text(sheet, R.id.req_no));
        assertEquals("Bob White [bwhite]", text(sheet, R.id.applicant));
        assertEquals("Remove role", text(sheet, R.id.approval_type));
        assertEquals("Report viewer / BI / Readers / Remove an unused role", text(sheet, R.id.entitlement) + " / "
                + text(sheet, R.id.application) + " / " + text(sheet, R.id.grp_name) + " / " + text(sheet, R.id.comments));

        // Approving from the sheet opens ApprovalActivity. The server then stores status 3, and
        // the fragment tagged "Dialog" is gone.
        sheet.findViewById(R.id.approve_img_btn).performClick();
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        click(approval.screen, R.id.approve_btn);
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(3, server.igiActivity("5004").get("requestStatus").getAsInt());
        assertNull(list.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    // A17: a beneficiary without a given name keeps the surname, and details without entitlement show dashes.
    @Test
    public void igiDetailSheetShowsPartialData() {
        server.dropIgiUserAttribute("asmith", "givenName");
        server.setIgiActivity("5004", "entitlement", null);
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 0, R.id.front_layout);
        Host.waitFor("the extra details", 20,
                () -> list.adapter.dialog.getView() != null && list.adapter.dialog.entitlementView.length() > 0);
        View sheet = list.adapter.dialog.getView();
        // With no given name, the surname and the user id in brackets remain.
        assertEquals("Smith [asmith]", text(sheet, R.id.beneficiary));
        // Each missing field shows a single dash.
        assertEquals("- / - / -", text(sheet, R.id.entitlement) + " / " + text(sheet, R.id.application) + " / "
                + text(sheet, R.id.grp_name));
    }

    // A17: the detail screen pages through the selected approvals; one is rejected from there.
    @Test
    public void igiDetailScreenPagesAndRejects() {
        server.dropIgiUserAttribute("asmith", "givenName");
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        // Rows 0 and 3 are 5004 and 5002, and the detail pages follow that order.
        tapInRow(list, 0, R.id.app_chk);
        tapInRow(list, 3, R.id.app_chk);
        click(list, R.id.app_details);
        ApprovalDetailActivity details = next(list, ApprovalDetailActivity.class);
        Host.waitFor("the extra details", 20, () -> text(details, R.id.entitlement).length() > 0);
        assertEquals("Request details (1 of 2) / 5004 / Report viewer", text(details, R.id.app_sub_header) + " / "
                + text(details, R.id.req_no) + " / " + text(details, R.id.entitlement));
        assertEquals("Smith [asmith]", text(details, R.id.beneficiary));

        click(details, R.id.nav_right);
        // Each page fetches its own extra details, so the wait is for this page's "Mail user".
        Host.waitFor("the next page's details", 20, () -> text(details, R.id.entitlement).equals("Mail user"));
        assertEquals("Request details (2 of 2) / 5002 / Mail / Password reset for the mail account",
                text(details, R.id.app_sub_header) + " / " + text(details, R.id.req_no) + " / "
                        + text(details, R.id.application) + " / " + text(details, R.id.comments));

        click(details, R.id.app_reject);
        Opened<ApprovalActivity> approval = open(details, ApprovalActivity.class);
        click(approval.screen, R.id.approve_btn);
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        // A reject from the detail screen finishes it, and 5002 leaves the pending list.
        assertEquals(true, details.isFinishing());
        assertEquals(List.of("5001", "5003", "5004"), server.pendingIgiActivityIds("jdoe"));
    }

    // A17: an approval whose request names no role to add shows dashes for its entitlement, application and group.
    @Test
    public void igiDetailScreenShowsDashesWithoutRole() {
        server.setIgiActivity("5002", "entitlement", null);
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 3, R.id.app_chk);
        click(list, R.id.app_details);
        ApprovalDetailActivity details = next(list, ApprovalDetailActivity.class);
        Host.waitFor("the extra details", 20, () -> text(details, R.id.entitlement).length() > 0);
        assertEquals("5002 / - / - / -", text(details, R.id.req_no) + " / " + text(details, R.id.entitlement) + " / "
                + text(details, R.id.application) + " / " + text(details, R.id.grp_name));
    }

    // A17: on isim the detail screen shows the justification and instructions the list brought, page by page.
    @Test
    public void isimDetailScreenShowsInstructions() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        tapInRow(list, 0, R.id.app_chk);
        tapInRow(list, 1, R.id.app_chk);
        click(list, R.id.app_details);
        ApprovalDetailActivity details = next(list, ApprovalDetailActivity.class);
        // isim details come from the list's own data, so no wait is needed, and isim offers no
        // redirect.
        assertEquals("7002 / Moved to finance / Finance data: approve only for finance staff.", text(details, R.id.req_no)
                + " / " + text(details, R.id.comments) + " / " + text(details, R.id.instruction));
        assertEquals(View.GONE, details.findViewById(R.id.redirect).getVisibility());
        click(details, R.id.nav_right);
        assertEquals("Request details (2 of 2) / 7001 / Check that the person joined the team.",
                text(details, R.id.app_sub_header) + " / " + text(details, R.id.req_no) + " / " + text(details, R.id.instruction));
    }

    /**
     * Looks in the decor view so any id in the activity's window is found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * An id that is missing or not a TextView ends in an exception rather than empty text.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
