/*
 * Volley error callback for the approvals-list request. It forwards any failure unchanged to the
 * shared RequestResultListener, tagged GET_ISIM_APPROVALS so the receiver can tell which call
 * failed.
 */
package app.isim;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class ActivitiesErrorListener implements Response.ErrorListener {

    public final RequestResultListener callback;

    public ActivitiesErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(RequestTags.GET_ISIM_APPROVALS, error);
    }
}
