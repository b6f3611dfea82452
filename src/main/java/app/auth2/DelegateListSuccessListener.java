/*
 * Logs a successful delegate-list response and hands it unchanged to the shared DelegateViewModel
 * instance under IGI_GET_DELEGATE_LIST.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class DelegateListSuccessListener implements Response.Listener {
    @Override
    public final void onResponse(Object response) {
        Log.e("AccessLogs", "in getDelegateList  onResponse");
        DelegateViewModel.instance.onResponse(RequestTags.IGI_GET_DELEGATE_LIST, response);
    }
}
