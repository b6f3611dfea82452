/*
 * Handles the challenge-question result requested by LoginConfigObserver, hiding progress first.
 * On success it opens FPUserDefQuestionAnsActivity when the configuration says challenges are
 * user-defined and FPAdminQAActivity otherwise, passing an isFromlogin flag of true, the
 * QuestionLookup result and the configuration attributes. Failures show "NetworkRequest" dialogs:
 * an ISIMServerException gives its own text, a message matching the SSLException string is
 * replaced by MDM_Incorrect_url, and any other message is shown as it is.
 */
package com.ibm.security.ui;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.QuestionLookup;

public final class LoginQuestionObserver implements Observer {

    /**
     * The observer that created this one; its host supplies the activity and its passwordConfig
     * decides which screen opens.
     */
    public final LoginConfigObserver parent;

    public LoginQuestionObserver(LoginConfigObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onChanged(Object o) {
        ForgotPasswordLiveData forgotPasswordLiveData = (ForgotPasswordLiveData) o;
        parent.host.activity.hideProgress();
        if (forgotPasswordLiveData.getException() == null) {
            // True opens the user-defined question screen, false the admin-defined one; both
            // intents carry the same extras, so a new extra has to be added in both branches.
            if (parent.passwordConfig.getPasswordConfigAttributes().isChallengeUserDefined()) {
                parent.host.activity.hideProgress();
                Intent intent = new Intent(parent.host.activity, FPUserDefQuestionAnsActivity.class);
                intent.putExtra("isFromlogin", true);
                // The cast assumes the success object is a QuestionLookup; putExtra accepts it
                // only as a Parcelable or Serializable value.
                intent.putExtra("QuestionLookup", (QuestionLookup) forgotPasswordLiveData.getSuccessObj());
                intent.putExtra("passwordConfigAttributes", parent.passwordConfig.getPasswordConfigAttributes());
                intent.setPackage(parent.host.activity.getPackageName());
                parent.host.activity.startActivity(intent);
            } else { // admin defined question
                Intent intent = new Intent(parent.host.activity, FPAdminQAActivity.class);
                intent.putExtra("isFromlogin", true);
                intent.putExtra("QuestionLookup", (QuestionLookup) forgotPasswordLiveData.getSuccessObj());
                intent.putExtra("passwordConfigAttributes", parent.passwordConfig.getPasswordConfigAttributes());
                intent.setPackage(parent.host.activity.getPackageName());
                parent.host.activity.startActivity(intent);
            }
        } else if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
            String message;
            message = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
            parent.host.activity.showDialog(": (", "", message, parent.host.activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else {
            String errMsg = AppUtils.getErrorMessage(parent.host.activity, forgotPasswordLiveData.getException());
            if (errMsg.equalsIgnoreCase(parent.host.activity.getString(R.string.SSLException))) {
                parent.host.activity.showDialog(": (", parent.host.activity.getString(R.string.APPROVAL_ACTION_ERROR), parent.host.activity.getString(R.string.MDM_Incorrect_url), parent.host.activity.getString(R.string.OK), "NetworkRequest");
            } else {
                parent.host.activity.showDialog(": (", parent.host.activity.getString(R.string.APPROVAL_ACTION_ERROR), errMsg, parent.host.activity.getString(R.string.OK), "NetworkRequest");
            }
        }
    }

}
