/*
 * Holds either a success object or an exception from a delegation operation. The exception is
 * fixed at construction and the success object can be replaced later.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class DelegateLiveData extends MutableLiveData {

    private Object successObj;
    private Exception exception;

    public DelegateLiveData(Object obj, Exception exception) {
        this.successObj = obj;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public Object getSuccessObj() {
        return successObj;
    }

    /**
     * Replaces only the stored object; the exception stays as constructed.
     */
    public void setSuccessObj(Object successObj) {
        this.successObj = successObj;
    }
}
