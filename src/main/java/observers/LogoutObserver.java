/*
 * Reacts to a logout answer without reading it: it uploads logs when allowed, removes the stored
 * session markers, hides progress, and replaces the task with the login screen.
 */
package observers;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.ibm.security.model.AuthLiveData;
import com.ibm.security.ui.ForceChangePasswordActivity;
import com.ibm.security.ui.LoginActivity;

/**
 * Result of the logout from the forced password change screen: the user is sent to login
 * whatever the result.
 */
public final class LogoutObserver implements Observer<AuthLiveData> {

    public final ForceChangePasswordActivity activity;

    public LogoutObserver(ForceChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(AuthLiveData authLiveData) {
        if (AppUtils.getBoolPref(activity, "isAllowedLogging")) {
            AppUtils.LogUploadTask logUpload = new AppUtils.LogUploadTask(activity);
            logUpload.execute();
        }

        // Both keys are removed before login starts, so the new screen finds neither the
        // forced-change flag nor a token.
        AppUtils.removePref(activity, "is_From_Force_Pwd");
        AppUtils.removePref(activity, "AuthToken");

        activity.hideProgress();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        activity.finish();
    }
}
