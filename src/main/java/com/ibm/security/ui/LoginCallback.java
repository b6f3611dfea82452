/*
 * Abstract base for AuthLiveData observers that keeps its LoginActivity in a final field, so
 * subclasses can act on that screen.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import com.ibm.security.model.AuthLiveData;

/**
 * Login-result observer of LoginActivity; LoginConfigObserver reaches the activity through it.
 */
public abstract class LoginCallback implements Observer<AuthLiveData> {
    public final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
