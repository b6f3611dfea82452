/*
 * Carries two flags parsed by Gson: whether SSO is enabled and whether password synchronisation is
 * on.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class PasswordSyncModelAttrib {

    @SerializedName("isSSOEnabled")
    private boolean isSSOEnabled;

    /**
     * The JSON key is spelled "isSynchPassword", unlike the field and its accessors.
     */
    @SerializedName("isSynchPassword")
    private boolean isSyncPassword;

    public boolean isSSOEnabled() {
        return isSSOEnabled;
    }

    public boolean isSyncPassword() {
        return isSyncPassword;
    }

    public void setSSOEnabled(boolean SSOEnabled) {
        isSSOEnabled = SSOEnabled;
    }

    public void setSyncPassword(boolean syncPassword) {
        isSyncPassword = syncPassword;
    }
}
