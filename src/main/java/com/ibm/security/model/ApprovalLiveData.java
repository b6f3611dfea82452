/*
 * Carries a loaded approval list, its count and any exception, all fixed at construction.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class ApprovalLiveData extends MutableLiveData {
    private List approvals;
    private int iApprovalCount;
    private Exception exception;

    /**
     * The parameter order is list, exception, count, which differs from the field order above.
     */
    public ApprovalLiveData(List approvalList, Exception exception , int iCount){
      this.approvals=approvalList;
      this.exception=exception;
      this.iApprovalCount = iCount;
    }

    public List getApprovals() {
        return approvals;
    }

    public Exception getException() {
        return exception;
    }

    public int getiApprovalCount() {
        return iApprovalCount;
    }
}
