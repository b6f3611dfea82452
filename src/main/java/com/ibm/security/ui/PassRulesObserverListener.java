/*
 * Receives the result of the flag-true request that ChangePasswordClickListener.onClick sends when
 * isIgi is false. A result without an exception leads directly to submitPasswords for the
 * flag-false request, and any exception becomes an alert.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.PassRulesObserver;

import app.util.AppUtils;

public final class PassRulesObserverListener implements Observer<PassRulesObserver> {
    public final ChangePasswordClickListener clickListener;

    public PassRulesObserverListener(ChangePasswordClickListener clickListener){

        this.clickListener = clickListener;
    }

    @Override
    public final void onChanged(PassRulesObserver passRulesObserver) {
        // Hidden first because submitPasswords shows the progress dialog again only when it
        // actually sends.
        clickListener.activity.hideProgress();
        if (passRulesObserver.getException() == null){
            clickListener.submitPasswords();
        }else{
            ErrorModel errorModel = AppUtils.buildErrorModel(clickListener.activity, (VolleyError) passRulesObserver.getException());
            // Both the Auth_failure and the SOME_ERROR_OCCURED_AT_BACKEND messages lead to the
            // session timeout dialog with id authError, so a back-end error at this step also ends
            // at login or unlock.
            if(errorModel.getMsg().equals(clickListener.activity.getString(R.string.Auth_failure)) |
                    errorModel.getMsg().equals(clickListener.activity.
                            getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND))){
                clickListener.activity.showAlertDialog("!", clickListener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                        clickListener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), clickListener.activity.getString(R.string.OK), "authError");
            }else{
                clickListener.activity.showAlertDialog(errorModel.getHeader(),errorModel.getSubHeader(), errorModel.getMsg(),
                        errorModel.getButtonText(), "chngPassRuleFailure");
            }
        }
    }
}
