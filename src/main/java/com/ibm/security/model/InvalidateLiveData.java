package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class InvalidateLiveData extends MutableLiveData {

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
