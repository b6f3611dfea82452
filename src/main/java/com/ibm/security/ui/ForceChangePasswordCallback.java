/*
 * Abstract base for observers of PasswordSyncObserver values: it keeps the
 * ForceChangePasswordActivity it is built with in a final field, so subclasses can act on that
 * screen.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import com.ibm.security.model.PasswordSyncObserver;

/**
 * Password-sync observer of ForceChangePasswordActivity; ForceChangePasswordObserver reaches the
 * activity through it.
 */
public abstract class ForceChangePasswordCallback implements Observer<PasswordSyncObserver> {
    public final ForceChangePasswordActivity activity;

    public ForceChangePasswordCallback(ForceChangePasswordActivity activity) {
        this.activity = activity;
    }
}
