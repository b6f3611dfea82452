/*
 * Handles the result of a forgot-password question lookup, reached through the observer's host and
 * owner activity. It hides the loader first. On success it opens the user-defined question screen
 * or the admin question screen, chosen by the password config, and passes the looked-up questions
 * and the config as extras. On failure it shows a message dialog whose texts depend on the
 * exception type.
 */
package com.ibm.security.ui;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.ibm.security.Exception.ISIMServerException;
import app.util.AppUtils;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.QuestionLookup;

/**
 * Runs each time the observed LiveData emits, so each emission can start an activity or show a
 * dialog again.
 */
public final class ForgotPasswordDataHandler implements Observer<ForgotPasswordLiveData> {
    public final ConnectionConfigForgotObserver observer;

    public ForgotPasswordDataHandler(ConnectionConfigForgotObserver connectionConfigForgotObserver) {
        this.observer = connectionConfigForgotObserver;
    }

    @Override
    public final void onChanged(ForgotPasswordLiveData forgotPasswordLiveData) {
        observer.host.owner.activity.hideLoader();
        if (forgotPasswordLiveData.getException() == null) {
            // A true flag sends the user to the user-defined question screen; otherwise the admin
            // question screen opens. Both get the same four extras.
            if (observer.passwordConfig.getPasswordConfigAttributes().isChallengeUserDefined()) {
                observer.host.owner.activity.hideLoader();
                Intent intent = new Intent(observer.host.owner.activity, FPUserDefQuestionAnsActivity.class);
                intent.putExtra("isFromlogin", true);
                intent.putExtra("baseUrl", observer.host.owner.activity.hostUrl);
                // The success object is cast to QuestionLookup, so a successful emission must
                // carry one.
                intent.putExtra("QuestionLookup", (QuestionLookup) forgotPasswordLiveData.getSuccessObj());
                intent.putExtra("passwordConfigAttributes", observer.passwordConfig.getPasswordConfigAttributes());
                // Limits the intent to this app's own package.
                intent.setPackage(observer.host.owner.activity.getPackageName());
                observer.host.owner.activity.startActivity(intent);
            } else {

                Intent intent = new Intent(observer.host.owner.activity, FPAdminQAActivity.class);
                intent.putExtra("isFromlogin", true);
                intent.putExtra("baseUrl", observer.host.owner.activity.hostUrl);
                intent.putExtra("QuestionLookup", (QuestionLookup) forgotPasswordLiveData.getSuccessObj());
                intent.putExtra("passwordConfigAttributes", observer.passwordConfig.getPasswordConfigAttributes());
                intent.setPackage(observer.host.owner.activity.getPackageName());
                observer.host.owner.activity.startActivity(intent);
            }
        } else {
            // For server errors, the dialog shows the server's error text with an empty title.
            if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {

                String errorMsg = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
                observer.host.owner.activity.showMessageDialog(": (", "", errorMsg, observer.host.owner.activity.getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");

            } else if (forgotPasswordLiveData.getException() instanceof AuthFailureError) {
                // An authentication failure is shown as a session timeout, using fixed title and
                // detail strings.
                observer.host.owner.activity.showMessageDialog(": (", observer.host.owner.activity.getString(R.string.SESSION_TIME_OUT_TITLE), observer.host.owner.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), observer.host.owner.activity.getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");

            } else {
                // For any other exception, AppUtils turns it into a message, which is shown under
                // the generic error title with an OK button.
                String errorMsg = AppUtils.getErrorMessage(observer.host.owner.activity, forgotPasswordLiveData.getException());
                if (errorMsg.equalsIgnoreCase(observer.host.owner.activity.getString(R.string.SSLException)))
                    observer.host.owner.activity.showMessageDialog(": (", observer.host.owner.activity.getString(R.string.APPROVAL_ACTION_ERROR), errorMsg, observer.host.owner.activity.getString(R.string.OK), "ErrorRequest");
                else
                    observer.host.owner.activity.showMessageDialog(": (", observer.host.owner.activity.getString(R.string.APPROVAL_ACTION_ERROR), errorMsg, observer.host.owner.activity.getString(R.string.OK), "ErrorRequest");

            }
        }
    }
}
