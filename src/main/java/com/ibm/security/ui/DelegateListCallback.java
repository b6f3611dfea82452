/*
 * Abstract LiveData observer holding the DelegateListActivity it was created for; the anonymous
 * subclass in loadDelegates supplies onChanged.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

/**
 * Observer of the delegate-list request of DelegateListActivity; DelegateListObserver reaches the
 * activity through it.
 */
public abstract class DelegateListCallback<T> implements Observer<T> {
    public final DelegateListActivity activity;

    public DelegateListCallback(DelegateListActivity activity) {
        this.activity = activity;
    }
}
