/*
 * Starts the forgot-password lookup from the login screen's link. It needs a non-empty username
 * and an available network, and shows a dialog and stops when either is missing. Otherwise it
 * disables the link, shows a progress dialog and asks PasswordViewModel to look up the user's
 * questions at baseUrl; the anonymous observer hides progress, enables the link again and, on
 * success, saves the trimmed username under the "UserName" preference and opens
 * FPQuestionAnsActivity with the QuestionLookup. Failures show dialogs tagged "NetworkRequest",
 * with a message matching the SSLException string replaced by MDM_Incorrect_url.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import app.auth2.PasswordViewModel;

import app.util.AppUtils;

import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.QuestionLookup;

public final class LoginForgotClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginForgotClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The emptiness check uses the untrimmed text, so input of only spaces passes and the
        // lookup is sent an empty, trimmed username.
        if (!TextUtils.isEmpty(activity.emailInput.getText().toString())) {
            if (AppUtils.isNetworkAvailable(activity)) {
                // Disabling the link keeps a second lookup from starting while this one is
                // pending; the observer enables it again whatever the outcome.
                activity.findViewById(R.id.fp_isim_link).setEnabled(false);
                Identify.instance.showProgressDialog(activity);
                PasswordViewModel passwordViewModel = PasswordViewModel.getInstance(activity);
                passwordViewModel.lookupQuestions(activity.baseUrl, activity.emailInput.getText().toString().trim()).observe(activity, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        ForgotPasswordLiveData forgotPasswordLiveData = (ForgotPasswordLiveData) o;
                        activity.hideProgress();
                        activity.findViewById(R.id.fp_isim_link).setEnabled(true);
                        if (forgotPasswordLiveData.getException() == null) {
                            // The field is read again at result time, so the saved username is
                            // whatever the field holds when the result arrives.
                            AppUtils.putStringPref(activity, "UserName", activity.emailInput.getText().toString().trim());
                            Intent intent = new Intent(activity, FPQuestionAnsActivity.class);
                            intent.putExtra("QuestionLookup", (QuestionLookup) forgotPasswordLiveData.getSuccessObj());
                            intent.setPackage(activity.getPackageName());
                            activity.startActivity(intent);
                        } else if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
                            String message;
                            message = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
                            activity.showDialog(": (", "", message, activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                        } else {
                            String errMsg = AppUtils.getErrorMessage(activity, forgotPasswordLiveData.getException());
                            if (errMsg.equalsIgnoreCase(activity.getString(R.string.SSLException))) {
                                activity.showDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR), activity.getString(R.string.MDM_Incorrect_url), activity.getString(R.string.OK), "NetworkRequest");
                            } else {
                                activity.showDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR), errMsg, activity.getString(R.string.OK), "NetworkRequest");
                            }
                        }
                    }
                });
            } else {
                // Without a network the lookup is not started and the link stays enabled.
                activity.showDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR), activity.getString(R.string.Unable_to_Connect), activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            }
        } else {
            activity.showDialog(": (", activity.getString(R.string.EMPTY_USERNAME), activity.getString(R.string.Username_MISSING), activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        }
    }

}
