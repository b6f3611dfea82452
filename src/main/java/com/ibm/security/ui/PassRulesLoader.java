/*
 * Abstract observer base whose type T the subclass chooses; it keeps its ChangePasswordActivity in
 * a final field for subclasses to use.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

/**
 * Observer that starts the first password-rule fetch of ChangePasswordActivity;
 * ChangePasswordRulesObserver reaches the activity through it.
 */
public abstract class PassRulesLoader<T> implements Observer<T> {
    public final ChangePasswordActivity activity;

    public PassRulesLoader(ChangePasswordActivity activity) {
        this.activity = activity;
    }
}
