/*
 * Shares the outcome of an account request between callers through one lazily created instance
 * that is also an Observable. Each setter that records an outcome sets the success flag, marks the
 * instance changed and passes itself to every observer. Observers then read isSuccess to choose
 * between getAccountCount and getmError.
 */
package com.ibm.security.model;

import java.util.Observable;

public class AccountResponse extends Observable {
    private static AccountResponse INSTANCE;
    private boolean isSuccess;
    private int accountCount;
    private ErrorModel mError;
    private boolean isSyncinfoUpdated;

    private AccountResponse(){

    }

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static AccountResponse getInstance(){
        if(INSTANCE==null)
            INSTANCE = new AccountResponse();
        return INSTANCE;
    }

    public int getAccountCount() {
        return accountCount;
    }

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isSyncinfoUpdated() {
        return isSyncinfoUpdated;
    }

    public void setAccountCount(int accountCount) {
        this.accountCount = accountCount;
        setSuccess(true);
        // Observable skips notifyObservers unless setChanged ran first, so this call must precede
        // it.
        setChanged();
        notifyObservers(this);
    }

    /**
     * Only stores the flag and does not notify; the other setters call it before they notify.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setSyncinfoUpdated(boolean syncinfoUpdated) {
        isSyncinfoUpdated = syncinfoUpdated;
        // A sync-info update is published with isSuccess false, so observers tell it apart from a
        // count result by the flag.
        setSuccess(false);
        setChanged();
        notifyObservers(this);
    }

    public void setmError(ErrorModel mError) {
        // Clears the count to 0 so that a count from an earlier success is not read alongside the
        // error.
        this.accountCount=0;
        this.mError = mError;
        setSuccess(false);
        setChanged();
        notifyObservers(this);
    }
}
