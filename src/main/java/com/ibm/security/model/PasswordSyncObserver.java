package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

/**
 * Pairs a sync-settings result with the exception raised while obtaining it. Both are fixed at
 * construction and either may be null. It extends the raw MutableLiveData type, so its LiveData
 * value is untyped.
 */
public class PasswordSyncObserver extends MutableLiveData {

    private Exception exception;
    private PasswordSyncModelAttrib syncModelAttrib;

    public Exception getException() {
        return exception;
    }

    public PasswordSyncModelAttrib getSyncModelAttrib() {
        return syncModelAttrib;
    }

    public PasswordSyncObserver(PasswordSyncModelAttrib syncModelAttrib, Exception e) {
        this.syncModelAttrib=syncModelAttrib;
        this.exception=e;
    }

}
