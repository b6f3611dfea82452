/*
 * Logs a Volley error from the entitlement-list request and passes it to the shared
 * DelegateViewModel instance as a GET_ENTITLEMENT_LIST failure.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class EntitlementListErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "in getEntitlementList  onErrorResponse", error);
        DelegateViewModel.instance.onError(RequestTags.GET_ENTITLEMENT_LIST, error);
    }
}
