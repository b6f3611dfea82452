package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class AuthLiveData extends MutableLiveData {

    private boolean isSucess;
    private Exception exception;

    /**
     * b is the success flag, later read back through isSucess.
     */
    public AuthLiveData(boolean b, Exception exception) {

        this.isSucess=b;
        this.exception=exception;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucess() {
        return isSucess;
    }
}
