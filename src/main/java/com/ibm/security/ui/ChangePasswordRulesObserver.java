/*
 * Receives the result of a password-rules load from LiveData and passes it to the activity held by
 * a PassRulesLoader. On success the rules are stored on that activity and displayed; on failure an
 * error dialog is picked from the error model built by AppUtils. The loader's activity is read and
 * written here, so it must be set before this observer fires.
 */
package com.ibm.security.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import app.util.AppUtils;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.PassRulesObserver;

/**
 * Handles the result of loading ISIM password rules.
 */
public final class ChangePasswordRulesObserver implements Observer<PassRulesObserver> {
    /**
     * Gives access to the activity whose progress dialog, rules list and message methods are used;
     * it is fixed at construction.
     */
    public final PassRulesLoader handler;

    public ChangePasswordRulesObserver(PassRulesLoader handler) {
        this.handler = handler;
    }

    @Override
    public final void onChanged(PassRulesObserver passRulesData) {
        // Pending requests are cancelled before either outcome is handled.
        handler.activity.dismissProgressDialog();
        // A null exception is the only success signal; the rules list itself is not checked, so an
        // empty or null list is passed on as is.
        if (passRulesData.getException() == null) {
            Log.e("AccessLogs", "Success while fetching password rules for isim ");
            // The rules are stored on the activity before they are shown.
            handler.activity.passRulesList = passRulesData.getIsimPassRules();
            handler.activity.showPasswordRules(passRulesData.getIsimPassRules());
        } else {
            Log.e("AccessLogs", "Error occured while fetching password rules for isim ", passRulesData.getException());
            // The exception must be a VolleyError, or this cast throws ClassCastException.
            ErrorModel errorModel = AppUtils.buildErrorModel(handler.activity, (VolleyError) passRulesData.getException());
            // A session timeout is detected by comparing the message text with the Auth_failure
            // string. It shows the timeout dialog tagged "authError"; other errors use the error
            // model's own fields with "operationFailed".
            if (errorModel.getMsg().equals(handler.activity.getString(R.string.Auth_failure))) {
                handler.activity.showMessage("!", handler.activity.getString(R.string.SESSION_TIME_OUT_TITLE), handler.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), handler.activity.getString(R.string.OK), "authError");
            } else
                handler.activity.showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "operationFailed");
        }
    }
}
