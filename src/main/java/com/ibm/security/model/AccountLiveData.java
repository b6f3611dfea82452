/*
 * Carries the result of an account load as three fields fixed at construction: a count, a raw list
 * and an exception. Although it extends MutableLiveData, the getters read these fields, not the
 * LiveData value.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class AccountLiveData extends MutableLiveData {

    private int accountCount;
    private List accountList;
    private Exception exception;

    /**
     * Any argument may be null; nothing here checks whether the list or the exception is the one
     * that was set.
     */
    public AccountLiveData(int accountCount, List accountList, Exception exception) {
        this.accountCount = accountCount;
        this.accountList = accountList;
        this.exception = exception;
    }

    public int getAccountCount() {
        return accountCount;
    }

    public List getAccountList() {
        return accountList;
    }

    public Exception getException() {
        return exception;
    }
}
