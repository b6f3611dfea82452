/*
 * Process-wide java.util.Observable reporting a success flag or an ErrorModel. setError and
 * setSuccess each store the outcome, mark the object changed and notify every registered observer
 * at once, passing the singleton itself as the argument.
 */
package com.ibm.security.model;

import java.util.Observable;

public class ISIMActResponse extends Observable {

    private static ISIMActResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel error;

    private ISIMActResponse() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so all
     * observers share one state.
     */
    public static ISIMActResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ISIMActResponse();
        }
        return INSTANCE;
    }

    public ErrorModel getError() {
        return error;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Storing an error also forces isSuccess to false. The error is not cleared by a later
     * setSuccess(true).
     */
    public void setError(ErrorModel error) {
        this.error = error;
        isSuccess = false;
        setChanged();
        notifyObservers(this);
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);
    }
}
