package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.List;

public class ApprovalActionTest extends ApprovalScreens {

    // A14: two isim approvals selected and approved from the bottom bar; the comment the server requires is asked for.
    @Test
    public void isimApprovesSelectedWithRequiredComment() {
        ApprovalListActivity_new list = openList(server.isimUrl(), "jsmith", "Secret#123");
        assertEquals(List.of("Paula Brown", "Richard Roe", "Richard Roe"), column(list, R.id.app_requestee));
        tapInRow(list, 1, R.id.app_chk);
        tapInRow(list, 0, R.id.app_chk);
        click(list, R.id.approve);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);

        click(approval.screen, R.id.approve_btn);
        assertEquals("This field is required", String.valueOf(approval.screen.commentEdit.getError()));
        assertEquals(List.of("6002", "6001", "6003"), server.pendingIsimActivityIds("jsmith"));

        type(approval.screen, R.id.app_comment_edit, "Checked with the team lead");
        click(approval.screen, R.id.approve_btn);
        assertEquals(": ) / Request submitted / The request was approved.", alertText(approval.screen));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(List.of("6003"), server.pendingIsimActivityIds("jsmith"));
        assertEquals(List.of("Richard Roe"), column(list, R.id.app_requestee));
        assertEquals("Checked with the team lead", server.isimActivity("6002").get("decisionJustification").getAsString());
    }

    // A14: an igi approval rejected with a comment from the row's quick action.
    @Test
    public void igiRowQuickRejectSendsComment() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        tapInRow(list, 0, R.id.quick_reject_button);
        Opened<ApprovalActivity> approval = open(list, ApprovalActivity.class);
        type(approval.screen, R.id.app_comment_edit, "Role still in use");
        click(approval.screen, R.id.approve_btn);
        assertTrue(alertText(approval.screen).endsWith("The request was rejected."));
        pressAlert(approval.screen, false);
        assertEquals(Activity.RESULT_OK, approval.returnResult());
        assertEquals(List.of("5001", "5002", "5003"), server.pendingIgiActivityIds("jdoe"));
        assertEquals(5, server.igiActivity("5004").get("requestStatus").getAsInt());
        assertEquals(List.of("Bob White [bwhite]", "Mary Change [mchange]", "Bob White [bwhite]"),
                column(list, R.id.app_requestee));
    }
}
