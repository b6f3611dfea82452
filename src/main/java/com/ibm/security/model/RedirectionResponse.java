/*
 * Process-wide observable that reports whether a redirection succeeded. setSuccess notifies
 * observers on every call, and setmError stores the error and then goes through setSuccess(false),
 * so each call produces one notification. A later success does not clear the stored error.
 */
package com.ibm.security.model;

import java.util.Observable;

public class RedirectionResponse extends Observable {

    private static RedirectionResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel mError;

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    private RedirectionResponse() {
    }

    public static RedirectionResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RedirectionResponse();
        }
        return INSTANCE;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setmError(ErrorModel mError) {
        this.mError = mError;
        setSuccess(false);
    }
}
