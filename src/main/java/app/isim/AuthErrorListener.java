/*
 * Maps a failed ISIM login request to a user-facing ErrorModel, publishes it on the AuthResponse
 * singleton, then reports the error to the authenticator's callback tagged AUTH_REQ_ISIM. Header,
 * sub-header and button text are set first as defaults. The branch chain then picks the message,
 * and for an AuthFailureError it also replaces the sub-header. The model is stored before the
 * callback fires, so the receiver can read it from AuthResponse inside onError.
 */
package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.request.RequestTags;

import javax.net.ssl.SSLException;

public final class AuthErrorListener implements Response.ErrorListener {

    public final IsimAuthenticator authenticator;

    public AuthErrorListener(IsimAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM Auth API error ", error);

        ErrorModel errorModel = new ErrorModel();
        errorModel.setHeader(": (");
        errorModel.setSubHeader(authenticator.context.getString(R.string.APPROVAL_ACTION_ERROR));
        errorModel.setButtonText(authenticator.context.getString(R.string.OK));

        // Order matters. A TimeoutError is matched first, and an SSL failure is recognised by its
        // cause rather than its type, so a NoConnectionError caused by an SSLException gets the
        // SSL message.
        if (error instanceof TimeoutError) {
            errorModel.setMsg(authenticator.context.getString(R.string.Unable_to_Connect));
        } else if (error != null && error.getCause() instanceof SSLException) {
            errorModel.setMsg(authenticator.context.getString(R.string.SSLException));
        } else if (error instanceof AuthFailureError) {
            errorModel.setSubHeader(authenticator.context.getString(R.string.Auth_failure));
            errorModel.setMsg(authenticator.context.getString(R.string.INVALID_CREDENTIAL_POPUP));
        } else if (error instanceof NoConnectionError) {
            errorModel.setMsg(authenticator.context.getString(R.string.CONNECTION_TIMED_OUT));
        } else if (error instanceof ServerError) {
            errorModel.setMsg(authenticator.context.getString(R.string.INTERNAL_SERVER_ERROR));
        } else {
            // Errors of any other type end here. With no network response the null access throws,
            // and the connection-error message is used. A body that Gson can read selects the
            // backend-error message instead.
            try {
                String data = new String(error.networkResponse.data);
                ErrorResponseModel errorResponseModel = new Gson().fromJson(data, ErrorResponseModel.class);
                errorModel.setMsg(authenticator.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
            } catch (RuntimeException e) {
                errorModel.setMsg(authenticator.context.getString(R.string.CONNECTION_ERROR_CONNECTION_PAGE));
            }

        }
        AuthResponse.getInstance().setError(errorModel);
        authenticator.callback.onError(RequestTags.AUTH_REQ_ISIM, error);
    }

}
