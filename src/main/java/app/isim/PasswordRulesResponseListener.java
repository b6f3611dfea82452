/*
 * Volley success listener for the ISIM password rules request: it logs the reply and forwards the
 * ResponseModel's response to the caller's RequestResultListener under
 * RequestTags.GET_ISIM_PASS_RULES, the tag PasswordRulesErrorListener uses for failures.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class PasswordRulesResponseListener implements Response.Listener<ResponseModel> {

    public final RequestResultListener callback;

    public PasswordRulesResponseListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM Change pass rules API success " + responseModel.getResponse());
        callback.onSuccess(RequestTags.GET_ISIM_PASS_RULES, responseModel.getResponse());
    }
}
