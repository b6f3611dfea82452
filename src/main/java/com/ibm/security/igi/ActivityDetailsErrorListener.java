/*
 * Reports a failed activity-details request to the callback under the GET_EXTRA_APPROVAL_DETAILS
 * tag, after logging it.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class ActivityDetailsErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public ActivityDetailsErrorListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestTags requestTag = RequestTags.GET_EXTRA_APPROVAL_DETAILS;
        Log.e("AccessLogs", "Activity Details API error ", volleyError);
        // An AuthFailureError, or an error caused by an IllegalArgumentException, is reported as a
        // new AuthFailureError, so the original error object is not passed on. Any other error
        // goes through unchanged.
        if ((volleyError instanceof AuthFailureError) | (volleyError.getCause() instanceof IllegalArgumentException)) {
            this.callback.onFailure(requestTag, new AuthFailureError());
        } else {
            this.callback.onFailure(requestTag, volleyError);
        }
    }
}
