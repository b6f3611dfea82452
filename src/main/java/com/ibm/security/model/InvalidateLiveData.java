/*
 * Result holder extending MutableLiveData with a success flag and an ErrorModel, both set once in
 * the constructor and read through getters only.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class InvalidateLiveData extends MutableLiveData {

    private boolean isSucess;
    private ErrorModel error;

    public InvalidateLiveData(boolean isSucess, ErrorModel error) {
        this.isSucess = isSucess;
        this.error = error;
    }

    public ErrorModel getError() {
        return error;
    }

    public boolean isSucess() {
        return isSucess;
    }
}
