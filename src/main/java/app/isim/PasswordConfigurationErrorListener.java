/*
 * Error side of the ISIM password sync call: it logs and forwards the VolleyError under
 * GET_ISIM_PASS_SYNC, where PasswordRulesViewModel builds an error model from it and posts an
 * empty attribute model.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class PasswordConfigurationErrorListener implements Response.ErrorListener {

    public final RequestResultListener callback;

    public PasswordConfigurationErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM password sync API error", error);
        callback.onError(RequestTags.GET_ISIM_PASS_SYNC, error);
    }
}
