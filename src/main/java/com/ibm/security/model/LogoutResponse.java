/*
 * Single shared Observable reporting a success flag or an ErrorModel. Each setter notifies every
 * registered observer synchronously, with the singleton as the argument.
 */
package com.ibm.security.model;

import java.util.Observable;

public class LogoutResponse extends Observable {

    private static LogoutResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel error;


    private LogoutResponse() {
    }

    public static LogoutResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogoutResponse();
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
     * Marks failure and notifies. A later setSuccess leaves this error in place.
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
