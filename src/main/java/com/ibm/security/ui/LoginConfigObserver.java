/*
 * Handles the forgot-password configuration result on the login screen, hiding progress first. On
 * success it requests the challenge questions for the activity's baseUrl and observes them with a
 * LoginQuestionObserver holding this object, which is how that observer reaches host and
 * passwordConfig. Failures show a dialog tagged "NetworkRequest": an ISIMServerException gives its
 * own text, a message matching the SSLException string is replaced by the MDM_Incorrect_url
 * string, and any other message from AppUtils.getErrorMessage is shown as it is.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import app.auth2.PasswordViewModel;

import app.util.AppUtils;

import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.PasswordConfig;

public final class LoginConfigObserver implements Observer {

    public final LoginCallback host;
    /**
     * Not read here; LoginQuestionObserver reads it through its parent to pick the question
     * screen.
     */
    public final PasswordConfig passwordConfig;

    public LoginConfigObserver(LoginCallback host, PasswordConfig passwordConfig) {
        this.host = host;
        this.passwordConfig = passwordConfig;
    }

    @Override
    public void onChanged(Object o) {
        ForgotPasswordLiveData forgotPasswordLiveData = (ForgotPasswordLiveData) o;
        host.activity.hideProgress();
        if (forgotPasswordLiveData.getException() == null) {
            PasswordViewModel.getInstance(host.activity).getChallengeQuestions(host.activity.baseUrl).observe(host.activity, new LoginQuestionObserver(this));
        } else if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
            String message;
            message = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
            host.activity.showDialog(": (", "", message, host.activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else {
            String errMsg = AppUtils.getErrorMessage(host.activity, forgotPasswordLiveData.getException());
            if (errMsg.equalsIgnoreCase(host.activity.getString(R.string.SSLException))) {
                host.activity.showDialog(": (", host.activity.getString(R.string.APPROVAL_ACTION_ERROR), host.activity.getString(R.string.MDM_Incorrect_url), host.activity.getString(R.string.OK), "NetworkRequest");
            } else {
                host.activity.showDialog(": (", host.activity.getString(R.string.APPROVAL_ACTION_ERROR), errMsg, host.activity.getString(R.string.OK), "NetworkRequest");
            }

        }
    }

}
