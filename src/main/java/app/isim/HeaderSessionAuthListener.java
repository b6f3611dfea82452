/*
 * Continues the ISIM login after a first response. If a session ID was saved under
 * HeaderJsessionID, it is copied into the authenticator and the username and password are POSTed
 * form-encoded to /restlogin/j_security_check. The POST uses the authenticator's listeners: a
 * successful reply is reported as invalid credentials, and an error reply is where the session
 * cookies are collected. Without a stored session ID, the login fails at once with an
 * AuthFailureError and a backend-error ErrorModel.
 */
package app.isim;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.CustomRequest;
import app.util.AppUtils;

public final class HeaderSessionAuthListener implements Response.Listener<ResponseModel> {

    public final IsimAuthenticator authenticator;
    public final String baseUrl;

    public HeaderSessionAuthListener(IsimAuthenticator authenticator, String baseUrl) {
        this.authenticator = authenticator;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {

        if(!TextUtils.isEmpty(AppUtils.getStringPref(authenticator.context, "HeaderJsessionID"))) {
            // Get Session ID
            authenticator.jsessionId = AppUtils.getStringPref(authenticator.context, "HeaderJsessionID");
            Log.e("AccessLogs", "ISIM Auth API success sessionID from headersessionpref");
            authenticator.requestQueue = Identify.instance.getRequestQueue();
            String url = baseUrl + "/restlogin/j_security_check";
            String params = "j_username=" + Uri.encode(authenticator.username)
                    + "&j_password=" + Uri.encode(authenticator.password);
            // ltpaErrorListener builds the password-configuration URL from the authenticator's
            // baseUrl, so it must be set before the request is queued.
            authenticator.baseUrl = baseUrl;

            CustomRequest request = new CustomRequest(Request.Method.POST,
                    url, authenticator.buildHeaders("/restlogin/j_security_check"), authenticator.invalidCredentialListener, authenticator.ltpaErrorListener);
            request.body = params;
            // With Volley's DefaultRetryPolicy, this gives a 60-second timeout and zero retries,
            // so the credentials are sent at most once.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            authenticator.requestQueue.add(request);
        }else {
            // Here the callback fires before the ErrorModel is stored on AuthResponse, the reverse
            // of the order used in AuthErrorListener.
            authenticator.callback.onError(RequestTags.AUTH_REQ_ISIM, new AuthFailureError());

            ErrorModel errorModel = new ErrorModel();
            errorModel.setHeader(": (");
            errorModel.setSubHeader(authenticator.context.getString(R.string.APPROVAL_ACTION_ERROR));
            errorModel.setButtonText(authenticator.context.getString(R.string.OK));
            errorModel.setMsg(authenticator.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
            AuthResponse.getInstance().setError(errorModel);
        }
    }
}
