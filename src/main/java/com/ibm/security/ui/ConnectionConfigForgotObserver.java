/*
 * Handles the result of a forgot-password configuration request for the connection-config screen.
 * It hides the loader first, then on success asks PasswordViewModel for the challenge questions at
 * the activity's hostUrl and passes that result to a ForgotPasswordDataHandler built around this
 * observer, which carries host and passwordConfig on to it. On failure it shows a dialog tagged
 * "ErrorRequest": an ISIMServerException supplies its own error text, and any other exception is
 * turned into text by AppUtils.getErrorMessage.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import app.auth2.PasswordViewModel;

import app.util.AppUtils;

import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.PasswordConfig;

public final class ConnectionConfigForgotObserver implements Observer {
    public final ConnectionConfigCallbackHost host;
    public final PasswordConfig passwordConfig;

    public ConnectionConfigForgotObserver(ConnectionConfigCallbackHost host, PasswordConfig passwordConfig) {
        this.host = host;
        this.passwordConfig = passwordConfig;
    }

    @Override
    public void onChanged(Object o) {
        // The cast assumes the observed LiveData emits only ForgotPasswordLiveData; any other
        // value throws ClassCastException before the loader is hidden.
        ForgotPasswordLiveData forgotPasswordLiveData = (ForgotPasswordLiveData) o;
        host.owner.activity.hideLoader();
        if (forgotPasswordLiveData.getException() == null) {
            PasswordViewModel.getInstance(host.owner.activity).getChallengeQuestions(host.owner.activity.hostUrl).observe(host.owner.activity, new ForgotPasswordDataHandler(this));
        } else if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
            String message;
            message = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
            host.owner.activity.showMessageDialog(": (", "", message, host.owner.activity.getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");
        } else {
            String errMsg = AppUtils.getErrorMessage(host.owner.activity, forgotPasswordLiveData.getException());
            if (errMsg.equalsIgnoreCase(host.owner.activity.getString(R.string.SSLException))) {
                host.owner.activity.showMessageDialog(": (", host.owner.activity.getString(R.string.APPROVAL_ACTION_ERROR), errMsg, host.owner.activity.getString(R.string.OK), "ErrorRequest");
            } else {
                host.owner.activity.showMessageDialog(": (", host.owner.activity.getString(R.string.APPROVAL_ACTION_ERROR), errMsg, host.owner.activity.getString(R.string.OK), "ErrorRequest");
            }
        }
    }
}
