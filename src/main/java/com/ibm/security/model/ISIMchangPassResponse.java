/*
 * Shared Observable reporting a success flag or an ErrorModel. Each setter notifies every observer
 * at once, passing the singleton.
 */
package com.ibm.security.model;

import java.util.Observable;

public class ISIMchangPassResponse extends Observable {

    private static ISIMchangPassResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel error;


    private ISIMchangPassResponse() {
    }

    public static ISIMchangPassResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ISIMchangPassResponse();
        }
        return INSTANCE;
    }

    /**
     * Never returns null. With no stored error it returns a fresh empty ErrorModel (null strings,
     * code 0) without storing it, so each such call yields a new object.
     */
    public ErrorModel getError() {
        return error == null ? new ErrorModel() : error;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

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
