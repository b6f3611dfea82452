/*
 * Process-wide observable holding the result of a redirect-user lookup. setRedirectUsers and
 * setmError store their value, set the success flag and notify observers with the holder as the
 * argument, while setSuccess alone changes the flag without notifying. A failure leaves the
 * previous user list in place, so observers should check isSuccess first.
 */
package com.ibm.security.model;

import java.util.List;
import java.util.Observable;

public class RedirectResponse extends Observable {

    private static RedirectResponse INSTANCE;
    private List<RedirectUserDetails> redirectUsers;
    private boolean isSuccess;
    private ErrorModel mError;


    public List<RedirectUserDetails> getRedirectUsers() {
        return redirectUsers;
    }

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    private RedirectResponse() {
    }

    public static RedirectResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RedirectResponse();
        }
        return INSTANCE;
    }

    public void setRedirectUsers(List<RedirectUserDetails> redirectUsers) {
        this.redirectUsers = redirectUsers;
        setSuccess(true);
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setmError(ErrorModel mError) {
        this.mError = mError;
        setSuccess(false);
        this.setChanged();
        this.notifyObservers(this);
    }
}
