/*
 * Runs the full logout sequence for SettingsActivity each time the observed LiveData emits: an
 * optional log upload, closing the progress dialog, removing stored session keys and starting
 * LoginActivity. Which keys are removed depends on the stored BaseUrl. An IGI server also loses
 * its delegation and forced-password flags, auth token and user details. Any other server loses
 * its CSRF token, account list and non-session cookies. JsessionID, LTPAToken and UserID go in
 * both cases.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.ibm.security.ui.LoginActivity;
import com.ibm.security.ui.SettingsActivity;

/**
 * On an auth event, uploads logs if allowed, drops session preferences and restarts at login with
 * a cleared task stack.
 */
public final class SettingsLogoutObserver implements androidx.lifecycle.Observer {

    public final SettingsActivity activity;
    public final Context context;

    public SettingsLogoutObserver(SettingsActivity settingsActivity, Context context) {
        this.activity = settingsActivity;
        this.context = context;
    }

    @Override
    public final void onChanged(Object obj) {
        // The emitted value is not read.
        if (AppUtils.getBoolPref(this.activity, "isAllowedLogging")) {
            // Logs are uploaded before the session preferences below are removed.
            new AppUtils.LogUploadTask(this.activity).execute(new String[0]);
        }
        this.activity.dismissProgressDialog();
        // A BaseUrl containing /igi/, in any case, selects a different set of keys to remove.
        if (AppUtils.getStringPref(this.context, "BaseUrl").toLowerCase().contains("/igi/")) {
            AppUtils.removePref(this.context, "is_Acting_as_Delegator");
            AppUtils.removePref(this.context, "is_From_Force_Pwd");
            AppUtils.removePref(this.context, "AuthToken");
            AppUtils.removePref(this.context, "JsessionID");
            AppUtils.removePref(this.context, "LTPAToken");
            AppUtils.removePref(this.context, "UserID");
            AppUtils.removePref(this.context, "LoggedInUserDetails");
            AppUtils.removePref(this.context, "UserName");
        } else {
            AppUtils.removePref(this.context, "JsessionID");
            AppUtils.removePref(this.context, "LTPAToken");
            AppUtils.removePref(this.context, "CSRFToken");
            AppUtils.removePref(this.context, "AccountsList");
            AppUtils.removePref(this.context, "UserID");
            AppUtils.removePref(this.context, "IdentifyNonSessionCookies");
        }
        Intent intent = new Intent(this.context, LoginActivity.class);
        // A new task with the old one cleared, so back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Restricts the intent to this app's own package.
        intent.setPackage(this.activity.getPackageName());
        this.activity.startActivity(intent);
        // finish comes after startActivity, so the login screen is launched before this screen
        // goes away.
        this.activity.finish();
    }
}
