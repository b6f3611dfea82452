/*
 * Orders WorkFlowActivity items by descending workflow priority; for priorities 2 and 5, compare
 * returns 3, putting 5 first.
 */
package com.ibm.security.ui;

import com.ibm.security.model.WorkFlowActivity;

import java.util.Comparator;

public final class PriorityComparator implements Comparator<WorkFlowActivity> {

    @Override

    public int compare(WorkFlowActivity item1, WorkFlowActivity item2) {

        return item2.getWorkflowPriority() - item1.getWorkflowPriority();

    }

}
