/*
 * Logs a successful delegator-details response and hands it unchanged to the shared
 * DelegateViewModel instance under GET_DELEGATOR_DETAILS.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class DelegatorDetailsSuccessListener implements Response.Listener {
    @Override
    public final void onResponse(Object response) {
        Log.e("AccessLogs", "in getDelegatorDetails  onResponse");
        DelegateViewModel.instance.onResponse(RequestTags.GET_DELEGATOR_DETAILS, response);
    }
}
