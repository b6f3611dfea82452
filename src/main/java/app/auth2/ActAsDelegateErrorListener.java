/*
 * Receives Volley failures for the act-as-delegate request, logs them, and hands them to the
 * shared DelegateViewModel under the ACT_AS_DEL tag.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class ActAsDelegateErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "in actAsDelegate  onErrorResponse", error);
        DelegateViewModel.instance.onError(RequestTags.ACT_AS_DEL, error);
    }
}
