/*
 * Logs a Volley error from the delegator-details request and passes it to the shared
 * DelegateViewModel instance as a GET_DELEGATOR_DETAILS failure.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class DelegatorDetailsErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "in getDelegatorDetails  onErrorResponse", error);
        DelegateViewModel.instance.onError(RequestTags.GET_DELEGATOR_DETAILS, error);
    }
}
