/*
 * Logs a successful entitlement-list response and hands it unchanged to the shared
 * DelegateViewModel instance under GET_ENTITLEMENT_LIST.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class EntitlementListSuccessListener implements Response.Listener {
    @Override
    public final void onResponse(Object response) {
        Log.e("AccessLogs", "in getEntitlementList  onResponse");
        DelegateViewModel.instance.onResponse(RequestTags.GET_ENTITLEMENT_LIST, response);
    }
}
