/*
 * Records the outcome of one password change: a success flag, an error and the account it
 * concerned. It implements Serializable, so Java serialization of an instance succeeds only if the
 * ErrorModel and SearchAccount it holds are serializable too or null.
 */
package com.ibm.security.model;

import java.io.Serializable;

public class ChangePassResponse implements Serializable {

    /**
     * No equals or hashCode is defined, so two responses with the same content stay distinct in a
     * set.
     */
    private boolean isSuccess;
    private ErrorModel errorModel;
    private SearchAccount account;

    public ChangePassResponse(boolean isSuccess, ErrorModel errorModel, SearchAccount account) {
        this.isSuccess = isSuccess;
        this.errorModel = errorModel;
        this.account = account;
    }

    public SearchAccount getAccount() {
        return account;
    }

    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAccount(SearchAccount account) {
        this.account = account;
    }

    public void setErrorModel(ErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
