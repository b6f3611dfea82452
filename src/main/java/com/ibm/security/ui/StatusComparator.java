/*
 * Orders WorkFlowActivity items by descending request status; for statuses 1 and 4, compare
 * returns 3, putting 4 first.
 */
package com.ibm.security.ui;

import com.ibm.security.model.WorkFlowActivity;

import java.util.Comparator;

public final class StatusComparator implements Comparator<WorkFlowActivity> {

    @Override

    public int compare(WorkFlowActivity item1, WorkFlowActivity item2) {

        return item2.getRequestStatus() - item1.getRequestStatus();

    }

}
