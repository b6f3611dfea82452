/*
 * Error side of the act-as-self request; it keeps no state and reaches the view model through its
 * static instance, so it needs no constructor arguments.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

/**
 * Routes an act-as-self request failure to the shared DelegateViewModel under ACT_AS_SELF.
 */
public final class ActAsSelfErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "in actAsSelf  onErrorResponse", error);
        DelegateViewModel.instance.onError(RequestTags.ACT_AS_SELF, error);
    }
}
