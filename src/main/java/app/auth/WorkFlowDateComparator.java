/*
 * Sorts workflow activities by parsing each expiration date string as a double.
 */
package app.auth;

import com.ibm.security.model.WorkFlowActivity;

import java.util.Comparator;

public final class WorkFlowDateComparator implements Comparator {

    public WorkFlowDateComparator() {
    }

    // Orders activities by expiration date, earliest first.
    @Override
    public final int compare(Object o, Object o1) {
        final WorkFlowActivity lhs = (WorkFlowActivity) o;
        WorkFlowActivity rhs = (WorkFlowActivity) o1;
        // Numeric parsing puts "5" before "12", unlike string order; a non-numeric date throws
        // NumberFormatException.
        return Double.compare(Double.parseDouble(lhs.getExpirationDate()),
                Double.parseDouble(rhs.getExpirationDate()));
    }
}
