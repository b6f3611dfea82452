package com.ibm.security.model;

import androidx.lifecycle.j_2;

public class AuthLiveData extends j_2 {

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
