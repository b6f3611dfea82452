/*
 * Drives the approval actions end to end against the shared test server. Each test logs in through
 * openList and acts on list rows. It then checks the alert on ApprovalActivity, the result code
 * the screen returns and what the server holds afterwards. The server field is changed between
 * steps (decided activities, expired tokens, forced failures, dropped attributes), so where those
 * calls sit relative to the clicks decides what the screen meets. Results are read only after
 * pressAlert has dismissed the alert.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.List;

import host.Host;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApprovalActionTest extends ApprovalScreens {

    // A14: two isim approvals selected and approved from the bottom bar; the comment that the first one requires is
    // asked for, though the last one selected needs none.
    @Test
    public void isimApprovesSelectedWithRequiredComment() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        assertEquals(List.of("Paula Brown", "Richard Roe", "Richard Roe"), column(list, R.id.app_requestee));
        tapInRow(list, 0, R.id.app_chk);
        tapInRow(list, 1, R.id.app_chk);
        // With two rows checked, one ApprovalActivity opens for the whole selection.
        click(list, R.id.approve);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);

        click(approval.screen, R.id.approve_btn);
        // The first submit is stopped on the device: the error sits on the comment field, and the
        // server still lists all three ids.
        assertEquals("This field is required", String.valueOf(approval.screen.commentEdit.getError()));
        assertEquals(List.of("6002", "6001", "6003"), server.pendingIsimActivityIds("jsmith"));

        type(approval.screen, R.id.app_comment_edit, "Checked with the team lead");
        click(approval.screen, R.id.approve_btn);
        // The prefix tells the outcome: ": )" is success, ": (" a refusal, and "!" an expired
        // session, as the other tests show.
        assertEquals(": ) / The request was approved.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(List.of("6003"), server.pendingIsimActivityIds("jsmith"));
        // The list reloads after the result, so only the unselected 6003 row is left.
        assertEquals(List.of("Richard Roe"), column(list, R.id.app_requestee));
        // The one typed comment is stored as the justification of 6002, the first selected row.
        assertEquals("Checked with the team lead", server.isimActivity("6002").get("decisionJustification").getAsString());
    }

    // A14: an igi approval rejected with a comment from the row's quick action.
    @Test
    public void igiRowQuickRejectSendsComment() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        // Row 0 on igi is 5004, the activity that leaves jdoe's pending list below.
        tapInRow(list, 0, R.id.quick_reject_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        type(approval.screen, R.id.app_comment_edit, "Role still in use");
        // approve_btn submits whatever action opened the screen, here a rejection.
        click(approval.screen, R.id.approve_btn);
        assertEquals(": ) / The request was rejected.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(List.of("5001", "5002", "5003"), server.pendingIgiActivityIds("jdoe"));
        // The rejected activity is no longer pending, and the server keeps status 5 for it.
        assertEquals(5, server.igiActivity("5004").get("requestStatus").getAsInt());
        assertEquals(List.of("Bob White [bwhite]", "Mary Change [mchange]", "Bob White [bwhite]"),
                column(list, R.id.app_requestee));
    }

    // A14: an approval already decided elsewhere is refused by the server; the list keeps it.
    @Test
    public void igiApprovalDecidedElsewhereFails() throws Exception {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        // The server accepts 5004 before the tap, while the list still shows it from its earlier
        // load.
        decideElsewhere("jdoe", "5004");
        tapInRow(list, 0, R.id.quick_approve_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        click(approval.screen, R.id.approve_btn);
        assertEquals(": ( / The request could not be approved. Try again later.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        // A refused decision returns RESULT_CANCELED, and the list keeps all four rows.
        assertEquals(Activity.RESULT_CANCELED, approval.returnResult());
        assertEquals(4, column(list, R.id.app_requestee).size());
    }

    // A14: an isim session that expired before the approval leads back to the login; nothing is decided.
    @Test
    public void isimExpiredSessionLeadsToLogin() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        tapInRow(list, 2, R.id.quick_approve_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        // Tokens expire only after the screen opened, so the failure comes on submit and not on
        // load.
        server.expireTokens("ltpa", "jsmith");
        click(approval.screen, R.id.approve_btn);
        assertEquals("! / Your session has expired. Log in again.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        // Dismissing the expiry alert must lead to LoginActivity.
        next(approval.screen, LoginActivity.class);
        assertEquals(List.of("6002", "6001", "6003"), server.pendingIsimActivityIds("jsmith"));
    }

    // A14: an isim approval that the server refuses for a reason of its own (a 400 with its message) is reported;
    // nothing is decided.
    @Test
    public void isimRefusedApprovalIsReported() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        tapInRow(list, 2, R.id.quick_approve_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        // The failure is armed after the screen opened, so only the submit's PUT to the work items
        // gets the 400 with this body.
        server.failing = "PUT /itim/rest/workitems.*";
        server.failStatus = 400;
        server.failBody = "{\"message\":\"The work item is locked\"}";
        click(approval.screen, R.id.approve_btn);
        // Only the ": (" prefix is checked, and the full alert text is the assertion message so a
        // failure shows it.
        assertTrue(alertText(approval.screen), alertText(approval.screen).startsWith(": ("));
        assertEquals(List.of("6002", "6001", "6003"), server.pendingIsimActivityIds("jsmith"));
    }

    // A15: an igi approval redirected to a user picked from the server's list.
    @Test
    public void igiRedirectsToPickedUser() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 1, R.id.quick_redirect_button);
        Opened<RedirectActivity> redirect = open(list, RedirectActivity.class);
        ListView users = redirect.screen.findViewById(R.id.redirectrect_list);
        // The users load asynchronously, and getChildAt returns null until both rows are laid out.
        Host.waitFor("the redirect users", 20, () -> users.getChildCount() == 2);
        assertEquals("asmith", ((TextView) users.getChildAt(0).findViewById(R.id.redirect_usr_name)).getText().toString());
        assertEquals("bwhite", ((TextView) users.getChildAt(1).findViewById(R.id.redirect_usr_name)).getText().toString());
        // Picking a user is what shows the redirect bar that the next wait expects.
        users.getChildAt(0).performClick();
        Host.waitFor("the redirect bar", 5,
                () -> redirect.screen.findViewById(R.id.redirect_navigation).getVisibility() == View.VISIBLE);
        click(redirect.screen, R.id.redirect_btn);
        // The redirect screen hands the comment and submit to ApprovalActivity, and both screens
        // then return RESULT_OK.
        Opened<ApprovalActivity> approval = open(redirect.screen, ApprovalActivity.class);
        type(approval.screen, R.id.app_comment_edit, "Alice owns the ERP budget");
        click(approval.screen, R.id.approve_btn);
        assertEquals(": ) / The request was redirected.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(Activity.RESULT_OK, redirect.returnResult());
        assertEquals("asmith", server.igiActivity("5001").get("assignee").getAsString());
        // The redirected 5001 now stands in asmith's pending list next to asmith's own 5101, while
        // jdoe keeps three.
        assertEquals(List.of("5001", "5101"), server.pendingIgiActivityIds("asmith"));
        assertEquals(List.of("5002", "5003", "5004"), server.pendingIgiActivityIds("jdoe"));
        assertEquals(3, column(list, R.id.app_requestee).size());
    }

    // A15: the redirect users searched (one has no person type nor given name); the picked user stays picked as
    // the search changes, and the search closes.
    @Test
    public void igiRedirectSearchKeepsPickedUser() {
        server.dropIgiUserAttribute("asmith", "personType");
        server.dropIgiUserAttribute("asmith", "givenName");
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 1, R.id.quick_redirect_button);
        Opened<RedirectActivity> redirect = open(list, RedirectActivity.class);
        ListView users = redirect.screen.findViewById(R.id.redirectrect_list);
        Host.waitFor("the redirect users", 20, () -> users.getChildCount() == 2);
        assertEquals("Smith ", ((TextView) users.getChildAt(0).findViewById(R.id.user_full_name)).getText().toString());
        Menu menu = ((Toolbar) redirect.screen.findViewById(R.id.app_toolbar)).getMenu();
        // Expanding the search item first makes sure its SearchView is in place before setQuery.
        menu.performIdentifierAction(R.id.action_search, 0);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        // "white" matches only bwhite. Picking it while filtered, then widening to "i", which
        // matches both users, shows the pick follows the user and not the row position.
        searchView.setQuery("white", false);
        Host.waitFor("the search", 10, () -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        searchView.setQuery("i", false);
        Host.waitFor("the wider search", 10, () -> users.getChildCount() == 2);
        assertEquals("asmith unpicked, bwhite picked", picked(users, 0) + ", " + picked(users, 1));
        search.collapseActionView();
        assertFalse(search.isActionViewExpanded());
    }

    /**
     * Gives a row's user name with its radio state, e.g. "bwhite picked" for a checked row.
     */
    private static String picked(ListView users, int i) {
        View row = users.getChildAt(i);
        return ((TextView) row.findViewById(R.id.redirect_usr_name)).getText()
                + (((RadioButton) row.findViewById(R.id.radio_chk)).isChecked() ? " picked" : " unpicked");
    }

    // A16: a redirected igi approval sent back to the one who redirected it.
    @Test
    public void igiSendsBackRedirectedApproval() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        // Row 2 is 5003, which is already redirected, so its redirect button opens
        // ApprovalActivity directly, labelled Send back.
        tapInRow(list, 2, R.id.quick_redirect_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        assertEquals("Send back", ((TextView) approval.screen.findViewById(R.id.approve_btn)).getText().toString());
        click(approval.screen, R.id.approve_btn);
        assertEquals(": ) / The request was sent back.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        // Sending back hands 5003 to asmith, who had redirected it.
        assertEquals("asmith", server.igiActivity("5003").get("assignee").getAsString());
        assertEquals(List.of("5001", "5002", "5004"), server.pendingIgiActivityIds("jdoe"));
    }

    /** The same person decides an activity on another channel (a second client with their session). */
    private void decideElsewhere(String user, String id) throws Exception {
        // Accepts the activity with the user's first live auth token on a fresh OkHttpClient, a
        // session apart from the app's. OkHttp needs a body for POST, hence the empty one.
        Request request = new Request.Builder()
                .url(server.igiUrl() + "/arm/requests/" + id + "?action=accept&notes=null")
                .header("Authorization", "Bearer " + server.liveTokens("auth", user).get(0))
                .post(RequestBody.create(new byte[0])).build();
        // A non-2xx reply fails the test here, before the app acts, and try-with-resources closes
        // the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
    }
}
