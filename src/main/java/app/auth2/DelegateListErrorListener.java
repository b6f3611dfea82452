/*
 * Logs a Volley error from the delegate-list request and passes it to the shared DelegateViewModel
 * instance as an IGI_GET_DELEGATE_LIST failure.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class DelegateListErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "in getDelegateList  onErrorResponse", error);
        DelegateViewModel.instance.onError(RequestTags.IGI_GET_DELEGATE_LIST, error);
    }
}
