/*
 * Reports a failed approve or revoke request to the callback. After the action name is logged with
 * the error, the accept flag chooses the tag: APPROVE when true, REJECT when false. The
 * VolleyError is passed on unchanged.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import api.RequestResultListener;
import com.ibm.security.request.RequestTags;

public final class ActivityActionErrorListener implements Response.ErrorListener {
    /**
     * Used only in the log text; the tag comes from accept.
     */
    public final String action;
    public final boolean accept;
    public final RequestResultListener callback;

    public ActivityActionErrorListener(String action, boolean accept, RequestResultListener callback) {
        this.action = action;
        this.accept = accept;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("AccessLogs", "ActivityAction API error" + this.action, volleyError);
        if (accept) {
            this.callback.onError(RequestTags.APPROVE, volleyError);
        } else {
            this.callback.onError(RequestTags.REJECT, volleyError);
        }


    }
}
