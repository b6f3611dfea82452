/*
 * Shares an authentication outcome through one lazily created Observable instance. Both setters
 * notify every observer with this instance after calling setChanged.
 */
package com.ibm.security.model;

import java.util.Observable;

public class AuthResponse extends Observable {

    private  static AuthResponse INSTANCE;
    private ErrorModel error;
    private boolean isSuccess;

    private AuthResponse(){}

    public static AuthResponse getInstance(){
        if (INSTANCE==null)
            INSTANCE = new AuthResponse();
        return INSTANCE;
    }

    public ErrorModel getError() {
        return error;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Forces isSuccess to false.
     */
    public void setError(ErrorModel error) {
        this.error = error;
        this.isSuccess=false;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Does not clear error, so an earlier error remains readable after a later success.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);
    }
}
