package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.List;

import host.Host;

public class ApprovalListTest extends ApprovalScreens {

    // A13: the pending approvals sorted by due date, priority and status, searched, and selected.
    @Test
    public void igiListSortsSearchesAndSelects() {
        ApprovalListActivity_new list = openList(server.igiUrl(), "jdoe", "Passw0rd!");
        assertEquals(List.of("Alice Smith [asmith]", "Bob White [bwhite]", "Mary Change [mchange]", "Bob White [bwhite]"),
                column(list, R.id.app_requestee));
        click(list, R.id.prio_sort_tab);
        assertEquals(List.of("High", "Medium", "Low", "Unassigned"), column(list, R.id.app_date));
        click(list, R.id.status_sort_tab);
        assertEquals("Partly awaiting authorization", column(list, R.id.app_date).get(0));

        search(list, "mary");
        assertEquals(List.of("Mary Change [mchange]"), column(list, R.id.app_requestee));
        tapInRow(list, 0, R.id.app_chk);
        Host.waitFor("the action bar", 5, () -> list.findViewById(R.id.navigation_inner).getVisibility() == View.VISIBLE);
        assertEquals("Pending approvals ( 1 )", ((TextView) list.findViewById(R.id.app_sub_header)).getText().toString());
    }
}
