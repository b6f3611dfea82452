/*
 * Handles the outcome of a server lookup started from the connection configuration screen. It
 * hides the loader and re-enables the fp_isim_tv view. On success it stores the base URL and the
 * trimmed user name, then opens FPQuestionAnsActivity with the returned QuestionLookup. On failure
 * it logs the exception and shows one error dialog, chosen by exception type.
 */
package app.auth;

import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.volley.NoConnectionError;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.QuestionLookup;
import com.ibm.security.ui.ConnectionConfigActivity;
import com.ibm.security.ui.FPQuestionAnsActivity;

import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import app.util.AppUtils;

public final class ConnectionConfigObserver implements Observer {

    public final ConnectionConfigActivity activity;

    public final String baseUrl;
    
    public ConnectionConfigObserver(final ConnectionConfigActivity activity, final String baseUrl) {
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void onChanged(Object o) {
        final ForgotPasswordLiveData response = (ForgotPasswordLiveData) o;
        activity.hideLoader();

        // The view is re-enabled on both success and failure, once the lookup has finished.
        activity.findViewById(R.id.fp_isim_tv).setEnabled(true);

        if (response.getException() == null) {
            // Preferences are written only after a successful lookup, so a failed attempt leaves
            // the previously saved BaseUrl and UserName unchanged.
            AppUtils.putStringPref(activity, "BaseUrl", baseUrl);
            AppUtils.putStringPref(activity, "UserName", activity.usernameField.getText().toString().trim());
            Intent nextScreen = new Intent(activity, FPQuestionAnsActivity.class);
            nextScreen.putExtra("QuestionLookup", (QuestionLookup) response.getSuccessObj());
            // setPackage keeps the intent within this app's own package.
            nextScreen.setPackage(activity.getPackageName());
            activity.startActivity(nextScreen);

        } else {
            Log.e("AccessLogs", "Exception while configuring", response.getException());
            // The checks run in order: a server exception shows its error model text, a
            // NoConnectionError is split by cause into unknown-host and SSL-handshake messages,
            // and anything else goes through AppUtils.getErrorMessage.
            if (response.getException() instanceof ISIMServerException) {
                String errorMsg = ((ISIMServerException) response.getException()).errorModel.getText();
                activity.showMessageDialog(": (","", errorMsg, activity.getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");

            } else if (response.getException() instanceof NoConnectionError
                    && response.getException().getCause() instanceof UnknownHostException) {

                activity.showMessageDialog(": (",activity.getString(R.string.APPROVAL_ACTION_ERROR), activity.getString(R.string.CONNECTION_ERROR_CONNECTION_PAGE), activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            } else if (response.getException() instanceof NoConnectionError
                    && response.getException().getCause() instanceof SSLHandshakeException) {
                activity.showMessageDialog(": (",activity.getString(R.string.APPROVAL_ACTION_ERROR), activity.getString(R.string.SSLException), activity.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");

            } else {
                String message = AppUtils.getErrorMessage(activity, response.getException());
                activity.showMessageDialog(": (",activity.getString(R.string.APPROVAL_ACTION_ERROR), message, activity.getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");
            }
        }
    }
}
