/*
 * Carries whether an authentication attempt succeeded and any exception from it, both fixed at
 * construction.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class AuthLiveData extends MutableLiveData {

    private boolean isSucess;
    private Exception exception;

    public AuthLiveData(boolean isSucess, Exception exception) {

        this.isSucess=isSucess;
        this.exception=exception;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucess() {
        return isSucess;
    }
}
