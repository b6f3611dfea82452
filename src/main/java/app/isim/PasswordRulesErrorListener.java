/*
 * Volley error listener for the ISIM password rules request: it logs the VolleyError and passes
 * that same error to the caller's RequestResultListener under RequestTags.GET_ISIM_PASS_RULES, the
 * tag PasswordRulesResponseListener uses for success.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class PasswordRulesErrorListener implements Response.ErrorListener {

    public final RequestResultListener callback;

    public PasswordRulesErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM Change pass rules API error", error);
        callback.onError(RequestTags.GET_ISIM_PASS_RULES, error);
    }
}
