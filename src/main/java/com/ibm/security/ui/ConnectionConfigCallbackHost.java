/*
 * Abstract LiveData observer base that keeps the ConnectionConfigCallback it was created for, so
 * that subclasses implementing onChanged can call back into it.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

/**
 * Observer created inside a ConnectionConfigCallback; ConnectionConfigForgotObserver and
 * ForgotPasswordDataHandler reach the activity through owner.
 */
public abstract class ConnectionConfigCallbackHost<T> implements Observer<T> {
    public final ConnectionConfigCallback owner;

    public ConnectionConfigCallbackHost(ConnectionConfigCallback owner) {
        this.owner = owner;
    }
}
