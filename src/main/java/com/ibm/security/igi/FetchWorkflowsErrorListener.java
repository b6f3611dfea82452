/*
 * Maps a failed workflow search to callback results tagged GET_IGI_APPROVALS, checking the cases
 * in order. An AuthFailureError is passed on as it is. An error caused by an
 * IllegalArgumentException becomes a new AuthFailureError. A ServerError or a status of 500 is
 * reported as a success, and any other error as a failure.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;

import api.RequestResultListener;

public final class FetchWorkflowsErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public FetchWorkflowsErrorListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestTags requestTag = RequestTags.GET_IGI_APPROVALS;
        Log.e("AccessLogs", "FetchWorkflows API error ", volleyError);
        if (volleyError instanceof AuthFailureError) {
            this.callback.onFailure(requestTag, volleyError);
        } else if (volleyError.getCause() instanceof IllegalArgumentException) {
            this.callback.onFailure(requestTag, new AuthFailureError());
        } else if ((volleyError instanceof ServerError) || (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 500)) {
            // a server-side failure is shown as an empty approval list
            this.callback.onSuccess(requestTag, new ArrayList());
            // A count of 0 is also sent under GET_IGI_ACT_COUNT, the same pair
            // FetchWorkflowsSuccessListener sends when it finds no workflows.
            this.callback.onSuccess(RequestTags.GET_IGI_ACT_COUNT, Integer.valueOf(0));
        } else {
            this.callback.onFailure(requestTag, volleyError);
        }
    }
}
