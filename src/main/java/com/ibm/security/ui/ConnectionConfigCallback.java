/*
 * Base for LiveData observers that ConnectionConfigActivity creates; subclasses supply onChanged
 * and reach the screen through the final activity field.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

/**
 * Connect-result observer of ConnectionConfigActivity.
 */
public abstract class ConnectionConfigCallback<T> implements Observer<T> {
    public final ConnectionConfigActivity activity;

    public ConnectionConfigCallback(ConnectionConfigActivity activity) {
        this.activity = activity;
    }
}
