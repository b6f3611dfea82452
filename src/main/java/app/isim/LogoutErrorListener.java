/*
 * Volley error listener for the logout request: logs the failure and passes it to the caller's
 * RequestResultListener under the IGI_LOGOUT tag.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class LogoutErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public LogoutErrorListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM Logout API error ", error);
        // The tag lets a shared callback tell which request failed.
        this.callback.onError(RequestTags.IGI_LOGOUT, error);
    }
}
