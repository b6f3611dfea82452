/*
 * Reacts to each change of the observed AuthLiveData by clearing all session data through the
 * activity held by the settings callback, ignoring the new value.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import com.ibm.security.model.AuthLiveData;

public final class AuthDataObserver implements Observer<AuthLiveData> {
    public final SettingsActivity.SettingsActivityCallback owner;

    public AuthDataObserver(SettingsActivity.SettingsActivityCallback owner) { this.owner = owner; }

    @Override
    public final void onChanged(AuthLiveData authData) {
        SettingsActivity.clearAllSessionData(owner.activity);
    }

}
