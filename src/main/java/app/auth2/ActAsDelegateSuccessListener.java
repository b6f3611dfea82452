/*
 * Passes a successful act-as-delegate response, unchanged, to the shared DelegateViewModel
 * instance under ACT_AS_DEL, which stores it as the new AuthToken.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class ActAsDelegateSuccessListener implements Response.Listener {

    @Override
    public void onResponse(Object response) {
        Log.e("AccessLogs", "in actAsDelegate  onResponse");
        DelegateViewModel.instance.onResponse(RequestTags.ACT_AS_DEL, response);
    }
}
