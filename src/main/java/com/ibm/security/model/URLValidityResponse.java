/*
 * Shares the result of a URL validity check with java.util.Observable observers through one lazily
 * created instance; each setter updates state, then notifies with the instance itself.
 */
package com.ibm.security.model;

import java.util.Observable;

/*
 * Observable response manager for URL Validity check
 */

public class URLValidityResponse extends Observable {

    private static URLValidityResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel error;

    private URLValidityResponse () {

    }

    /**
     * Singleton Pattern Implementation
     */
    public static URLValidityResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new URLValidityResponse();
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
     * Stores the error and clears success before notifying, so observers see both; without
     * setChanged, notifyObservers sends nothing.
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
