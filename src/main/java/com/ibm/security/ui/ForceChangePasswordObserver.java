/*
 * Receives the password-rules fetch result for the force-change-password screen and hides progress
 * first. On success the rules are stored in the activity's passwordRules. On failure an ErrorModel
 * is built from the exception: a message equal to the Auth_failure string shows a session-timeout
 * alert tagged "authError", and any other shows the model's header, subheader, message and button
 * text under "operationFailed".
 */
package com.ibm.security.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.PassRulesObserver;

public final class ForceChangePasswordObserver implements Observer<PassRulesObserver> {
    public final ForceChangePasswordCallback host;

    public ForceChangePasswordObserver(ForceChangePasswordCallback callback) {
        this.host = callback;
    }

    @Override
    public void onChanged(PassRulesObserver passRulesObserver) {
        host.activity.hideProgress();
        if (passRulesObserver.getException() == null) {
            Log.e("AccessLogs", "Success while fetching password rules for isim ");
            host.activity.passwordRules = passRulesObserver.getIsimPassRules();
        } else {
            Log.e("AccessLogs", "Error occured while fetching password rules for isim ", passRulesObserver.getException());
            // The cast expects every failure here to be a VolleyError; another exception type
            // throws ClassCastException.
            ErrorModel model = AppUtils.buildErrorModel(host.activity, (VolleyError) passRulesObserver.getException());
            if (model.getMsg().equals(host.activity.getString(R.string.Auth_failure))) {
                host.activity.showAlertDialog("!", host.activity.getString(R.string.SESSION_TIME_OUT_TITLE), host.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), host.activity.getString(R.string.OK), "authError");
            } else
                host.activity.showAlertDialog(model.getHeader(), model.getSubHeader(), model.getMsg(), model.getButtonText(), "operationFailed");
        }
    }
}
