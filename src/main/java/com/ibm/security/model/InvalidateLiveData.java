package com.ibm.security.model;

import androidx.lifecycle.j_2;

public class InvalidateLiveData extends j_2 {

    private boolean isSucess;
    /**
     * Despite the field name, this holds an ErrorModel, not a Throwable. There are no setters.
     */
    private ErrorModel exception;

    public InvalidateLiveData(boolean isSucess, ErrorModel exception) {
        this.isSucess = isSucess;
        this.exception = exception;
    }

    public ErrorModel getException() {
        return exception;
    }

    public boolean isSucess() {
        return isSucess;
    }
}
