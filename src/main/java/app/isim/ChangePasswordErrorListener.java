/*
 * Error side of the password change call: failures are logged and passed on unchanged as
 * VolleyErrors, which PasswordRulesViewModel's VolleyError casts depend on.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * checkOnly picks the tag here just as in ChangePasswordResponseListener.
 */
public final class ChangePasswordErrorListener implements Response.ErrorListener {

    public final boolean checkOnly;
    public final RequestResultListener callback;

    public ChangePasswordErrorListener(boolean checkOnly, RequestResultListener callback) {
        this.checkOnly = checkOnly;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM Change pass API error", error);
        // checkOnly true marks a validation-only call, so its failure lands under
        // VALIDATE_PASS_RULES and gets that case's empty-model payload.
        if (checkOnly) {
            callback.onError(RequestTags.VALIDATE_PASS_RULES, error);
        } else {
            callback.onError(RequestTags.ISIM_CHANGE_PASS, error);
        }
    }
}
