/*
 * Passes the body of a successful activity-details response to the callback under
 * GET_EXTRA_APPROVAL_DETAILS, after logging it.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class ActivityDetailsSuccessListener implements Response.Listener {
    public final RequestResultListener callback;

    public ActivityDetailsSuccessListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onResponse(Object obj) {
        // The response must be a ResponseModel; any other type throws ClassCastException here.
        // Only its getResponse() value reaches the callback.
        ResponseModel responseModel = (ResponseModel) obj;
        Log.e("AccessLogs", "Activity Details API success " + responseModel.getResponse());
        this.callback.onSuccess(RequestTags.GET_EXTRA_APPROVAL_DETAILS, responseModel.getResponse());
    }
}
