/*
 * Result holder extending MutableLiveData that pairs an untyped success object with an exception,
 * both supplied at construction.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class ForgotPasswordLiveData extends MutableLiveData {

    private Object successObj;
    /**
     * Unlike successObj this has no setter, so it keeps the value passed to the constructor.
     */
    private Exception exception;

    public ForgotPasswordLiveData(Object successObj, Exception exception) {
        this.successObj = successObj;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public Object getSuccessObj() {
        return successObj;
    }

    public void setSuccessObj(Object successObj) {
        this.successObj = successObj;
    }
}
