package app.auth;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.ibm.security.model.AuthLiveData;
import com.ibm.security.ui.LoginActivity;
import com.ibm.security.ui.SettingsActivity;

/**
 * On an auth event, uploads logs if allowed, drops session preferences and restarts at login with
 * a cleared task stack.
 */
public final class AuthSuccessListener implements androidx.lifecycle.Observer {

    public final SettingsActivity activity;
    public final Context context;

    public AuthSuccessListener(SettingsActivity settingsActivity, Context context) {
        this.activity = settingsActivity;
        this.context = context;
    }

    @Override
    public final void onChanged(Object obj) {
        // The emitted value must be an AuthLiveData or the cast throws; its contents are not read.
        AuthLiveData authLiveData = (AuthLiveData) obj;
        boolean boolPref = AppUtils.getBoolPref(this.activity, "isAllowedLogging");
        SettingsActivity settingsActivity = this.activity;
        if (boolPref) {
            // Logs are uploaded before the session preferences below are removed.
            new AppUtils.LogUploadTask(settingsActivity).execute(new String[0]);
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
        // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK (0x10000000 | 0x8000), so
        // back cannot return here.
        intent.setFlags(268468224);
        intent.setPackage(this.activity.getPackageName());
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
