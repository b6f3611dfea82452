/*
 * Success side of the password change call: it logs the body and forwards only its text.
 * PasswordRulesViewModel needs that text, since it casts VALIDATE_PASS_RULES results to String
 * before parsing them.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * checkOnly picks the tag: VALIDATE_PASS_RULES for the check, ISIM_CHANGE_PASS for the submit.
 */
public final class ChangePasswordResponseListener implements Response.Listener<ResponseModel> {

    public final boolean checkOnly;
    public final RequestResultListener callback;

    public ChangePasswordResponseListener(boolean checkOnly, RequestResultListener callback) {
        this.checkOnly = checkOnly;
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM Change pass API success " + responseModel.getResponse());
        // Reply headers are dropped here; only getResponse reaches the callback.
        if (checkOnly) {
            callback.onSuccess(RequestTags.VALIDATE_PASS_RULES, responseModel.getResponse());
        } else {
            callback.onSuccess(RequestTags.ISIM_CHANGE_PASS, responseModel.getResponse());
        }
    }
}
