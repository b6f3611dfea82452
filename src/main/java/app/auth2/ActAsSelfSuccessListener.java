/*
 * Passes a successful act-as-self response, unchanged, to the shared DelegateViewModel under
 * ACT_AS_SELF, where it replaces AuthToken and clears the delegator flag.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class ActAsSelfSuccessListener implements Response.Listener {

    @Override
    public void onResponse(Object response) {
        Log.e("AccessLogs", "in actAsSelf  onResponse");
        DelegateViewModel.instance.onResponse(RequestTags.ACT_AS_SELF, response);
    }
}
